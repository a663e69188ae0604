/*
 * Links each payment distribution to its payKb code, and from turns a stored or received code back
 * into the constant.
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

/**
 * Payment distribution of a shipping reservation; code is the value sent and stored (payKb).
 */
public enum CollectDistributionMapper {
    ONE_WAY("0"),
    ROUND_TRIP("1");

    public final String code;

    CollectDistributionMapper(String code) {
        this.code = code;
    }

    /** The value with this code, or null. */
    public static CollectDistributionMapper from(String code) {
        // A null or unknown code returns null, so callers must handle a missing distribution.
        for (CollectDistributionMapper value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
