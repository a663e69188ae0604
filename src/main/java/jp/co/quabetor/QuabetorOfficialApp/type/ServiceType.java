/*
 * One enum covers two code sets: the numeric invoiceKb codes of a reservation and the named
 * service types of a tracked parcel. from searches both, so one call turns either kind of code
 * into its constant.
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

/**
 * Service of a shipping reservation; code is the value sent and stored (invoiceKb). The last
 * constants are a tracked parcel's service types, as the inquiry server names them.
 */
public enum ServiceType {
    NORMAL("0"),
    COOL("1"),
    MLT("2"),
    GOLF("3"),
    RT_GOLF("4"),
    SKI("5"),
    RT_SKI("6"),
    AIRPORT("7"),
    RT_AIRPORT("8"),
    STAY("9"),
    // service types of a tracked parcel (serviceTypeCode), read by name
    TAKKYU("TAKKYU"),
    ROUNDT("ROUNDT"),
    EXPRESS("EXPRESS"),
    UPSSVC("UPSSVC"),
    MAILSVC("MAILSVC");

    public final String code;

    ServiceType(String code) {
        this.code = code;
    }

    /** The service with this code (invoiceKb), or null. */
    public static ServiceType from(String code) {
        // All codes are distinct, so the order of the constants changes nothing; a null or unknown
        // code gives null.
        for (ServiceType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
