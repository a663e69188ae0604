/*
 * Base of the web-page requests: each subclass names its address and parameters, and this class
 * makes that address the base URL, adds the caller's own session headers when the held session is
 * off, and wraps each answer as a result with no error of its own.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.request.AppRequest;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * A web page of the app server (smp_api/page/...): sent with the terminal and the member's
 * session, answered with the page's HTML, or with an error block in XML. The parsed answer,
 * error included, is the result, so the web screen decides what to show.
 */
public abstract class WebPage extends AppRequest {
    static final String PAGE_URL = "https://smp-api.delivery.example/smp_api/page/";

    /** A session other than the held one (sendsSession false), with its token. */
    String session;
    String token;

    WebPage() {
        super(null);
        sendsToken = true;
    }

    /** The page's address before its parameters. */
    abstract String getPageUrl();

    @Override
    protected String getBaseUrl() {
        return getPageUrl();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // The caller's session is sent only when sendsSession is off and the session is non-empty,
        // and the token only along with it; e.g. a guest ContactUsPage has no session set, so
        // neither header is added.
        if (!sendsSession && StringUtils.isNotEmpty(session)) {
            headers.put("mypagesession", session);
            if (StringUtils.isNotEmpty(token)) {
                headers.put("tokenId", token);
            }
        }
        return headers;
    }

    @Override
    public ResponseParser getResponseHandler() {
        final DefaultResponseParser parser = new DefaultResponseParser();
        return networkResponse -> {
            ApiResponse response = parser.parse(networkResponse);
            // A null parse stays null; otherwise the error slot is left null and the whole parsed
            // response, its error included, becomes the result.
            return response == null ? null : new ApiResponse(response.headers, null, response);
        };
    }
}
