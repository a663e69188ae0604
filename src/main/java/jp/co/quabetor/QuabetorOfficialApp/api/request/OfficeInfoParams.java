/*
 * Builds the officeInfo GET from a center code, an employee code and a date, sent without session
 * headers, and reads the answer into a map of the known office values.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.request;

import java.util.HashMap;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * Office information for a tracking event: the office of the center code and, with an employee
 * code, that driver's contact on the date (yyyyMMdd). The answer is a HashMap of the office's
 * values by key (Ji_Jigyo_Nm, Ji_Kokyaku_Tel, H_HandyPhoneNumber, Map, ...).
 */
public class OfficeInfoParams extends AppRequest {

    /** The value keys of the answer's officeInfo element. */
    private static final String[] KEYS = {"Ji_Jigyo_Cd", "Ji_Jigyo_Nm", "Ji_Kokyaku_Tel", "Ji_Jusho",
            "Ji_Eigyo_Jikan", "Ji_Shimekiri_Jikan", "Ji_Parking_Flg", "Ji_24H_Flg", "Madoguchi_Cd", "Map",
            "H_HandyPhoneNumber"};

    public OfficeInfoParams(String centerCode, String employCode, String date) {
        super("officeInfo", "centerCode", centerCode, "employCode", employCode, "date", date);
        // Only the terminalId and terminalType headers go, even when a user is logged in.
        sendsSession = false;
    }

    @Override
    public ApiName getType() {
        return ApiName.OFFICE_INFO;
    }

    @Override
    protected Object read(XmlNode root) {
        HashMap<String, Object> values = new HashMap<>();
        for (String key : KEYS) {
            String value = root.findText("officeInfo." + key);
            // Keys missing from the answer are left out of the map rather than stored as null, so
            // callers must allow for absent keys.
            if (value != null) {
                values.put(key, value);
            }
        }
        return values;
    }
}
