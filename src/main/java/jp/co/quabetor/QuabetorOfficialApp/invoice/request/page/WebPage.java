package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * A web page of the app server (smp_api/page/...): sent with the terminal and the member's
 * session, answered with the page's HTML, or with an error block in XML. The parsed answer,
 * error included, is the result, so the web screen decides what to show.
 */
public abstract class WebPage implements RequestSpec {
    static final String PAGE_URL = "https://smp-api.delivery.example/smp_api/page/";

    final Map<String, String> params = new HashMap<>();
    String session;
    String token;

    WebPage() {
        RequestManager manager = RequestManager.getInstance();
        session = manager.getSessionId();
        token = manager.getTokenId();
    }

    /** The page's address before its parameters. */
    abstract String getPageUrl();

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("terminalId", RequestManager.getInstance().getTerminalId());
        headers.put("terminalType", RequestManager.getTerminalType());
        if (StringUtils.isNotEmpty(session)) {
            headers.put("mypagesession", session);
            if (StringUtils.isNotEmpty(token)) {
                headers.put("tokenId", token);
            }
        }
        return headers;
    }

    @Override
    public String getUrl() {
        Uri.Builder builder = Uri.parse(getPageUrl()).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    @Override
    public ResponseParser getResponseHandler() {
        final DefaultResponseParser parser = new DefaultResponseParser();
        return m -> {
            ApiResponse response = parser.parse(m);
            return response == null ? null : new ApiResponse(response.headers, null, response);
        };
    }
}
