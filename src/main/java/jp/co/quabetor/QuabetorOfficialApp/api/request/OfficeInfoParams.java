package jp.co.quabetor.QuabetorOfficialApp.api.request;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * Office information for a tracking event: the office of the center code and, with an employee
 * code, that driver's contact on the date (yyyyMMdd). The answer is a HashMap of the office's
 * values by key (Ji_Jigyo_Nm, Ji_Kokyaku_Tel, H_HandyPhoneNumber, Map, ...).
 */
public class OfficeInfoParams implements RequestSpec {

    /** The value keys of the answer's officeInfo element. */
    private static final String[] KEYS = {"Ji_Jigyo_Cd", "Ji_Jigyo_Nm", "Ji_Kokyaku_Tel", "Ji_Jusho",
            "Ji_Eigyo_Jikan", "Ji_Shimekiri_Jikan", "Ji_Parking_Flg", "Ji_24H_Flg", "Madoguchi_Cd", "Map",
            "H_HandyPhoneNumber"};

    private final String centerCode;
    private final String employCode;
    private final String date;

    public OfficeInfoParams(String centerCode, String employCode, String date) {
        this.centerCode = centerCode;
        this.employCode = employCode;
        this.date = date;
    }

    @Override
    public ApiName getType() {
        return ApiName.OFFICE_INFO;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("terminalId", RequestManager.getInstance().getTerminalId());
        headers.put("terminalType", RequestManager.getTerminalType());
        return headers;
    }

    @Override
    public String getUrl() {
        return Uri.parse("https://api.shipping-app.example/smp_api/officeInfo").buildUpon()
                .appendQueryParameter("centerCode", centerCode).appendQueryParameter("employCode", employCode)
                .appendQueryParameter("date", date).build().toString();
    }

    @Override
    public ResponseParser getResponseHandler() {
        final DefaultResponseParser parser = new DefaultResponseParser();
        return m -> {
            ApiResponse response = parser.parse(m);
            if (response == null) {
                return null;
            }
            HashMap<String, Object> values = new HashMap<>();
            XmlNode root = XmlNode.parse((String) response.result);
            for (String key : KEYS) {
                String value = root == null ? null : root.findText("officeInfo." + key);
                if (value != null) {
                    values.put(key, value);
                }
            }
            return new ApiResponse(response.headers, response.error, values);
        };
    }
}
