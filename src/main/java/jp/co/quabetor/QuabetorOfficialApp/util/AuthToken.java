/*
 * Reads the wallet's two tokens from a private preferences file that load opens. Each getter
 * returns null when its token was never stored. The preferences field is public, so other code can
 * write the tokens to the same file.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The wallet page's tokens on this device: the authentication token that a biometric check
 * unlocks (wmz_auth_token) and the device token (wmz_device_token), in their own preferences file.
 */
public final class AuthToken {
    public final SharedPreferences preferences;

    private AuthToken(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static AuthToken load(Context context) throws GeneralSecurityException, IOException {
        // MODE_PRIVATE limits the file to this app.
        return new AuthToken(context.getSharedPreferences("wmz_auth", Context.MODE_PRIVATE));
    }

    public String getAuthToken() {
        return preferences.getString("wmz_auth_token", null);
    }

    public String getDeviceToken() {
        return preferences.getString("wmz_device_token", null);
    }
}
