/*
 * Answers two cached device-feature questions through PackageManager.hasSystemFeature, and
 * combines them with VersionUtil's SDK checks into a third answer. Results live in static Boolean
 * fields where null means not yet computed. Each query therefore runs once per process, and a
 * later Context has no effect on the answer.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

public final class DeviceUtil {
    public static Boolean a;
    private static Boolean wearable;
    private static Boolean cnGoogle;

    // Cached check for the watch hardware feature.
    @TargetApi(20)
    public static boolean isWearable(Context context) {
        // The result is computed once and kept in wearable; without locking, concurrent first calls
        // may each query PackageManager.
        if (wearable == null) {
            boolean isWatch;
            // The feature is queried only when VersionUtil.b() holds.
            if (VersionUtil.b() && context.getPackageManager()
                    .hasSystemFeature("android.hardware.type.watch")) {
                isWatch = true;
            } else {
                isWatch = false;
            }
            // The result is stored even when it is false, so a non-watch device is not queried
            // again; the first Context passed decides for the whole process.
            wearable = isWatch;
        }
        return wearable;
    }

    @TargetApi(26)
    public static boolean isWearableWithoutPlayStore(Context context) {
        // Once this passes, below the VersionUtil.d() level the result is true; from it on, cn.google
        // is required and VersionUtil.e() must not hold.
        if (isWearable(context)
                && (2 & 0x7f) * 39 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            if (VersionUtil.d()) {
                if (!hasCnGoogleFeature(context)) {
                    return false;
                }
                if (VersionUtil.e()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // Cached check for the "cn.google" system feature.
    @TargetApi(21)
    public static boolean hasCnGoogleFeature(Context context) {
        // Only the null cache decides; below VersionUtil.c() false is stored without a query.
        if (cnGoogle == null) {
            boolean hasFeature;
            if (VersionUtil.c()) {
                if (context.getPackageManager().hasSystemFeature("cn.google")) {
                    hasFeature = true;
                } else {
                    hasFeature = false;
                }
            } else {
                hasFeature = false;
            }
            cnGoogle = hasFeature;
        }
        return cnGoogle;
    }
}
