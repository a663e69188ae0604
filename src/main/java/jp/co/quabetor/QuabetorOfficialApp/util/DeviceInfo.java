/*
 * Static readers of device facts: the Android ID, the OS release, a user agent, and whether the
 * active network offers internet. The user agent is the web view's default plus this package and
 * its version.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The device's Android ID. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** OS name and version, e.g. "Android 15". */
    public static String getOsInfo(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** The web view's own user agent followed by this app's name and version. */
    public static String getUserAgent(Context context) {
        String version;
        try {
            // If the package info cannot be read, the version becomes empty, and the user agent
            // then ends in the package name and "/".
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        return WebSettings.getDefaultUserAgent(context) + " " + context.getPackageName() + "/" + version;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        if (manager == null || manager.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // NET_CAPABILITY_INTERNET means the network claims internet access, not that a connection
        // has been checked to work.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
