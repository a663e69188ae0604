/*
 * Opens any address: the given URL is used whole, both as the page URL and as the request URL.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

/** Any other web page: loaded by its URL as it is, with no session. */
public class NoApiPage extends WebPage {
    private final String url;

    public NoApiPage(String url) {
        this.url = url;
    }

    @Override
    public ApiName getType() {
        return ApiName.NO_API;
    }

    @Override
    String getPageUrl() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh empty map replaces the headers AppRequest and WebPage would add, so no session,
        // token or other header is sent.
        return new HashMap<>();
    }

    @Override
    public String getUrl() {
        return url;
    }
}
