/*
 * Builds one myParcelAdd GET for a whole list of tracking results, numbering each parameter group,
 * and reads the answer with the default parser.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.request;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.http.response.DefaultResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.TrackingResult;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * Adds slips to the member's "My parcel" list: slipNoNN, rcvSndKbnNN ("01" received, "02" sent)
 * and memoNN, numbered from 01; the session goes in the headers.
 */
public class MyParcelAddRequest extends AppRequest {

    public MyParcelAddRequest(List<TrackingResult> items) {
        super("myParcelAdd", params(items));
        sendsToken = true;
    }

    private static String[] params(List<TrackingResult> items) {
        // Six entries, three name/value pairs, per item; an empty list sends no parameters.
        String[] params = new String[items.size() * 6];
        for (int i = 0; i < items.size(); i++) {
            TrackingResult item = items.get(i);
            // Two digits up to 99: item 1 gives slipNo01, rcvSndKbn01 and memo01, while item 100
            // gives the suffix 100.
            String no = String.format("%02d", i + 1);
            String[] param = {"slipNo" + no, item.slipNumber, "rcvSndKbn" + no, item.isReceive ? "01" : "02",
                    "memo" + no, StringUtils.nullToEmpty(item.memo)};
            System.arraycopy(param, 0, params, i * 6, 6);
        }
        return params;
    }

    @Override
    public ApiName getType() {
        return ApiName.MY_PARCEL_REGISTER;
    }

    @Override
    public ResponseParser getResponseHandler() {
        return new DefaultResponseParser();
    }
}
