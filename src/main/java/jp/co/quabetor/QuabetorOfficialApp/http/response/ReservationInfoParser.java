/*
 * Runs DefaultResponseParser and, for a successful answer, parses the XML text and passes it to
 * ReservationInfo.fromXml, whose object becomes the result.
 */
package jp.co.quabetor.QuabetorOfficialApp.http.response;

import com.android.volley.NetworkResponse;

import java.io.UnsupportedEncodingException;

import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/** ResponseParser for the reservation info API: the result is the ReservationInfo it describes. */
public class ReservationInfoParser implements ResponseParser {

    @Override
    public final ApiResponse parse(final NetworkResponse networkResponse) throws UnsupportedEncodingException {
        ApiResponse response = new DefaultResponseParser().parse(networkResponse);
        // A null answer, no error block or an error answer returns unchanged, with its string
        // result.
        if (response == null || response.error == null || response.error.isError()) {
            return response;
        }
        ReservationInfo info = ReservationInfo.fromXml(XmlNode.parse((String) response.result));
        // Headers and error are kept; only result is replaced.
        return new ApiResponse(response.headers, response.error, info);
    }
}
