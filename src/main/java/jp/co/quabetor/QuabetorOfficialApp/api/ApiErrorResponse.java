/*
 * An immutable record of one failed call, built by ApiCall's create adapters from the five values
 * its error listener receives.
 */
package jp.co.quabetor.QuabetorOfficialApp.api;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;

/**
 * How a call failed: the API, the kind of failure, the status (HTTP status for HTTP_ERROR, the
 * server's status for API_ERROR), the message and the server's error items.
 */
public class ApiErrorResponse {
    public final ApiConstants.ApiName apiName;
    public final ApiConstants.ConnectionErrorType errorType;
    /**
     * 0 for TIMEOUT and CONNECTION_ERROR, as ApiCall passes them.
     */
    public final int status;
    public final String message;
    /**
     * Empty for every failure except API_ERROR, where it is the server's item list as given.
     */
    public final List<ApiErrorInfo.InfoItem> items;

    public ApiErrorResponse(ApiConstants.ApiName apiName, ApiConstants.ConnectionErrorType errorType, int status,
                            String message, List<ApiErrorInfo.InfoItem> items) {
        this.apiName = apiName;
        this.errorType = errorType;
        this.status = status;
        this.message = message;
        this.items = items;
    }
}
