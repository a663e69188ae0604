/*
 * The cargo page: WebPage's base address plus cargo, with no parameters of its own.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

public class CargoPage extends WebPage {

    @Override
    public ApiName getType() {
        return ApiName.CARGO_PAGE;
    }

    @Override
    String getPageUrl() {
        return PAGE_URL + "cargo";
    }
}
