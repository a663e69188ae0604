/*
 * The loginWebRegist page, sent with the caller's session and token; WebPage.getHeaders adds them
 * only when the session is non-empty, and the token only along with it.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

public class LoginWebRegistPage extends WebPage {

    public LoginWebRegistPage(String mypagesession, String tokenId) {
        // the temporary session of a login that is not finished yet
        sendsSession = false;
        session = mypagesession;
        token = tokenId;
    }

    @Override
    public ApiName getType() {
        return ApiName.LOGIN_WEB_REGIST_PAGE;
    }

    @Override
    String getPageUrl() {
        return PAGE_URL + "loginWebRegist";
    }
}
