/*
 * Gives each cool temperature zone its coolKb code and finds the zone again from the code. No
 * constant has "0" or an empty code, so such a code gets null from from.
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

/**
 * Temperature zone of a cool shipment; code is the value sent and stored (coolKb).
 */
public enum CoolDistributionMapper {
    REFRIGERATED("1"),
    FROZEN("2");

    public final String code;

    CoolDistributionMapper(String code) {
        this.code = code;
    }

    /** The value with this code (coolKb), or null. */
    public static CoolDistributionMapper from(String code) {
        for (CoolDistributionMapper value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
