/*
 * Requests the wallet's first page through the shared request base class. The constructor fixes
 * the path, getUrl appends the wallet link's query, and getHeaders adds the token when a session
 * is held. The response handler wraps the parsed answer in a Response holding the HTML or the
 * error.
 */
package jp.co.quabetor.QuabetorOfficialApp.response.request;

import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.api.request.AppRequest;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.response.Response;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * The wallet's first page for this terminal (its alternative ID) and member, with the query the
 * wallet link carried. The answer is the page's HTML or an error block; both come as a Response.
 */
public class NyanPayPageRequest extends AppRequest {
    private final String queryParams;

    public NyanPayPageRequest(String queryParams) {
        // The path given here is the one getUrl joins to BASE_URL.
        super("walletPage");
        this.queryParams = queryParams;
    }

    @Override
    public ApiName getType() {
        return ApiName.ALTERNATIVE_ID;
    }

    /** A held session goes with its token, empty when there is none. */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // The token header is added only when the base headers already carry mypagesession; a null
        // token goes as an empty string, so the header is then always present.
        if (headers.containsKey("mypagesession")) {
            headers.put("tokenId", StringUtils.nullToEmpty(RequestManager.getInstance().getTokenId()));
        }
        return headers;
    }

    @Override
    public String getUrl() {
        String url = BASE_URL + path;
        // Example: the query "a=1&b=2" gives BASE_URL + path + "?a=1&b=2", while an empty query
        // adds no "?".
        return StringUtils.isEmpty(queryParams) ? url : url + "?" + queryParams;
    }

    @Override
    public ResponseParser getResponseHandler() {
        final DefaultResponseParser parser = new DefaultResponseParser();
        return networkResponse -> {
            // A null from the default parser is passed on as null. Otherwise the headers are kept
            // and the result becomes a Response of the parsed error and the body. The body is cast
            // to String, so the parser must yield text here.
            ApiResponse response = parser.parse(networkResponse);
            return response == null ? null
                    : new ApiResponse(response.headers, null, new Response(response.error, (String) response.result));
        };
    }
}
