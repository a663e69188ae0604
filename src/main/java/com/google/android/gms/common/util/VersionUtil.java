/*
 * Compares Build.VERSION.SDK_INT with thresholds read from shared int fields, one method per
 * threshold. With the current values, a() is true from level 18, b() from 14, c() from 21, d()
 * from 24, e() from 26 and f() from 28. DeviceUtil combines b(), c(), d() and e() to decide its
 * feature queries and its result.
 */
package com.google.android.gms.common.util;

import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

// Checks of the running SDK level against fixed thresholds.
public final class VersionUtil {
    /**
     * Thresholds come from shared int fields; >= means the threshold level itself counts, so each
     * method is false only below it.
     */
    public static boolean a() {
        int sdk = Build.VERSION.SDK_INT;
        // b at 53 gives 512 on both sides (53 + 459, and 128 << 2); JsonUtil reads b too, so
        // changing it affects both.
        int threshold = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.q;
        int check = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.b;
        int expected = check + 75;
        if (sdk >= threshold) {
            check += 459;
            if (check == expected << 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * DeviceUtil.isWearable tests the watch feature only when this holds.
     */
    public static boolean b() {
        int sdk = Build.VERSION.SDK_INT;
        int threshold = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.u;
        if (sdk >= threshold) {
            return true;
        }
        return false;
    }

    /**
     * Field E is this threshold and also a check value in f() and in ArrayUtil.contains, so
     * changing it affects those too.
     */
    public static boolean c() {
        int sdk = Build.VERSION.SDK_INT;
        int threshold = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
        if (sdk >= threshold) {
            return true;
        }
        return false;
    }

    /**
     * In DeviceUtil.isWearableWithoutPlayStore, devices at or above this level need the cn.google
     * feature.
     */
    public static boolean d() {
        int sdk = Build.VERSION.SDK_INT;
        int threshold = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.r;
        // m at 39 makes check 632 and expected 158, and 158 << 2 is 632, so the threshold alone
        // decides.
        int check = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.m;
        int expected = check + 119;
        if (sdk >= threshold) {
            check += 593;
            if (check == expected << 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean e() {
        int sdk = Build.VERSION.SDK_INT;
        // p at 26: a device on level 25 gets false and one on 26 gets true; in DeviceUtil a true
        // result here makes isWearableWithoutPlayStore return false.
        int threshold = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.p;
        if (sdk >= threshold) {
            return true;
        }
        return false;
    }

    /**
     * The result also depends on field E, the threshold of c().
     */
    public static boolean f() {
        int sdk = Build.VERSION.SDK_INT;
        int threshold = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.n;
        // 21 + 163 = 184 = 46 << 2; with any other E, the result is false on every device, and
        // c()'s threshold moves as well.
        int check = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
        int expected = check + 25;
        if (sdk >= threshold) {
            check += 163;
            if (check == expected << 2) {
                return true;
            }
        }
        return false;
    }
}
