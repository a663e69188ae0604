/*
 * Opens an app-server page named only at run time, with the given end point and a copy of the
 * given parameters.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

/** A page of the app server opened by its URL: the end point and its query parameters. */
public class UnknownWebApiPage extends WebPage {
    private final String endPoint;

    public UnknownWebApiPage(String endPoint, Map<String, String> params) {
        this.endPoint = endPoint;
        this.params.putAll(params);
    }

    @Override
    public ApiName getType() {
        return ApiName.UNKNOWN_WEB_API_PAGE;
    }

    @Override
    String getPageUrl() {
        // Returned without PAGE_URL, so endPoint must already be the full address.
        return endPoint;
    }
}
