/*
 * The contactUs page; guestForce both turns off the held session and is passed on as the flag
 * parameter, 1 or 0.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

public class ContactUsPage extends WebPage {

    public ContactUsPage(boolean guestForce) {
        // a guest inquiry sends no session
        if (guestForce) {
            sendsSession = false;
        }
        // The flag is sent either way, 0 for a member.
        params.put("guestForce", guestForce ? "1" : "0");
    }

    @Override
    public ApiName getType() {
        return ApiName.CONTACT_US_PAGE;
    }

    @Override
    String getPageUrl() {
        return PAGE_URL + "contactUs";
    }
}
