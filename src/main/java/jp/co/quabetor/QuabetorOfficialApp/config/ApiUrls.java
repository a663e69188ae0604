/*
 * Holds the API endpoint as a format string, set once at class load, whose %s is filled with a sid
 * value.
 */
package jp.co.quabetor.QuabetorOfficialApp.config;

public final class ApiUrls {

    public static final String apiUrl;

    private static final boolean useTestServer = false;

    private static final String testApiUrl = "https://test-toiapi.parcel.example/toiapi/tneko?sid=%s";

    static {
        apiUrl = "https://toiapi.parcel.example/toiapi/tneko?sid=%s";
    }
}
