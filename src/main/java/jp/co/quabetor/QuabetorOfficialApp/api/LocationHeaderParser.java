package jp.co.quabetor.QuabetorOfficialApp.api;

import com.a.a.a.e;
import com.a.a.g;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Iterator;

public final class LocationHeaderParser {

    /**
     * Returns the Location value only for a 301 or 302 response, using the first exact,
     * case-sensitive name match. Returns null for a null response, any other status or no such
     * header.
     */
    public static String parseLocation(e response){
        String redirectLocation = null;
        int statusCode;

        if (response != null) {
            statusCode = response.a;
        } else {
            return null;
        }
        if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            Iterator headerIterator = Collections.unmodifiableList(response.b).iterator();
            while (headerIterator.hasNext()){
                g currentHeader = (g) headerIterator.next();
                if ("Location".equals(currentHeader.a)) {
                    redirectLocation = currentHeader.b;
                    break;
                }
            }
        }
        return redirectLocation;
    }
}
