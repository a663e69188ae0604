package jp.co.quabetor.QuabetorOfficialApp.api.entity;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * Ends the member's session on the server; the push id goes along so the server stops sending
 * the member's notices to this device. The answer's body is not used.
 */
public class LogoutRequest implements RequestSpec {

    private final String popinfoId;

    public LogoutRequest(String popinfoId) {
        this.popinfoId = popinfoId;
    }

    @Override
    public ApiName getType() {
        return ApiName.LOGOUT;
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
        headers.put("mypagesession", manager.getSessionId());
        if (StringUtils.isNotEmpty(manager.getTokenId())) {
            headers.put("tokenId", manager.getTokenId());
        }
        return headers;
    }

    @Override
    public String getUrl() {
        Uri.Builder builder = Uri.parse("https://api.shipping-app.example/smp_api/logout").buildUpon();
        if (StringUtils.isNotEmpty(popinfoId)) {
            builder.appendQueryParameter("popinfoId", popinfoId);
        }
        return builder.build().toString();
    }

    @Override
    public ResponseParser getResponseHandler() {
        return new DefaultResponseParser();
    }
}
