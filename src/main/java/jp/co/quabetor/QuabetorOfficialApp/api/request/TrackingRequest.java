/*
 * Wraps an InquiryRequest for one slip number, of the INQUIRY luggage category, and passes its
 * type, retry count, headers and URL through unchanged. Only the response handler differs: it runs
 * the inquiry's own parser first, then turns the result string into a ParcelDetail.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.request;

import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.InquiryRequest;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.luggage.LuggageCategory;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelDetail;

/**
 * Tracking of one slip number: the inquiry server's answer read into a {@link ParcelDetail}.
 */
public class TrackingRequest implements RequestSpec {
    private final InquiryRequest inquiry;

    public TrackingRequest(String slipNumber) {
        // The single slip number goes in as a one-element array.
        inquiry = new InquiryRequest(LuggageCategory.INQUIRY, new String[]{slipNumber});
    }

    @Override
    public ApiName getType() {
        return inquiry.getType();
    }

    @Override
    public int getRetryCount() {
        return inquiry.getRetryCount();
    }

    @Override
    public Map<String, String> getHeaders() {
        return inquiry.getHeaders();
    }

    @Override
    public String getUrl() {
        return inquiry.getUrl();
    }

    @Override
    public ResponseParser getResponseHandler() {
        final ResponseParser parser = inquiry.getResponseHandler();
        return networkResponse -> {
            ApiResponse response = parser.parse(networkResponse);
            // A null answer, or one whose error block reports an error, is returned as the inquiry
            // parser gave it, so its result is never read as a parcel.
            if (response == null || (response.error != null && response.error.isError())) {
                return response;
            }
            ParcelDetail parcel = ParcelDetail.fromXml((String) response.result);
            // When fromXml gives null, the whole response is null and its headers and error are
            // dropped; otherwise the ParcelDetail replaces the string result.
            return parcel == null ? null : new ApiResponse(response.headers, response.error, parcel);
        };
    }
}
