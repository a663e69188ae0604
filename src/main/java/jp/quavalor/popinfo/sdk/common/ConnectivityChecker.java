/*
 * Answers, from the package manager's system-feature list, whether the hardware offers location,
 * Wi-Fi and Bluetooth LE; nothing here checks whether a feature is turned on or permitted.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Which location sources the device has.
 */
public final class ConnectivityChecker {

    private ConnectivityChecker() {
    }

    public static boolean isLocationSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public static boolean isWifiSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    public static boolean isBluetoothSupported(Context context) {
        // Hardware with only classic Bluetooth reports false here, because only the LE feature is
        // asked for.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
