/*
 * Maps the code a delivery notice carries to a named kind; fromCode finds it by comparing each
 * constant's code.
 */
package jp.co.quabetor.QuabetorOfficialApp.enums;

/**
 * Kind of a delivery notice (push message, notice page). The code travels in the push extras
 * and in the notice table of the push messages.
 */
public enum NotificationType {
    DELIVERY_SCHEDULED_ARRIVAL("1"),
    DELIVERY_SCHEDULED_ARRIVAL_RECEIVE("2"),
    DELIVERY_ABSENCE("3"),
    DELIVERY_ARRIVAL_COMPLETED("4"),
    DELIVERRY_ARRIVAL_SHOP("5"),
    DELIVERRY_SHOP_DISABLE("6"),
    DELIVERRY_SHOP_LIMIT_OVER("7"),
    MY_CALENDAR_ACCEPT("8"),
    MY_CALENDAR_DENY("9"),
    /**
     * fromCode never matches this empty code and returns the constant only as its fallback.
     */
    UNKNOWN_TYPE("");

    public final String code;

    NotificationType(String code) {
        this.code = code;
    }

    /** The type with this code; null and unknown codes give UNKNOWN_TYPE. */
    public static NotificationType fromCode(String code) {
        for (NotificationType type : values()) {
            // UNKNOWN_TYPE is skipped, and equals is called on the constant's code, so a null
            // argument simply matches nothing.
            if (type != UNKNOWN_TYPE && type.code.equals(code)) {
                return type;
            }
        }
        return UNKNOWN_TYPE;
    }
}
