/*
 * Wraps a page's HTML and the server's error, if any, so callers check isSucceeded and then read
 * getSource or the error code, message and items. An error object that reports no error still
 * counts as success.
 */
package jp.co.quabetor.QuabetorOfficialApp.response;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;

/** The wallet page's answer: the page's HTML, or the error the server reported instead. */
public class Response {
    private final ApiErrorInfo error;
    private final String source;

    public Response(ApiErrorInfo error, String source) {
        this.error = error;
        this.source = source;
    }

    public boolean isSucceeded() {
        return error == null || !error.isError();
    }

    public String getSource() {
        return source;
    }

    /** The status the server reported; 0 when the page came. */
    public int getErrorCode() {
        // error.status is read only on failure, when error is known to be non-null.
        return isSucceeded() ? 0 : error.status;
    }

    public String getMessage() {
        // The message is returned whenever an error object exists, even one that reports no error.
        return error == null ? null : error.message;
    }

    public List<ApiErrorInfo.InfoItem> getErrorItems() {
        return error.items;
    }
}
