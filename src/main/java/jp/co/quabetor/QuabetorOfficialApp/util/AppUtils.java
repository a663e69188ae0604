package jp.co.quabetor.QuabetorOfficialApp.util;

import android.app.Activity;
import android.content.Intent;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Opens the members' registration page in the in-app web view, as
     * WebViewIntents.membersRegistIntent does with no reservation.
     */
    public static void showMemberRegister(Activity activity) {
        Intent intent = new Intent().setClassName(activity,
                activity.getPackageName() + ".activity.web.CustomWebViewActivity");
        intent.putExtra("api_type", ApiConstants.ApiName.MEMBERS_REGIST_PAGE.ordinal());
        activity.startActivity(intent);
    }
}
