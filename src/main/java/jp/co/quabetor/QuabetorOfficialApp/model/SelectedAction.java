/*
 * Integer codes for the pending top-screen action; the private constructor keeps the class from
 * being instantiated.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

/**
 * The action on the top screen that waits for a login; it is resumed after the login succeeds.
 */
public final class SelectedAction {
    public static final int NONE = 0;
    public static final int INVOICE = 1;
    public static final int INVOICE_HISTORY = 2;
    public static final int MEMBERS_WEBSITE = 3;

    private SelectedAction() {
    }
}
