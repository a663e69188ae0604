/*
 * The fillMembersData page, opened with a session and token given by the caller in place of the
 * held session; WebPage.getHeaders sends them as mypagesession and tokenId.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

public class FillMembersDataPage extends WebPage {

    public FillMembersDataPage(String mypagesession, String tokenId) {
        sendsSession = false;
        session = mypagesession;
        token = tokenId;
    }

    @Override
    public ApiName getType() {
        return ApiName.FILL_MEMBERS_DATA_PAGE;
    }

    @Override
    String getPageUrl() {
        return PAGE_URL + "fillMembersData";
    }
}
