/*
 * Static helpers for starting the app's screens. One asks the app's tap callback whether to go on;
 * the other resolves the launcher activity class by name.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * Opening the app's screens from a notification or widget tap.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * @return whether the activity should start; false when the app's tap callback handled it
     */
    public static boolean prepareActivityIntent(Context context, Intent activity, Intent payload) {
        // The result is inverted because the dispatcher reports true when the app handled the tap
        // itself.
        return !PopinfoCallbackDispatcher.dispatchInfoTapAction(context, activity, payload);
    }

    /**
     * @return the app's launcher activity, or null when it has none
     */
    public static Class<?> getLauncherActivityClass(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            try {
                // Loads the launch component's class by name; if the class cannot be loaded, the
                // error is logged and null is returned.
                return Class.forName(launch.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                PLog.e(e);
            }
        }
        return null;
    }
}
