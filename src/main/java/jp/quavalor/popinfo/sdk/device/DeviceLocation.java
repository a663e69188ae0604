/*
 * Combines the app's settings, the user's preference and the location permission into one gate,
 * then checks a provider against the stored location-mode string. updateLocationMode rewrites
 * modes that still name older providers so that the fused check keeps matching.
 */
package jp.quavalor.popinfo.sdk.device;

import android.content.Context;

import jp.quavalor.popinfo.sdk.PopinfoSettingUtils;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;

/**
 * Whether the SDK may use the device's location, and through which sources.
 */
public final class DeviceLocation {

    private DeviceLocation() {
    }

    public static boolean isLocationRequestAllowed(Context context) {
        return PopInfoSettings.usesGpsLocation(context)
                && PopinfoPreferences.isLocationEnabled(context)
                && PopinfoUtils.hasLocationAccess(context);
    }

    /**
     * The user's location mode is "all" or a list such as "|fused|wifi|".
     */
    public static boolean isProviderAllowed(Context context, String provider) {
        String mode = PopinfoSettingUtils.getLocationMode(context);
        // Each provider is wrapped in bars, so a name cannot match inside a longer one; for
        // "|fused|wifi|", "fused" matches and "gps" does not.
        return "all".equals(mode) || mode.contains("|" + provider + "|");
    }

    public static boolean isFusedEnabled(Context context) {
        return isLocationRequestAllowed(context) && isProviderAllowed(context, "fused");
    }

    /**
     * Older versions stored the providers "gps" and "network"; both are now "fused".
     */
    public static void updateLocationMode(Context context) {
        String mode = PopinfoSettingUtils.getLocationMode(context);
        if (mode.contains("|gps|") || mode.contains("|network|")) {
            // Example: "|gps|network|" becomes "|network|", then "|", and then gets "fused|"
            // appended, giving "|fused|"; "|gps|wifi|" becomes "|wifi|fused|".
            String updated = mode.replace("|gps|", "|").replace("|network|", "|");
            if (!updated.contains("|fused|")) {
                updated = updated + "fused|";
            }
            PopinfoSettingUtils.setLocationSource(context, updated, null);
        }
    }
}
