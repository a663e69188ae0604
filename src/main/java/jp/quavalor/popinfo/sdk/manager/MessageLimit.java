/*
 * Static getters and setters over PopinfoPreferences keys; this class caches nothing, so every
 * getter reads the stored value again.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;

/**
 * Limits and switches kept as preferences: messages kept per category, the location interval in
 * minutes (stored as text, as PopinfoPreferences reads it) and event tracking.
 */
public final class MessageLimit {

    private MessageLimit() {
    }

    public static int getLimit(Context context) {
        // Falls back to a string resource when nothing is stored; if the resulting text is not a
        // whole number, such as abc or 12.5, the limit becomes 1000.
        String limit = PopinfoPreferences.getString(context, "popinfo_messages_num",
                PopinfoUtils.getStringResource(context, "popinfo_messages_num_default"));
        try {
            return Integer.parseInt(limit);
        } catch (NumberFormatException e) {
            return 1000;
        }
    }

    public static void setMessagesNum(Context context, int num) {
        // Stored as text so that getLimit's parse reads it back; negative numbers are stored as
        // given.
        PopinfoPreferences.putString(context, "popinfo_messages_num", String.valueOf(num));
    }

    public static void setLocationInterval(Context context, int minutes) {
        PopinfoPreferences.putString(context, "popinfo_location_interval", String.valueOf(minutes));
    }

    public static boolean isEventTrackingEnabled(Context context) {
        // Tracking stays on until something stores false.
        return PopinfoPreferences.getBooleanOrDefault(context, "popinfo_event_tracking_enabled", true);
    }

    public static void setEventTrackingEnabled(Context context, boolean enabled) {
        PopinfoPreferences.putBoolean(context, "popinfo_event_tracking_enabled", enabled);
    }
}
