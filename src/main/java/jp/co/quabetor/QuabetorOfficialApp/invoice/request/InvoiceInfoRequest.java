/*
 * Builds the INVOICE_INFO request: the reservation number is always a header, and whether a
 * password is given decides between the member's session and the guest's password;
 * ReservationInfoParser reads the answer.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request;

import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.request.AppRequest;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ReservationInfoParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * Reads one reservation back (INVOICE_INFO): a member by the session, a guest by the reservation
 * number and its password.
 */
public final class InvoiceInfoRequest extends AppRequest {

    private final String reserveNo;
    private final String reservePwd;

    public InvoiceInfoRequest(String reserveNo, String reservePwd) {
        super("invoiceRsvInfo");
        this.reserveNo = reserveNo;
        this.reservePwd = reservePwd;
        // An empty password means a member, who is known by the session; any password means a
        // guest.
        sendsSession = StringUtils.isEmpty(reservePwd);
        sendsToken = true;
    }

    @Override
    public ApiName getType() {
        return ApiName.INVOICE_INFO;
    }

    @Override
    public int getRetryCount() {
        return 1;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("reserveNo", reserveNo);
        // The password goes out only on the guest path, where no session is sent.
        if (!sendsSession) {
            headers.put("reservePwd", reservePwd);
        }
        return headers;
    }

    @Override
    public ResponseParser getResponseHandler() {
        return new ReservationInfoParser();
    }
}
