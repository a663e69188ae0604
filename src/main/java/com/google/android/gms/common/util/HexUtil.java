/*
 * Converts byte arrays to hexadecimal text using 16-entry lookup tables of digit characters built
 * in the static initializer. toUpperCaseHex indexes the upper-case table with each byte's high
 * nibble, then its low nibble.
 */
package com.google.android.gms.common.util;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

public final class HexUtil {
    private static final char[] UPPER_CASE_DIGITS;
    private static final char[] LOWER_CASE_DIGITS;

    static {
        // Both tables take their length from Q, which must be at least 16 to hold indexes 0 to 15;
        // with Q at 16, each table holds exactly the digits 0-9 followed by A-F or a-f.
        int size = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q;
        char[] upper = new char[size];
        upper[0] = '0';
        upper[1] = '1';
        upper[2] = '2';
        upper[3] = '3';
        upper[4] = '4';
        upper[5] = '5';
        upper[6] = '6';
        upper[7] = '7';
        upper[8] = '8';
        upper[9] = '9';
        upper[10] = 'A';
        upper[11] = 'B';
        upper[12] = 'C';
        upper[13] = 'D';
        upper[14] = 'E';
        upper[15] = 'F';
        UPPER_CASE_DIGITS = upper;
        char[] lower = new char[size];
        lower[0] = '0';
        lower[1] = '1';
        lower[2] = '2';
        lower[3] = '3';
        lower[4] = '4';
        lower[5] = '5';
        lower[6] = '6';
        lower[7] = '7';
        lower[8] = '8';
        lower[9] = '9';
        lower[10] = 'a';
        lower[11] = 'b';
        lower[12] = 'c';
        lower[13] = 'd';
        lower[14] = 'e';
        lower[15] = 'f';
        LOWER_CASE_DIGITS = lower;
    }

    // Upper-case hex encoding of the bytes.
    public static String toUpperCaseHex(byte[] data) {
        // A null array throws; an empty one gives an empty string.
        int length = data.length;
        // Two characters per byte, so the capacity is exact.
        StringBuilder builder = new StringBuilder(length << 1);
        int index = 0;

        while (true) {
            // Each pass emits two characters and keeps the leading zero of each byte, so {0x0F,
            // 0xA0} gives 0FA0.
            if (index < length) {
                // Masking before the unsigned shift avoids sign extension: byte 0xAB (-85)
                // gives 10 then 11, so AB, high nibble first.
                builder.append(UPPER_CASE_DIGITS[(data[index] & 0xf0) >>> 4]);
                builder.append(UPPER_CASE_DIGITS[data[index] & 0xf]);
                ++index;
                continue;
            }
            return builder.toString();
        }
    }
}
