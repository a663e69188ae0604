/*
 * The second login call sends the login parameters plus the one-time password and a trust flag to
 * secondAuth. It then writes the answer back into the same LoginInfo it was built with and returns
 * that object.
 */
package jp.co.quabetor.QuabetorOfficialApp.network.api;

import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.model.LoginInfo;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * Second phase of the login: the one-time password, and whether this device is to be trusted. The
 * answer's device ID and trust state are written into the login info.
 */
public class SecondAuthApi extends LoginApi {

    public SecondAuthApi(LoginInfo info) {
        super(info, "secondAuth");
    }

    @Override
    public ApiName getType() {
        return ApiName.SECOND_AUTH_LOGIN;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("onetimePassword", info.onetimePassword);
        // The trust choice is sent as "1" or "0".
        params.put("trustDevice", info.trustDevice ? "1" : "0");
        return params;
    }

    @Override
    protected Object read(XmlNode root) {
        info.deviceId = root.findText("deviceId");
        // Only the exact text "1" marks the trust as revoked; anything else, including null,
        // leaves it false.
        info.trustRevoked = "1".equals(root.findText("trustRevoked"));
        return info;
    }
}
