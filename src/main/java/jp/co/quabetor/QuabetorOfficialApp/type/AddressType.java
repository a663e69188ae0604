/*
 * Maps the destination kind both ways: code gives the string to send, and from finds the constant
 * for a received string.
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

/**
 * Kind of a destination: an address or a facility (golf course, ski area...); code is dstKb.
 */
public enum AddressType {
    NORMAL("0"),
    FACILITY("1");

    public final String code;

    AddressType(String code) {
        this.code = code;
    }

    /** The type with this code (dstKb), or null. */
    public static AddressType from(String code) {
        // Calling equals on value.code means a null code matches nothing, so from(null) returns
        // null rather than throwing.
        for (AddressType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
