/*
 * The last login call sends the login parameters plus popinfoId to the popinfoIdRegist path and
 * reads the answer into a LoginResult. Each element of the answer is copied into the field of the
 * same name. Only resultCode and infoCount are parsed as numbers.
 */
package jp.co.quabetor.QuabetorOfficialApp.network.api;

import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.model.LoginInfo;
import jp.co.quabetor.QuabetorOfficialApp.model.LoginResult;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * Last phase of the login: registers the device's Popinfo ID with the member and answers the
 * session and the member's data.
 */
public class PopinfoRegisterApi extends LoginApi {
    private final String popinfoId;

    public PopinfoRegisterApi(LoginInfo info, String popinfoId) {
        // Reuses LoginApi's parameters and URL building; it does not override getType, so this
        // call reports ApiName.LOGIN.
        super(info, "popinfoIdRegist");
        this.popinfoId = popinfoId;
    }

    @Override
    protected Map<String, String> getParams() {
        // Adds popinfoId after the four login parameters; getUrl sends a null popinfoId as an
        // empty value.
        Map<String, String> params = super.getParams();
        params.put("popinfoId", popinfoId);
        return params;
    }

    @Override
    protected Object read(XmlNode root) {
        LoginResult result = new LoginResult();
        result.resultCode = parseInt(root.findText("resultCode"));
        result.registStatus = root.findText("registStatus");
        result.fillMembersDataFlag = root.findText("fillMembersDataFlag");
        result.myPageSession = root.findText("myPageSession");
        result.tokenId = root.findText("tokenId");
        result.lastName = root.findText("lastName");
        result.firstName = root.findText("firstName");
        result.mailAddress = root.findText("mailAddress");
        result.mailKind = root.findText("mailKind");
        result.zipCode1 = root.findText("zipCode1");
        result.zipCode2 = root.findText("zipCode2");
        result.prefecture = root.findText("prefecture");
        result.city = root.findText("city");
        result.streetNumber = root.findText("streetNumber");
        result.building = root.findText("building");
        result.companyName = root.findText("companyName");
        result.divisionName = root.findText("divisionName");
        result.telephone1 = root.findText("telephone1");
        result.telephone2 = root.findText("telephone2");
        result.telephone3 = root.findText("telephone3");
        result.machiazaCd = root.findText("machiazaCd");
        result.banchi = root.findText("banchi");
        result.gou = root.findText("gou");
        result.honninNinsyo = root.findText("honninNinsyo");
        result.nyanPayPolicyFlg = root.findText("nyanPayPolicyFlg");
        result.infoCount = parseInt(root.findText("infoCount"));
        return result;
    }

    /**
     * Returns 0 for null or non-numeric text; for example, " 5" gives 5 and "" gives 0, so an
     * unreadable count reads as no unread notices.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
