/*
 * The noticeSetting page, opened for one notice kind passed as noticeKbn.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

public class NoticeSettingPage extends WebPage {

    public NoticeSettingPage(String noticeKbn) {
        params.put("noticeKbn", noticeKbn);
    }

    @Override
    public ApiName getType() {
        return ApiName.NOTICE_SETTING;
    }

    @Override
    String getPageUrl() {
        return PAGE_URL + "noticeSetting";
    }
}
