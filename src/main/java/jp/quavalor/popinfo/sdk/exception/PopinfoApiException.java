/*
 * Extends IOException so that request code can throw it through the same throws IOException
 * clauses as network failures; the Throwable constructor wraps parse errors such as JSONException.
 */
package jp.quavalor.popinfo.sdk.exception;

import java.io.IOException;

/**
 * The SDK server answered with an error status or a body that is not the expected envelope.
 */
public class PopinfoApiException extends IOException {
    public PopinfoApiException(String message) {
        super(message);
    }

    public PopinfoApiException(Throwable cause) {
        super(cause);
    }
}
