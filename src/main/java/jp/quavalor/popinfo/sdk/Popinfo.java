/*
 * A static facade over the SDK. start does one-time registration on the Application under the
 * class lock, then runs the start-up sync on every call. The other methods forward the ID lookup,
 * the push token and incoming FCM messages to their managers.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.fcm.FcmMessageHandler;
import jp.quavalor.popinfo.sdk.manager.DailySync;
import jp.quavalor.popinfo.sdk.manager.PopinfoBroadcastManager;

/**
 * The SDK's entry points for the app.
 */
public final class Popinfo {
    public static final int VERSION = 900;

    /**
     * Guarded by the class lock in start, and set only after both registrations have run.
     */
    private static boolean registered;

    private Popinfo() {
    }

    /**
     * Starts the SDK: the first call registers the activity tracker and the broadcast receiver on
     * the application, then every call runs the start-up sync (ID, status, opt-in).
     */
    public static void start(Context context) {
        synchronized (Popinfo.class) {
            Context app = context.getApplicationContext();
            // If the application context is not an Application, registration is skipped and
            // registered stays false, so a later call can still register.
            if (!registered && app instanceof Application) {
                DailySync.initialize((Application) app);
                PopinfoBroadcastManager.registerBroadcastReceiver((Application) app);
                registered = true;
            }
        }
        // This runs outside the lock, so concurrent calls to start each run the sync.
        DailySync.start(context, false);
    }

    /**
     * @return the popinfo ID, or null until the server has given one
     */
    public static String getPopinfoId(Context context) {
        return PopinfoPreferences.getId(context);
    }

    public static void setToken(Context context, String token) {
        DailySync.setPushToken(context, token);
    }

    public static void fcmMessageHandler(Context context, RemoteMessage message) {
        FcmMessageHandler.handleMessage(context, message);
    }

    public static String getVersionName() {
        // Gives the string "900", built from VERSION.
        return String.valueOf(VERSION);
    }
}
