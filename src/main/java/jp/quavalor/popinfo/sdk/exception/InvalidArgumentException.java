/*
 * A checked exception outside the IOException family, so network catch blocks do not catch it.
 */
package jp.quavalor.popinfo.sdk.exception;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
