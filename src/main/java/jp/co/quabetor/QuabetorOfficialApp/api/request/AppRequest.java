/*
 * The base of the smp_api requests: a subclass gives a path, name/value parameters and its
 * ApiName, and may override read() or the whole response handler. ApiCall asks it for the URL,
 * headers, retry count and parser; the URL's host may be swapped by ApiCall.resolveUrl. Headers
 * are built fresh from RequestManager on every getHeaders call.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.request;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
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
public abstract class AppRequest implements RequestSpec {
    protected static final String BASE_URL = "https://api.shipping-app.example/smp_api/";

    protected final String path;
    /** The query's parameters; null values are left out. */
    protected final Map<String, String> params = new LinkedHashMap<>();
    /** Whether a held session, and with it the session's token, goes in the headers. */
    protected boolean sendsSession = true;
    protected boolean sendsToken;

    /** params: name, value, name, value...; null values are left out. */
    protected AppRequest(String path, String... params) {
        this.path = path;
        // Pairs are read two at a time, so an odd last name without a value is ignored. A repeated
        // name keeps its first position but takes the later value.
        for (int i = 0; i + 1 < params.length; i += 2) {
            this.params.put(params[i], params[i + 1]);
        }
    }

    /** The address before the parameters. */
    protected String getBaseUrl() {
        return BASE_URL + path;
    }

    /** The value, or null (left out) when it is empty. */
    protected static String nonEmpty(String value) {
        return StringUtils.isEmpty(value) ? null : value;
    }

    @Override
    public int getRetryCount() {
        // No retries: ApiCall's retry policy then makes a single 30 s attempt.
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() {
        RequestManager manager = RequestManager.getInstance();
        Map<String, String> headers = new HashMap<>();
        headers.put("terminalId", manager.getTerminalId());
        headers.put("terminalType", RequestManager.getTerminalType());
        // The token goes only with a session: without a stored session neither header is sent,
        // whatever sendsToken says.
        if (sendsSession && StringUtils.isNotEmpty(manager.getSessionId())) {
            headers.put("mypagesession", manager.getSessionId());
            if (sendsToken && StringUtils.isNotEmpty(manager.getTokenId())) {
                headers.put("tokenId", manager.getTokenId());
            }
        }
        return headers;
    }

    @Override
    public String getUrl() {
        // appendQueryParameter encodes each value. For example, path logout with popinfoId null
        // gives BASE_URL plus logout with no query at all.
        Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();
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
        return networkResponse -> {
            ApiResponse response = parser.parse(networkResponse);
            if (response == null) {
                return null;
            }
            // The default parser's result is cast to the body text. A null root still gives an
            // answer, with a null result but the parsed error kept, so ApiCall's error check still
            // works.
            XmlNode root = XmlNode.parse((String) response.result);
            return new ApiResponse(response.headers, response.error, root == null ? null : read(root));
        };
    }

    /** The result of the answer; the answer itself unless a request reads more. */
    protected Object read(XmlNode root) {
        return root;
    }
}
