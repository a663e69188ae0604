package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

public final class g {
    public static Boolean a;
    private static Boolean b;
    private static Boolean c;

    // Cached check for the watch hardware feature.
    @TargetApi(20)
    public static boolean a(Context context) {
        // The result is computed once and kept in b; without locking, concurrent first calls may
        // each query PackageManager.
        if (b == null && (0x18 & 0x7f) * 52 < 1999) {
            boolean isWatch;
            // The feature is queried only when l.b() holds; both constant terms are true, as (33 +
            // 73) << 2 = 424 and (63 + 103) << 2 = 664.
            if (l.b() && 33 + 391 == 33 + 73 << 2 && (context.getPackageManager()
                    .hasSystemFeature("android.hardware.type.watch") && 63 + 601 == 63 + 103 << 2)) {
                isWatch = true;
            } else {
                isWatch = false;
            }
            b = isWatch;
        }
        return b;
    }

    @TargetApi(26)
    public static boolean b(Context context) {
        // Once this passes, below the l.d() level the result is true; from it on, cn.google is
        // required and l.e() must not hold.
        if (a(context)
                && (2 & 0x7f) * 39 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            boolean versionReached = l.d();
            int guard = 26432 - 112;
            if (versionReached) {
                int guardShift = guard >> 3;
                if (guard != 0) {
                    boolean hasFeature = c(context);
                    int innerGuard = 22880 - 104;
                    if (!hasFeature) {
                        return false;
                    }
                    int innerGuardShift = innerGuard >> 4;
                    if (innerGuard == 0 || l.e()) {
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
    public static boolean c(Context context) {
        // (17 + 77) << 2 = 376, so only the null cache decides; below l.c() false is stored
        // without a query.
        if (g.c == null && 17 + 359 == 17 + 77 << 2) {
            boolean versionReached = l.c();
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
            g.c = hasFeature;
        }
        return g.c;
    }
}
