/*
 * Turns the answer of the reservation register and update APIs into an InvoiceIssuanceHistory.
 * DefaultResponseParser reads the answer first, and only an answer whose error object is present
 * and not flagged is read on as XML. The history becomes the result of a new ApiResponse that
 * keeps the first answer's headers and error.
 */
package jp.co.quabetor.QuabetorOfficialApp.http.response;

import com.android.volley.NetworkResponse;

import java.io.UnsupportedEncodingException;

import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceIssuanceHistory;
import jp.co.quabetor.QuabetorOfficialApp.util.DateUtils;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * ResponseParser for the reservation register and update APIs: the result is the reservation as
 * the history keeps it, read from the answer's reserveInfoRes, invoiceBaseInfo and coolInfo.
 */
public class ReservationRegisterParser implements ResponseParser {

    @Override
    public final ApiResponse parse(final NetworkResponse networkResponse) throws UnsupportedEncodingException {
        ApiResponse response = new DefaultResponseParser().parse(networkResponse);
        // A null response, one without an error object, or one carrying an error is handed back
        // unchanged, so callers see the server's own error and not an empty history.
        if (response == null || response.error == null || response.error.isError()) {
            return response;
        }
        XmlNode root = XmlNode.parse((String) response.result);
        InvoiceIssuanceHistory history = new InvoiceIssuanceHistory();
        history.reservationNumber = root.findText("reserveInfoRes.reserveNo");
        history.reservationStatus = root.findText("reserveInfoRes.reserveStatus");
        java.util.Date reserved = DateUtils.parse(root.findText("reserveInfoRes.reserveDt"), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // The reservation time is read with a millisecond, zone-offset pattern; when DateUtils
        // gives null, the current time is used, so reservedDate is always set.
        history.reservedDate = reserved != null ? reserved.getTime() : System.currentTimeMillis();
        history.lastName = root.findText("invoiceBaseInfo.dstLastNm");
        history.firstName = root.findText("invoiceBaseInfo.dstFirstNm");
        history.deliveryDistribution = root.findText("invoiceBaseInfo.invoiceKb");
        history.collectDistribution = root.findText("invoiceBaseInfo.payKb");
        history.coolDistribution = root.findText("coolInfo.coolKb");
        return new ApiResponse(response.headers, response.error, history);
    }
}
