/*
 * The myPage page under PAGE_URL, with no parameters of its own.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

public class MyPage extends WebPage {

    @Override
    public ApiName getType() {
        return ApiName.MY_PAGE;
    }

    @Override
    String getPageUrl() {
        return PAGE_URL + "myPage";
    }
}
