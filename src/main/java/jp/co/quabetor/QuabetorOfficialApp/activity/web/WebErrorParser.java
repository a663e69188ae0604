/*
 * Turns the result intent of CustomWebViewActivity back into an ApiErrorResponse of type API_ERROR
 * with status 0 and no items.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity.web;

import android.content.Intent;

import java.util.Collections;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiErrorResponse;

/**
 * The error a web page returned with its result: the page (its api_type) and the address it was
 * at (original_url). Null when the result names no page.
 */
public final class WebErrorParser {

    public static ApiErrorResponse parse(Intent data) {
        if (data == null || !data.hasExtra("api_type")) {
            return null;
        }
        // api_type holds an ApiName ordinal, and a value outside values() throws
        // ArrayIndexOutOfBoundsException. The 0 default applies only if api_type is not stored as
        // an int.
        ApiConstants.ApiName page = ApiConstants.ApiName.values()[data.getIntExtra("api_type", 0)];
        return new ApiErrorResponse(page, ApiConstants.ConnectionErrorType.API_ERROR, 0,
                data.getStringExtra("original_url"), Collections.emptyList());
    }
}
