/*
 * An immutable triple that the response parsers return; parsers such as InvoiceListParser keep the
 * headers and error and swap the result for the object they built.
 */
package jp.co.quabetor.QuabetorOfficialApp.http;

import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;

/**
 * A parsed server answer: its headers, the error block it carried and the parser's result.
 */
public class ApiResponse {
    public final Map<String, String> headers;
    public final ApiErrorInfo error;
    /**
     * Callers cast this to the type their parser produces.
     */
    public final Object result;

    public ApiResponse(Map<String, String> headers, ApiErrorInfo error, Object result) {
        this.headers = headers;
        this.error = error;
        this.result = result;
    }
}
