/*
 * Reads and writes the user's SDK flags in PopinfoPreferences, using two write paths. Local flags
 * go through setLocal, which stores the value and reports success at once. Push and location go
 * through setReported, which fails with "not_registered" until PopinfoUserManager reports an ID.
 * Otherwise setReported stores the value and calls report, which reschedules every alarm and
 * starts the service with the send-user-status action. The location mode skips the ID check and
 * goes straight to report. A listener may be null everywhere, and success always receives the
 * preference key.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;

import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.manager.AlarmScheduler;
import jp.quavalor.popinfo.sdk.manager.PopinfoUserManager;

/**
 * The user's SDK settings. Push and location are reported to the server, so they need a popinfo
 * ID; the others are local.
 */
public final class PopinfoSettingUtils {

    /**
     * success receives the preference key that was written; failure receives a code and a message
     * read from a string resource.
     */
    public interface siSetSettingsListener {
        void success(String cmd);

        void failure(String errorCode, String errorMsg);
    }

    private PopinfoSettingUtils() {
    }

    public static boolean isPushEnabled(Context context) {
        return PopinfoPreferences.isEnabled(context);
    }

    public static void setPushEnabled(Context context, boolean enabled, siSetSettingsListener listener) {
        setReported(context, "popinfo_enabled", enabled, listener);
    }

    public static boolean isLocationEnabled(Context context) {
        return PopinfoPreferences.isLocationEnabled(context);
    }

    public static void setLocationEnabled(Context context, boolean enabled, siSetSettingsListener listener) {
        setReported(context, "popinfo_location_enabled", enabled, listener);
    }

    public static boolean isPopupEnabled(Context context) {
        return PopinfoPreferences.getFlag(context, "popinfo_popup_enabled");
    }

    public static void setPopupEnabled(Context context, boolean enabled, siSetSettingsListener listener) {
        setLocal(context, "popinfo_popup_enabled", enabled, listener);
    }

    public static boolean isShowOnLockScreenEnabled(Context context) {
        return PopinfoPreferences.getFlag(context, "popinfo_show_on_lockscreen_enabled");
    }

    public static void setShowOnLockScreenEnabled(Context context, boolean enabled, siSetSettingsListener listener) {
        setLocal(context, "popinfo_show_on_lockscreen_enabled", enabled, listener);
    }

    public static boolean isSoundEnabled(Context context) {
        return PopinfoPreferences.getFlag(context, "popinfo_sound_enabled");
    }

    public static void setSoundEnabled(Context context, boolean enabled, siSetSettingsListener listener) {
        setLocal(context, "popinfo_sound_enabled", enabled, listener);
    }

    public static boolean isVibrationEnabled(Context context) {
        return PopinfoPreferences.getFlag(context, "popinfo_vibration_enabled");
    }

    public static void setVibrationEnabled(Context context, boolean enabled, siSetSettingsListener listener) {
        setLocal(context, "popinfo_vibration_enabled", enabled, listener);
    }

    public static boolean isHeadsUpPersistenceEnabled(Context context) {
        return PopinfoPreferences.getFlag(context, "popinfo_headsup_persistence_enabled");
    }

    public static void setHeadsUpPersistenceEnabled(Context context, boolean enabled, siSetSettingsListener listener) {
        setLocal(context, "popinfo_headsup_persistence_enabled", enabled, listener);
    }

    /**
     * "all", or the allowed sources between bars, e.g. "|fused|wifi|".
     */
    public static String getLocationMode(Context context) {
        String mode = PopinfoPreferences.getString(context, "popinfo_location_mode", "all");
        // The null check covers a stored null as well as a missing key, so callers always get a
        // non-null string, with "all" as the default.
        return mode != null ? mode : "all";
    }

    public static void setLocationSource(Context context, String mode, siSetSettingsListener listener) {
        // Unlike setReported, no ID check comes first, so the mode is stored and reported even
        // before registration.
        PopinfoPreferences.putString(context, "popinfo_location_mode", mode);
        report(context, "popinfo_location_mode", listener);
    }

    private static void setLocal(Context context, String key, boolean enabled, siSetSettingsListener listener) {
        // No server call follows a local flag, so success is reported straight after the write.
        PopinfoPreferences.putBoolean(context, key, enabled);
        if (listener != null) {
            listener.success(key);
        }
    }

    private static void setReported(Context context, String key, boolean enabled, siSetSettingsListener listener) {
        // Without an ID the new value is not even stored, so the old setting stays in place.
        if (!PopinfoUserManager.hasPopinfoId(context)) {
            if (listener != null) {
                listener.failure("not_registered", PopinfoUtils.getStringResource(context, "popinfo_not_registered"));
            }
            return;
        }
        PopinfoPreferences.putBoolean(context, key, enabled);
        report(context, key, listener);
    }

    /** Sends the changed setting to the server and tells the listener. */
    private static void report(Context context, String key, siSetSettingsListener listener) {
        // Every alarm is rescheduled on each reported change, not only the ones tied to this key.
        AlarmScheduler.scheduleAllAlarms(context);
        // The server update runs in the service. The success call below means the request was
        // handed off, not that the server accepted it.
        PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS");
        if (listener != null) {
            listener.success(key);
        }
    }
}
