/*
 * Turns a Volley NetworkResponse into an ApiResponse holding the headers, an ApiErrorInfo and the
 * decoded body text. parse finds the Content-Type header and decodes the body bytes through
 * decodeBody, using the charset named in that header or UTF-8. It then reads error info from the
 * body for xml types and uses ApiErrorInfo.empty() for any other type.
 */
package jp.co.quabetor.QuabetorOfficialApp.http.response;

import android.util.Log;

import com.android.volley.NetworkResponse;

import java.io.UnsupportedEncodingException;

import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * Default implementation of ResponseParser; reads the error info of xml responses.
 */
public class DefaultResponseParser implements ResponseParser {
    private static final String LOG_TAG    = "a";

    /**
     * @param networkResponse {@link NetworkResponse} to be parsed
     * @return a ApiResponse instance
     */
    @Override
    public final ApiResponse parse(final NetworkResponse networkResponse) {
        if (networkResponse == null) {
            return null;
        }

        if (networkResponse.headers == null) {
            return null;
        }

        String content = null;
        ApiErrorInfo errorResult = null;

        try {
            // Only the key "Content-Type", in any letter case, is handled, and the loop stops at
            // the first match. Without that key, content and errorResult both stay null.
            for (String key : networkResponse.headers.keySet()) {
                // to decode content
                if (key.equalsIgnoreCase("Content-Type")) {
                    String value = networkResponse.headers.get(key);

                    content = decodeBody(value, networkResponse);
                    // Matching is by substring, so "text/xml; charset=UTF-8" and "application/xml"
                    // both take this branch, and xml is checked before text/html.
                    if (value.contains("xml")) {
                        Logger.log(Log.INFO, LOG_TAG, "contentType xml", null);
                        // The same decoded text is parsed for error info and also kept as the body
                        // in the result.
                        errorResult = ApiErrorInfo.fromXml(XmlNode.parse(content));
                        break;
                    } else if (value.contains("text/html")) {
                        Logger.log(Log.INFO, LOG_TAG, "contentType text/html", null);
                        errorResult = ApiErrorInfo.empty();
                        break;
                    } else {
                        Logger.log(Log.WARN, LOG_TAG, "contentType other", null);
                        errorResult = ApiErrorInfo.empty();
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // A decoding failure ends parsing with null instead of an ApiResponse with partial
            // fields.
            Logger.logError(LOG_TAG, "UnsupportedEncoding", e);
            return null;
        }

        // errorResult is null here only when no header key matched Content-Type; otherwise one of
        // the three branches set it.
        return new ApiResponse(networkResponse.headers, errorResult, content);
    }

    /**
     * Decodes the raw body bytes with the charset that follows "charset=" in the Content-Type
     * value, e.g. "text/xml; charset=Shift_JIS" gives "Shift_JIS"; with no charset given, UTF-8 is
     * used.
     */
    private static String decodeBody(final String contentType, final NetworkResponse networkResponse)
            throws UnsupportedEncodingException {
        String content;
        if (contentType.contains("charset=")) {
            // Index 1 is everything after the first "charset=", up to the end of the value.
            String charset = contentType.split("charset=")[1];

            try {
                content =  new String(networkResponse.data, charset);
            } catch (Exception e) {
                Logger.log(Log.DEBUG, LOG_TAG,
                        "Exception in Encoding:" + e.toString() + "/charset:" + charset, null);
                content =  new String(networkResponse.data, "utf-8");
            }
        } else {
            content = new String(networkResponse.data, "utf-8");
        }

        return content;
    }

}
