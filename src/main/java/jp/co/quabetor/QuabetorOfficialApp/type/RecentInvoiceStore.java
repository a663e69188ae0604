/*
 * Builds the stored string for the latest reservation from its service and payment codes. Example:
 * service code "1" and payment code "0" give "1:0".
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;

/**
 * The service of the latest reservation as stored under "recent_invoice_service": the service
 * code and the payment code, joined by ':'.
 */
public final class RecentInvoiceStore {

    public final String value;

    private RecentInvoiceStore(String value) {
        this.value = value;
    }

    public static RecentInvoiceStore from(ReservationInfo info) {
        // Both info.serviceType and info.paymentType must be set; a null one throws a
        // NullPointerException here.
        return new RecentInvoiceStore(info.serviceType.code + ":" + info.paymentType.code);
    }
}
