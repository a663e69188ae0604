/*
 * The membersRegist page; the reservation passed in is kept for the caller, and only whether there
 * is one is sent, as fromInvoice 1 or 0.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request.page;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;

public class MembersRegistPage extends WebPage {

    /** The reservation being made when the user registers from the invoice screens, else null. */
    public final ReservationInfo invoiceInfo;

    public MembersRegistPage(ReservationInfo invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
        // No field of the reservation goes into the parameters.
        params.put("fromInvoice", invoiceInfo != null ? "1" : "0");
    }

    @Override
    public ApiName getType() {
        return ApiName.MEMBERS_REGIST_PAGE;
    }

    @Override
    String getPageUrl() {
        return PAGE_URL + "membersRegist";
    }
}
