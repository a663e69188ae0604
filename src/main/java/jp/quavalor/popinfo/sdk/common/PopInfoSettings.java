/*
 * Reads the SDK's feature switches from the app manifest's application meta-data, and every
 * accessor goes through one lazily loaded static Bundle. Most methods are a single lookup, each
 * with its own default. The location-source checks give the comma-separated
 * POPINFO_LOCATION_SOURCES list priority over older per-feature flags. They also write each parsed
 * answer back into the shared Bundle, so later calls skip the parse.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public final class PopInfoSettings {
    /**
     * Filled on the first call and reused after that; it also holds the per-source answers that
     * isLocationSourceEnabled caches.
     */
    private static Bundle cachedMetaData;

    // Loads the application's manifest meta-data once; falls back to an empty bundle
    static Bundle getMetaData(Context context) {
        try {
            if (cachedMetaData == null) {
                Bundle metaData = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData == null) {
                    metaData = new Bundle();
                }
                cachedMetaData = metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup still caches an empty Bundle, so later calls do not retry
            // and every accessor returns its default.
            cachedMetaData = new Bundle();
        }
        return cachedMetaData;
    }

    public static boolean getBooleanMeta(Context context, String key) {
        // With no default given, Bundle.getBoolean returns false when the key is absent.
        return getMetaData(context).getBoolean(key);
    }

    public static String getStringMeta(Context context, String key) {
        // Returns null when the key is absent.
        return getMetaData(context).getString(key);
    }

    public static boolean isSkipInitBackgroundLocation(Context context) {
        return getMetaData(context).getBoolean("POPINFO_SKIP_INIT_BACKGROUND_LOCATION",
                false);
    }

    public static boolean isSkipInitAgreement(Context context) {
        // Unlike the other skip switches, agreement skipping defaults to true when the key is
        // unset.
        return getMetaData(context).getBoolean("POPINFO_SKIP_INIT_AGREEMENT", true);
    }

    // Checks the comma-separated location source list and caches the result per source
    private static boolean isLocationSourceEnabled(Context context, String source) {
        Bundle metaData = getMetaData(context);
        // For example, source "GPS" gives POPINFO_LOCATION_SOURCES_GPS. A value under that key
        // wins, whether the manifest set it or an earlier call cached it.
        String key = "POPINFO_LOCATION_SOURCES_".concat(String.valueOf(source));
        if (metaData.containsKey(key)) {
            return metaData.getBoolean(key);
        }
        String sourceList = metaData.getString("POPINFO_LOCATION_SOURCES");
        if (sourceList != null) {
            // Matching is exact and case-sensitive, with no trimming. For example, "GPS, Wi-Fi"
            // enables GPS but not Wi-Fi, because the second item is " Wi-Fi".
            String[] split = TextUtils.split(sourceList, ",");
            int length = split.length;
            for (int i = 0; i < length; i++) {
                if (split[i].equals(source)) {
                    metaData.putBoolean(key, true);
                    return true;
                }
            }
        }
        // A missing list also caches false, so the list is never read again for this source.
        metaData.putBoolean(key, false);
        return false;
    }

    public static boolean isSkipPushAgreement(final Context context) {
        return getMetaData(context).getBoolean("POPINFO_SKIP_PUSH_AGREEMENT", false);
    }

    public static boolean usesAnalytics(Context context) {
        return getBooleanMeta(context, "POPINFO_USES_ANALYTICS");
    }

    public static boolean usesIBeacon(Context context) {
        return isIBeaconLocationSource(context);
    }

    public static boolean usesEventTracking(final Context context) {
        return getMetaData(context).getBoolean("POPINFO_USES_EVENT_TRACKING", true);
    }

    public static boolean usesGpsLocation(Context context) {
        Bundle metaData = getMetaData(context);
        // When the list exists it alone decides; the legacy POPINFO_USES_LOCATION flag is read
        // only when there is no list.
        if (metaData.containsKey("POPINFO_LOCATION_SOURCES")) {
            return isLocationSourceEnabled(context, "GPS");
        }
        if (metaData.containsKey("POPINFO_USES_LOCATION")) {
            return metaData.getBoolean("POPINFO_USES_LOCATION");
        }
        return false;
    }

    public static boolean isIBeaconLocationSource(Context context) {
        // iBeacon has no legacy flag, so only the source list can enable it.
        return isLocationSourceEnabled(context, "iBeacon");
    }

    public static boolean usesLocationSource(Context context) {
        // Checks GPS, then Wi-Fi, then iBeacon, and stops at the first one that is enabled.
        if (!usesGpsLocation(context) && !usesWifi(context) && !usesIBeacon(context)) {
            return false;
        }
        return true;
    }

    public static boolean usesPopup(Context context) {
        Bundle metaData = getMetaData(context);
        String key;
        boolean defaultValue;
        // Android Q and later use a separate key with the opposite default, so popups stay off
        // unless the app opts in.
        if (PopinfoUtils.isQOrLater()) {
            key = "POPINFO_USES_POPUP_ANDROID_Q_OR_HIGHER";
            defaultValue = false;
        } else {
            key = "POPINFO_USES_POPUP";
            defaultValue = true;
        }
        return metaData.getBoolean(key, defaultValue);
    }

    public static boolean usesPush(Context context) {
        return getMetaData(context).getBoolean("POPINFO_USES_PUSH", true);
    }

    public static boolean usesPushOnly(Context context) {
        return getMetaData(context).getBoolean("POPINFO_USES_PUSH_ONLY", false);
    }

    public static boolean showsOnLockscreen(Context context) {
        return getBooleanMeta(context, "POPINFO_SHOW_ON_LOCKSCREEN");
    }

    public static boolean usesWifi(Context context) {
        Bundle metaData = getMetaData(context);
        if (metaData.containsKey("POPINFO_LOCATION_SOURCES")) {
            return isLocationSourceEnabled(context, "Wi-Fi");
        }
        // With no source list, this falls back to the legacy flag, which is false when absent.
        return metaData.getBoolean("POPINFO_USES_WIFI");
    }

    public static boolean isMessageEnabledByDefault(Context context) {
        return getBooleanMeta(context, "POPINFO_MESSAGE_ENABLED_BY_DEFAULT");
    }

    public static boolean isAgreementEnabled(Context context) {
        return getMetaData(context).getBoolean("POPINFO_USES_AGREEMENT", true);
    }
}
