/*
 * Extends PopinfoApiException, and so IOException, so any handler for either type also catches it.
 */
package jp.quavalor.popinfo.sdk.exception;

/**
 * The SDK server answered with a status other than OK and an error code.
 */
public class ApiErrorException extends PopinfoApiException {
    public ApiErrorException(String code, String message) {
        super(message);
    }
}
