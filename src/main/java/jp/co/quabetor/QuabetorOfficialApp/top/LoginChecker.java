/*
 * Reads the stored session id on every call with nothing cached, so the answer follows logins and
 * logouts at once; a missing or empty id means logged out.
 */
package jp.co.quabetor.QuabetorOfficialApp.top;

import android.content.Context;

import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;

/**
 * Login state for views that have no BaseActivity at hand: logged in while a non-empty session id
 * is stored.
 */
public final class LoginChecker {

    public static boolean isLoggedIn(Context context) {
        String sessionId = new AppPreferences(context).readEncryptedString("login_session_id", null);
        return sessionId != null && sessionId.length() > 0;
    }
}
