/*
 * Runs DefaultResponseParser, then turns each reserveInfoList.reserveInfo element into an
 * InvoiceIssuanceHistory holding the reservation number, status, date, name and the three
 * distribution codes.
 */
package jp.co.quabetor.QuabetorOfficialApp.http.response;

import com.android.volley.NetworkResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceIssuanceHistory;
import jp.co.quabetor.QuabetorOfficialApp.util.DateUtils;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/** ResponseParser for the reservation list API: the result is the list of reservations, as the history shows them. */
public class InvoiceListParser implements ResponseParser {

    @Override
    public final ApiResponse parse(final NetworkResponse networkResponse) throws UnsupportedEncodingException {
        ApiResponse response = new DefaultResponseParser().parse(networkResponse);
        // A null answer, a missing error block or an error answer is returned as it is; only a
        // successful answer is read as reservations.
        if (response == null || response.error == null || response.error.isError()) {
            return response;
        }
        // An answer with no reserveInfo elements gives an empty list, not null.
        List<InvoiceIssuanceHistory> histories = new ArrayList<>();
        for (XmlNode node : XmlNode.parse((String) response.result).findNodes("reserveInfoList.reserveInfo")) {
            InvoiceIssuanceHistory history = new InvoiceIssuanceHistory();
            history.reservationNumber = node.findText("reserveNo");
            history.reservationStatus = node.findText("reserveStatus");
            // The pattern expects milliseconds and a numeric zone offset.
            Date reserved = DateUtils.parse(node.findText("reserveDt"), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            // A date that could not be read is stored as 0 ms rather than failing the parse.
            history.reservedDate = reserved != null ? reserved.getTime() : 0L;
            history.lastName = node.findText("dstLastNm");
            history.firstName = node.findText("dstFirstNm");
            history.deliveryDistribution = node.findText("invoiceKb");
            history.collectDistribution = node.findText("payKb");
            history.coolDistribution = node.findText("coolKb");
            // The list keeps the order of the XML.
            histories.add(history);
        }
        return new ApiResponse(response.headers, response.error, histories);
    }
}
