package jp.quavalor.popinfo.sdk.exception;

/**
 * The SDK server answered with a status other than OK and an error code.
 */
public class ApiErrorException extends PopinfoApiException {
    private final String code;

    public ApiErrorException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
