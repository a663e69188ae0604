/*
 * The membersRemind page under PAGE_URL, with no parameters and WebPage's headers.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

public class MembersRemindPage extends WebPage {

    @Override
    public ApiName getType() {
        return ApiName.MEMBERS_REMIND_PAGE;
    }

    @Override
    String getPageUrl() {
        return PAGE_URL + "membersRemind";
    }
}
