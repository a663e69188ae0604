package jp.co.quabetor.QuabetorOfficialApp.api.request;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.api.response.CustomerInfoResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.UserInfoResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * Reads the logged-in member's customer data; the session goes in the headers and the answer is
 * stored in the preferences by UserInfoResponseParser.
 */
public class CustomerInfoRequest implements RequestSpec {

    @Override
    public ApiName getType() {
        return ApiName.GET_MEMBER_INFO2;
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
            if (StringUtils.isNotEmpty(manager.getTokenId())) {
                headers.put("tokenId", manager.getTokenId());
            }
        }
        return headers;
    }

    @Override
    public String getUrl() {
        return "https://api.shipping-app.example/smp_api/customerSel";
    }

    @Override
    public ResponseParser getResponseHandler() {
        final UserInfoResponseParser parser = new UserInfoResponseParser(RequestManager.getInstance().preferences);
        return m -> {
            ApiResponse response = parser.parse(m);
            return response == null ? null
                    : new ApiResponse(response.headers, response.error,
                    new CustomerInfoResponse(Boolean.TRUE.equals(response.result)));
        };
    }
}
