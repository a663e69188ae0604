/*
 * Maps history states to the codes "0" to "2" and back.
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

/**
 * State of a reservation in the history: reserved, label being printed, printed.
 */
public enum ReservationStatus {
    RESERVED("0"),
    PRINTING("1"),
    PRINTED("2");

    public final String code;

    ReservationStatus(String code) {
        this.code = code;
    }

    /** The status with this code; a missing or unknown code counts as RESERVED. */
    public static ReservationStatus from(String code) {
        // Falling back to RESERVED means from never returns null, and an entry with a missing
        // status counts as reserved, not printed.
        for (ReservationStatus value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return RESERVED;
    }
}
