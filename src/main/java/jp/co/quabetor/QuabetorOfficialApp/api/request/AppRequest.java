package jp.co.quabetor.QuabetorOfficialApp.api.request;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * A call to the app server's smp_api: the terminal and, when logged in, the session go in the
 * headers, the parameters in the query; the XML answer becomes the result that {@link #read}
 * makes of it.
 */
abstract class AppRequest implements RequestSpec {

    private final String path;
    private final String[] params;

    /** params: name, value, name, value...; null values are left out. */
    AppRequest(String path, String... params) {
        this.path = path;
        this.params = params;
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

    @Override
    public String getUrl() {
        Uri.Builder builder = Uri.parse("https://api.shipping-app.example/smp_api/" + path).buildUpon();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                builder.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        return builder.build().toString();
    }

    @Override
    public ResponseParser getResponseHandler() {
        final DefaultResponseParser parser = new DefaultResponseParser();
        return m -> {
            ApiResponse response = parser.parse(m);
            if (response == null) {
                return null;
            }
            XmlNode root = XmlNode.parse((String) response.result);
            return new ApiResponse(response.headers, response.error, root == null ? null : read(root));
        };
    }

    /** The result of the answer; the answer itself unless a request reads more. */
    Object read(XmlNode root) {
        return root;
    }
}
