/*
 * The information page for one slip: the slip number and notice type become its denpyoNo and
 * noticeType parameters.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

public class InformationPage extends WebPage {

    public InformationPage(String denpyoNo, String noticeType) {
        params.put("denpyoNo", denpyoNo);
        params.put("noticeType", noticeType);
    }

    @Override
    public ApiName getType() {
        return ApiName.INFORMATION_PAGE;
    }

    @Override
    String getPageUrl() {
        return PAGE_URL + "information";
    }
}
