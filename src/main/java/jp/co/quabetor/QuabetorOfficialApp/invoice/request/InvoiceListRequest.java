/*
 * Builds the INVOICE_LIST request for the logged-in member's reservations; it carries no
 * parameters of its own, only the token flag, and InvoiceListParser reads the answer.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice.request;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.request.AppRequest;
import jp.co.quabetor.QuabetorOfficialApp.http.response.InvoiceListParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;

/** The logged-in member's reservations (INVOICE_LIST), by the session. */
public final class InvoiceListRequest extends AppRequest {

    public InvoiceListRequest() {
        super("invoiceRsvList");
        sendsToken = true;
    }

    @Override
    public ApiName getType() {
        return ApiName.INVOICE_LIST;
    }

    @Override
    public int getRetryCount() {
        return 1;
    }

    @Override
    public ResponseParser getResponseHandler() {
        return new InvoiceListParser();
    }
}
