/*
 * Holds static helpers that start screens from an activity. The members' registration page is
 * opened through the intent WebViewIntents builds, with null for the reservation.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.app.Activity;

import jp.co.quabetor.QuabetorOfficialApp.activity.web.WebViewIntents;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Opens the members' registration page in the in-app web view, with no reservation.
     */
    public static void showMemberRegister(Activity activity) {
        activity.startActivity(WebViewIntents.membersRegistIntent(activity, null));
    }
}
