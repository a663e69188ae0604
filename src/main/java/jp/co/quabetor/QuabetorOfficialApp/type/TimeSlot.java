/*
 * Ties each delivery time slot to its delivTime code, an ordering value and its display text.
 * getValue lets slots be compared by time of day, since the codes themselves are not consecutive.
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

import android.content.Context;

import jp.co.quabetor.QuabetorOfficialApp.R;

/**
 * Delivery time slot; code is the value sent and stored (delivTime). The value rises in day order,
 * 0 being no choice.
 */
public enum TimeSlot {
    NO_SELECT("00", 0, R.string.str_unspecified),
    AM("01", 1, R.string.str_time_am),
    T1416("14", 2, R.string.str_time_1416),
    T1618("16", 3, R.string.str_time_1618),
    T1820("18", 4, R.string.str_time_1820),
    T1921("19", 5, R.string.str_time_1921);

    public final String code;
    /**
     * Example: AM is 1 and T1820 is 4, so AM comes first; NO_SELECT's 0 comes before every slot.
     */
    private final int value;
    private final int textRes;

    TimeSlot(String code, int value, int textRes) {
        this.code = code;
        this.value = value;
        this.textRes = textRes;
    }

    public int getValue() {
        return value;
    }

    public String getDisplayText(Context context) {
        // Looked up on each call from the given context, so the text follows that context's
        // language.
        return context.getString(textRes);
    }

    /** The slot with this code, or null. */
    public static TimeSlot from(String code) {
        for (TimeSlot slot : values()) {
            if (slot.code.equals(code)) {
                return slot;
            }
        }
        return null;
    }
}
