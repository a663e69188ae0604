package jp.co.quabetor.QuabetorOfficialApp.invoice.request;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.http.response.InvoiceListParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/** The logged-in member's reservations (INVOICE_LIST), by the session. */
public final class InvoiceListRequest implements RequestSpec {

    @Override
    public ApiName getType() {
        return ApiName.INVOICE_LIST;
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
        headers.put("mypagesession", requestManager.getSessionId());
        if (StringUtils.isNotEmpty(requestManager.getTokenId())) {
            headers.put("tokenId", requestManager.getTokenId());
        }
        return headers;
    }

    @Override
    public String getUrl() {
        return "https://api.shipping-app.example/smp_api/invoiceRsvList";
    }

    @Override
    public ResponseParser getResponseHandler() {
        return new InvoiceListParser();
    }
}
