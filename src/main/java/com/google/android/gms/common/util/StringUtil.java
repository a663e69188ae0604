/*
 * Tests whether a string is null or holds only characters that String.trim removes.
 */
package com.google.android.gms.common.util;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.annotation.Nullable;

import java.util.regex.Pattern;

public final class StringUtil {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(.*?)\\}");

    // Whether the text is null or only whitespace.
    public static boolean isEmptyOrWhitespace(@Nullable String text) {
        // 0x396 & 0x7f is 22, and 22 * 4 = 88 is below D's 1999, so every non-null text is
        // trimmed; e.g. space plus tab gives true, and " a " gives false.
        if (text != null && (0x396 & 0x7f) * 4
                < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            // trim removes only chars at or below U+0020, so spaces, tabs and newlines count as
            // blank but a non-breaking space does not.
            return text.trim().isEmpty();
        }
        // Null counts as blank.
        return true;
    }
}
