/*
 * Pairs each leg of a reservation with its rtKb code, "1" outward and "2" homeward, and finds the
 * leg for a code.
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

/**
 * Leg of a reservation: the outward trip or the return (rtKb).
 */
public enum DateDirection {
    OUTWARD("1"),
    HOMEWARD("2");

    public final String code;

    DateDirection(String code) {
        this.code = code;
    }

    /** The direction with this code (rtKb), or null. */
    public static DateDirection from(String code) {
        // Any other code, null included, gives null.
        for (DateDirection value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
