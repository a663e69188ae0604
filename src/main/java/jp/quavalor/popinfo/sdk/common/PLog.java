/*
 * Wraps android.util.Log under the "popinfo" tag, and the nested classes log debug, GPS and beacon
 * lines under suffixed tags such as "popinfo.gps". The debug switches read boolean application
 * meta-data through PopInfoSettings. Toasts are not shown directly: each becomes a TOAST intent
 * handed to the SDK service. Only toast checks the debug switch first.
 */
package jp.quavalor.popinfo.sdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The SDK's log. Debug switches are application meta-data: POPINFO_DEBUG_SDK (toasts and extra
 * dumps), POPINFO_DEBUG_OUT (log output to storage), POPINFO_DEBUG_EVENT_ACTION (condition toasts).
 */
public final class PLog {
    private static final String TAG = "popinfo";

    private PLog() {
    }

    public static void d(String message) {
        // String.valueOf makes a null message log as the text "null" instead of passing null to
        // Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        // The throwable's toString becomes the message line, and Log appends its stack trace.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static boolean isDebugSdk(Context context) {
        return PopInfoSettings.getBooleanMeta(context, "POPINFO_DEBUG_SDK");
    }

    public static boolean isDebugOut(Context context) {
        return PopInfoSettings.getBooleanMeta(context, "POPINFO_DEBUG_OUT");
    }

    public static boolean isDebugEventAction(Context context) {
        return PopInfoSettings.getBooleanMeta(context, "POPINFO_DEBUG_EVENT_ACTION");
    }

    public static void requestWritePermission(Activity activity) {
        // Asks only when the permission is not yet granted; the request code is 0, so a
        // permission-result callback sees 0 for this request.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    // Shown by the service's TOAST action, so it works from background threads too.
    public static void toast(Context context, String message) {
        if (isDebugSdk(context)) {
            showToast(context, message);
        }
    }

    /**
     * Unlike toast, this checks no switch, so the caller decides, for example with
     * isDebugEventAction.
     */
    public static void eventActionToast(Context context, String message) {
        showToast(context, message);
    }

    private static void showToast(Context context, String message) {
        Intent intent = new Intent("jp.quavalor.popinfo.sdk.intent.TOAST");
        intent.putExtra("message", message);
        PopinfoUtils.startPopinfoService(context, intent);
    }

    public static final class Debug {
        public static void log(String message) {
            Log.d(TAG + ".debug", String.valueOf(message));
        }
    }

    public static final class GpsLog {
        public static void log(String message) {
            Log.d(TAG + ".gps", String.valueOf(message));
        }
    }

    public static final class BeaconLog {
        public static void log(String message) {
            Log.d(TAG + ".beacon", String.valueOf(message));
        }
    }
}
