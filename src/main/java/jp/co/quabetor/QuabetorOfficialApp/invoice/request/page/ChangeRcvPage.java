/*
 * The changeRcv page, opened with four identifiers that go into its parameters.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

public class ChangeRcvPage extends WebPage {

    /**
     * Each argument is stored under the key of the same name.
     */
    public ChangeRcvPage(String okjNo, String destKbn, String uktRrkStkNo, String noticeType) {
        params.put("okjNo", okjNo);
        params.put("destKbn", destKbn);
        params.put("uktRrkStkNo", uktRrkStkNo);
        params.put("noticeType", noticeType);
    }

    @Override
    public ApiName getType() {
        return ApiName.CHANGE_RCV_PAGE;
    }

    @Override
    String getPageUrl() {
        return PAGE_URL + "changeRcv";
    }
}
