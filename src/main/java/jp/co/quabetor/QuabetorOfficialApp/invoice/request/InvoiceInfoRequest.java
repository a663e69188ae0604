package jp.co.quabetor.QuabetorOfficialApp.invoice.request;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ReservationInfoParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * Reads one reservation back (INVOICE_INFO): a member by the session, a guest by the reservation
 * number and its password.
 */
public final class InvoiceInfoRequest implements RequestSpec {

    private final String reserveNo;
    private final String reservePwd;

    public InvoiceInfoRequest(String reserveNo, String reservePwd) {
        this.reserveNo = reserveNo;
        this.reservePwd = reservePwd;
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
        RequestManager requestManager = RequestManager.getInstance();
        Map<String, String> headers = new HashMap<>();
        headers.put("terminalId", requestManager.getTerminalId());
        headers.put("terminalType", RequestManager.getTerminalType());
        headers.put("reserveNo", reserveNo);
        if (StringUtils.isNotEmpty(reservePwd)) {
            headers.put("reservePwd", reservePwd);
        } else if (StringUtils.isNotEmpty(requestManager.getSessionId())) {
            headers.put("mypagesession", requestManager.getSessionId());
            if (StringUtils.isNotEmpty(requestManager.getTokenId())) {
                headers.put("tokenId", requestManager.getTokenId());
            }
        }
        return headers;
    }

    @Override
    public String getUrl() {
        return "https://api.shipping-app.example/smp_api/invoiceRsvInfo";
    }

    @Override
    public ResponseParser getResponseHandler() {
        return new ReservationInfoParser();
    }
}
