/*
 * Runs DefaultResponseParser and replaces a String result with its parsed XmlNode, keeping headers
 * and error, so callers can read the error block's field names.
 */
package jp.co.quabetor.QuabetorOfficialApp.http.response;

import com.android.volley.NetworkResponse;

import java.io.UnsupportedEncodingException;

import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * ResponseParser for the reservation check APIs: the result is the answer's XML, whose error
 * block names the fields the server refused.
 */
public class InvoiceCheckParser implements ResponseParser {

    @Override
    public final ApiResponse parse(final NetworkResponse networkResponse) throws UnsupportedEncodingException {
        ApiResponse response = new DefaultResponseParser().parse(networkResponse);
        // Null answers and non-String results pass through unchanged; an answer that carries an
        // error is still parsed.
        if (response == null || !(response.result instanceof String)) {
            return response;
        }
        return new ApiResponse(response.headers, response.error, XmlNode.parse((String) response.result));
    }
}
