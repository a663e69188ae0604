/*
 * Builds the initProcess GET from four optional values and hands the XML root to
 * InfoResponse.fromXml.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.request;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.model.InfoResponse;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * Start-up call: the latest app version and the notices since the last call. A logged-in user's
 * session goes in the headers.
 */
public class InfoRequest extends AppRequest {

    /** Parameters without a value are left out. */
    public InfoRequest(String osInfo, String popinfoId, String deviceId, String lastProcessingDate) {
        // The session header goes if one is held, but the token does not, since sendsToken stays
        // false.
        super("initProcess", "osInfo", nonEmpty(osInfo), "popinfoId", nonEmpty(popinfoId),
                "deviceId", nonEmpty(deviceId), "lastProcessingDate", nonEmpty(lastProcessingDate));
    }

    @Override
    public ApiName getType() {
        return ApiName.INIT_PROCESS;
    }

    @Override
    protected Object read(XmlNode root) {
        // The result is whatever InfoResponse.fromXml makes of the root.
        return InfoResponse.fromXml(root);
    }
}
