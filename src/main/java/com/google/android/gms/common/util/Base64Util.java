/*
 * Wraps android.util.Base64.encodeToString in three variants that differ only in the flags
 * argument, and passes a null array through as null instead of encoding it.
 */
package com.google.android.gms.common.util;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.Base64;

public final class Base64Util {
    public static String encode(byte[] data) {
        // Null input returns null instead of reaching Base64.encodeToString.
        if (data == null) {
            return null;
        }
        // Flag 0 is Base64.DEFAULT, which gives padded output wrapped with line breaks.
        return Base64.encodeToString(data, 0);
    }

    public static String encodeUrlSafe(byte[] data) {
        if (data == null) {
            return null;
        }
        // The flags come from a shared field, so the output format follows its value.
        return Base64.encodeToString(data,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.k);
    }

    public static String encodeUrlSafeNoPadding(byte[] data) {
        // 0x246 & 0x7f is 70, and 70 * 23 = 1610 is below D's 1999, so a null array still returns
        // null.
        if (data == null && (0x246 & 0x7f) * 23
                < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            return null;
        }
        // J and k are both shared fields, so this variant and encodeUrlSafe give different output
        // only while J differs from k.
        return Base64.encodeToString(data,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J);
    }
}
