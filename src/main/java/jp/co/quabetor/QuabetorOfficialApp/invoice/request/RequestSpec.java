package jp.co.quabetor.QuabetorOfficialApp.invoice.request;

import android.app.Activity;

import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.activity.web.CustomWebViewActivity;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.http.response.ResponseParser;

/**
 * リクエスト定義
 */
public interface RequestSpec {

    /**
     * リクエスト種別
     *
     * @return リクエスト種別
     */
    ApiName getType();

    /**
     * 再試行回数
     *
     * @return 再試行回数
     */
    int getRetryCount();

    /**
     * @return HEADER to add in API request. Can be an empty hashmap. Returned hashmap cannot be
     * null.
     */
    Map<String, String> getHeaders();

    /**
     * Complete request URL. Any parameters must already be inside it, as InquiryRequest builds its
     * whole query into this string.
     */
    String getUrl();

    /**
     * @return {@link ResponseParser} A handler to process the server response.
     */
    ResponseParser getResponseHandler();

    /**
     * Hands the answer of a page request to the web screen that sent it (WebViewActivity).
     */
    default void onResponse(Activity activity, Object response) {
        ((CustomWebViewActivity) activity).showPage(this, (ApiResponse) response);
    }
}
