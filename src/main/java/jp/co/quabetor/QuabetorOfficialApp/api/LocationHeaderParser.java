/*
 * Extracts a redirect target from a Volley HttpResponse: the value of the first header named
 * exactly "Location", returned only when the status is 301 or 302; in every other case, including
 * a null response, the result is null.
 */
package jp.co.quabetor.QuabetorOfficialApp.api;

import com.android.volley.Header;
import com.android.volley.toolbox.HttpResponse;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Iterator;

public final class LocationHeaderParser {

    public static String parseLocation(HttpResponse response){
        String redirectLocation = null;
        int statusCode;

        if (response != null) {
            statusCode = response.getStatusCode();
        } else {
            return null;
        }
        // Any other status, such as 303 or 307, yields null even when a Location header is
        // present.
        if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            Iterator<Header> headerIterator = Collections.unmodifiableList(response.getHeaders()).iterator();
            while (headerIterator.hasNext()){
                Header currentHeader = headerIterator.next();
                // The name match is case-sensitive, so a header sent as "location" is not found
                // and the loop runs to the end.
                if ("Location".equals(currentHeader.getName())) {
                    redirectLocation = currentHeader.getValue();
                    break;
                }
            }
        }
        return redirectLocation;
    }
}
