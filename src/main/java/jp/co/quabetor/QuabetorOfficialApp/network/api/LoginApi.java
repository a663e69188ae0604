/*
 * Builds the GET URL of the first login call from the login info. It is also the base of the later
 * phases, which pass their own path and add parameters by overriding getParams. Every phase sets
 * sendsSession to false. getUrl rebuilds the URL from the current info on each call.
 */
package jp.co.quabetor.QuabetorOfficialApp.network.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.request.AppRequest;
import jp.co.quabetor.QuabetorOfficialApp.model.LoginInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * First phase of the login: checks the member ID and password (with the stored trust IDs); on
 * success the server sends the one-time password for the second phase. The later phases send the
 * same ID and password again.
 */
public class LoginApi extends AppRequest {
    protected final LoginInfo info;

    public LoginApi(LoginInfo info) {
        this(info, "login");
    }

    protected LoginApi(LoginInfo info, String path) {
        super(path);
        this.info = info;
        sendsSession = false;
    }

    @Override
    public ApiName getType() {
        return ApiName.LOGIN;
    }

    protected Map<String, String> getParams() {
        // A LinkedHashMap keeps the parameters in this order in the URL, and subclasses append
        // theirs after these four.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("kuronekoId", info.kuronekoId);
        params.put("password", info.password);
        params.put("trustDeviceId", info.trustDeviceId);
        params.put("trustKuronekoId", info.trustKuronekoId);
        return params;
    }

    @Override
    public String getUrl() {
        StringBuilder url = new StringBuilder(BASE_URL).append(path);
        char separator = '?';
        try {
            for (Map.Entry<String, String> param : getParams().entrySet()) {
                url.append(separator).append(param.getKey()).append('=')
                        .append(URLEncoder.encode(StringUtils.nullToEmpty(param.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }
}
