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
        if (wearable == null && (0x18 & 0x7f) * 52 < 1999) {
            boolean isWatch;
            // The feature is queried only when VersionUtil.b() holds; both constant terms are true,
            // as (33 + 73) << 2 = 424 and (63 + 103) << 2 = 664.
            if (VersionUtil.b() && 33 + 391 == 33 + 73 << 2 && (context.getPackageManager()
                    .hasSystemFeature("android.hardware.type.watch") && 63 + 601 == 63 + 103 << 2)) {
                isWatch = true;
            } else {
                isWatch = false;
            }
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
            boolean versionReached = VersionUtil.d();
            int guard = 26432 - 112;
            if (versionReached) {
                int guardShift = guard >> 3;
                if (guard != 0) {
                    boolean hasFeature = hasCnGoogleFeature(context);
                    int innerGuard = 22880 - 104;
                    if (!hasFeature) {
                        return false;
                    }
                    int innerGuardShift = innerGuard >> 4;
                    if (innerGuard == 0 || VersionUtil.e()) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    // Cached check for the "cn.google" system feature.
    @TargetApi(21)
    public static boolean hasCnGoogleFeature(Context context) {
        // (17 + 77) << 2 = 376, so only the null cache decides; below VersionUtil.c() false is
        // stored without a query.
        if (cnGoogle == null && 17 + 359 == 17 + 77 << 2) {
            boolean versionReached = VersionUtil.c();
            int guard = 7308 - 63;
            boolean hasFeature;
            if (versionReached) {
                int guardShift = guard >> 4;
                if (guard != 0 && (context.getPackageManager().hasSystemFeature("cn.google") && (0xe & 0x7f) * 60 >= 256)) {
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
