package jp.co.quabetor.QuabetorOfficialApp.api.request;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.model.InfoResponse;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * Start-up call: the latest app version and the notices since the last call. A logged-in user's
 * session goes in the headers.
 */
public class InfoRequest implements RequestSpec {

    private final String osInfo;
    private final String popinfoId;
    private final String deviceId;
    private final String lastProcessingDate;

    public InfoRequest(String osInfo, String popinfoId, String deviceId, String lastProcessingDate) {
        this.osInfo = osInfo;
        this.popinfoId = popinfoId;
        this.deviceId = deviceId;
        this.lastProcessingDate = lastProcessingDate;
    }

    @Override
    public ApiName getType() {
        return ApiName.INIT_PROCESS;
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
        }
        return headers;
    }

    /** Parameters without a value are left out. */
    @Override
    public String getUrl() {
        Uri.Builder builder = Uri.parse("https://api.shipping-app.example/smp_api/initProcess").buildUpon();
        String[][] params = {{"osInfo", osInfo}, {"popinfoId", popinfoId}, {"deviceId", deviceId},
                {"lastProcessingDate", lastProcessingDate}};
        for (String[] param : params) {
            if (StringUtils.isNotEmpty(param[1])) {
                builder.appendQueryParameter(param[0], param[1]);
            }
        }
        return builder.build().toString();
    }

    @Override
    public ResponseParser getResponseHandler() {
        final DefaultResponseParser parser = new DefaultResponseParser();
        return m -> {
            ApiResponse response = parser.parse(m);
            return response == null ? null : new ApiResponse(response.headers, response.error,
                    InfoResponse.fromXml(XmlNode.parse((String) response.result)));
        };
    }
}
