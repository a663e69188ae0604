package jp.co.quabetor.QuabetorOfficialApp.response.request;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.response.Response;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * The wallet's first page for this terminal (its alternative ID) and member, with the query the
 * wallet link carried. The answer is the page's HTML or an error block; both come as a Response.
 */
public class NyanPayPageRequest implements RequestSpec {
    private final String queryParams;

    public NyanPayPageRequest(String queryParams) {
        this.queryParams = queryParams;
    }

    @Override
    public ApiName getType() {
        return ApiName.ALTERNATIVE_ID;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() {
        RequestManager manager = RequestManager.getInstance();
        Map<String, String> headers = new HashMap<>();
        headers.put("terminalId", manager.getTerminalId());
        headers.put("terminalType", RequestManager.getTerminalType());
        if (StringUtils.isNotEmpty(manager.getSessionId())) {
            headers.put("mypagesession", manager.getSessionId());
            headers.put("tokenId", StringUtils.nullToEmpty(manager.getTokenId()));
        }
        return headers;
    }

    @Override
    public String getUrl() {
        String url = "https://api.shipping-app.example/smp_api/walletPage";
        return StringUtils.isEmpty(queryParams) ? url : url + "?" + queryParams;
    }

    @Override
    public ResponseParser getResponseHandler() {
        final DefaultResponseParser parser = new DefaultResponseParser();
        return m -> {
            ApiResponse response = parser.parse(m);
            return response == null ? null
                    : new ApiResponse(response.headers, null, new Response(response.error, (String) response.result));
        };
    }
}
