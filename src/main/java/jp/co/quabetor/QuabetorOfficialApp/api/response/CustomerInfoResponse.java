/*
 * A one-flag result: callers check failed and read the customer values from the preferences.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.response;

/**
 * Result of the customer info call. The values themselves go straight into the preferences.
 */
public class CustomerInfoResponse {
    /** True when the answer's customer data could not be read. */
    public final boolean failed;

    public CustomerInfoResponse(boolean failed) {
        this.failed = failed;
    }
}
