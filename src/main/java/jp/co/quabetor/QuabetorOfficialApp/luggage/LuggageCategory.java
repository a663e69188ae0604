/*
 * Plain int constants 1 to 17 name the inquiry categories. INQUIRY and WIDGET are aliases of
 * CATEGORY_01 and CATEGORY_02, so a stored value cannot tell an alias from its numbered name.
 */
package jp.co.quabetor.QuabetorOfficialApp.luggage;

/**
 * Inquiry categories: each selects the user id and password InquiryRequest sends to the inquiry
 * server.
 */
public final class LuggageCategory {
    /**
     * The values run in order from 1; code that stores or compares a category uses the number, not
     * the name.
     */
    public static final int CATEGORY_01 = 1;
    public static final int CATEGORY_02 = 2;
    public static final int CATEGORY_03 = 3;
    public static final int CATEGORY_04 = 4;
    public static final int CATEGORY_05 = 5;
    public static final int CATEGORY_06 = 6;
    public static final int CATEGORY_07 = 7;
    public static final int CATEGORY_08 = 8;
    public static final int CATEGORY_09 = 9;
    public static final int CATEGORY_10 = 10;
    public static final int CATEGORY_11 = 11;
    public static final int CATEGORY_12 = 12;
    public static final int CATEGORY_13 = 13;
    public static final int CATEGORY_14 = 14;
    public static final int CATEGORY_15 = 15;
    public static final int CATEGORY_16 = 16;
    public static final int CATEGORY_17 = 17;

    /** Inquiry typed in the app. */
    public static final int INQUIRY = CATEGORY_01;
    /** Status of the slip shown on the home-screen widget. */
    public static final int WIDGET = CATEGORY_02;

    /**
     * Private, so the holder is never instantiated.
     */
    private LuggageCategory() {
    }
}
