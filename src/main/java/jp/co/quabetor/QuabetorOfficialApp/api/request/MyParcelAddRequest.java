package jp.co.quabetor.QuabetorOfficialApp.api.request;

import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelDetail2;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * Adds slips to the member's "My parcel" list: slipNoNN, rcvSndKbnNN ("01" received, "02" sent)
 * and memoNN, numbered from 01; the session goes in the headers.
 */
public class MyParcelAddRequest implements RequestSpec {
    private final List<ParcelDetail2> items;

    public MyParcelAddRequest(List<ParcelDetail2> items) {
        this.items = items;
    }

    @Override
    public ApiName getType() {
        return ApiName.MY_PARCEL_REGISTER;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() {
        RequestManager manager = RequestManager.getInstance();
        Map<String, String> headers = new HashMap<>();
        headers.put("terminalId", manager.getTerminalId());
        headers.put("terminalType", RequestManager.getTerminalType());
        if (StringUtils.isNotEmpty(manager.getSessionId())) {
            headers.put("mypagesession", manager.getSessionId());
            if (StringUtils.isNotEmpty(manager.getTokenId())) {
                headers.put("tokenId", manager.getTokenId());
            }
        }
        return headers;
    }

    @Override
    public String getUrl() {
        Uri.Builder url = Uri.parse("https://api.shipping-app.example/smp_api/myParcelAdd").buildUpon();
        for (int i = 0; i < items.size(); i++) {
            ParcelDetail2 item = items.get(i);
            String no = String.format("%02d", i + 1);
            url.appendQueryParameter("slipNo" + no, item.slipNumber);
            url.appendQueryParameter("rcvSndKbn" + no, item.isReceive ? "01" : "02");
            url.appendQueryParameter("memo" + no, StringUtils.nullToEmpty(item.memo));
        }
        return url.build().toString();
    }

    @Override
    public ResponseParser getResponseHandler() {
        return new DefaultResponseParser();
    }
}
