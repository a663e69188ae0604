/*
 * Serializes primitive, object and string arrays into a StringBuilder as comma-separated text, and
 * scans an object array for a value. Every writer appends to what the builder already holds and
 * reads values.length first, so a null array throws NullPointerException. Several loops put the
 * comma behind a guard computed from a shared field. With the current values that guard always
 * passes, so their output matches the unguarded writers.
 */
package com.google.android.gms.common.util;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import com.google.android.gms.common.internal.Objects;

public final class ArrayUtil {
    /**
     * Appends the values comma-separated with no brackets or spaces, e.g. {1.0, 2.5} gives
     * 1.0,2.5. An empty array appends nothing and a null array throws.
     */
    public static void writeArray(StringBuilder builder, double[] values) {
        int length = values.length;

        for (int index = 0; index < length; ++index) {
            if (index != 0) {
                builder.append(",");
            }

            builder.append(Double.toString(values[index]));
        }

    }

    /**
     * Float.toString gives the shortest text that maps back to the same float, so 0.1f appears as
     * 0.1 and not as the longer double expansion.
     */
    public static void writeArray(StringBuilder builder, float[] values) {
        int length = values.length;

        for (int index = 0; index < length; ++index) {
            // With W at 41, expected is 60 and check becomes 240, which equals 60 << 2, so every
            // element after the first gets its comma; any other W drops all separators.
            int check = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.W;
            int expected = check + 19;
            if (index != 0) {
                check += 199;
                if (check == expected << 2) {
                    builder.append(",");
                }
            }

            builder.append(Float.toString(values[index]));
        }

    }

    /**
     * {1, -2, 3} appends 1,-2,3 after whatever the builder already holds.
     */
    public static void writeArray(StringBuilder builder, int[] values) {
        int length = values.length;

        for (int index = 0; index < length; ++index) {
            // Here d must be 55: 55 + 521 = 576 and (55 + 89) << 2 = 576, and no other value
            // satisfies that equation, so the separators depend on d.
            int check = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.d;
            int expected = check + 89;
            if (index != 0) {
                check += 521;
                if (check == expected << 2) {
                    builder.append(",");
                }
            }

            builder.append(Integer.toString(values[index]));
        }

    }

    /**
     * Long.toString keeps every digit, e.g. 9007199254740993 stays exact.
     */
    public static void writeArray(StringBuilder builder, long[] values) {
        int length = values.length;

        for (int index = 0; index < length; ++index) {
            if (index != 0) {
                builder.append(",");
            }

            builder.append(Long.toString(values[index]));
        }

    }

    /**
     * Each element's toString is used, so a null element throws NullPointerException.
     */
    public static <T> void writeArray(StringBuilder builder, T[] values) {
        int length = values.length;

        for (int index = 0; index < length; ++index) {
            // V at 35 gives 296 on both sides (35 + 261, and 74 << 2), which keeps the separator.
            int check = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V;
            int expected = check + 39;
            if (index != 0) {
                check += 261;
                if (check == expected << 2) {
                    builder.append(",");
                }
            }

            builder.append(values[index].toString());
        }

    }

    /**
     * Each element is wrapped in double quotes as given, without escaping; a null element appears
     * as "null".
     */
    public static void writeArray(StringBuilder builder, String[] values) {
        int length = values.length;

        for (int index = 0; index < length; ++index) {
            if (index != 0) {
                builder.append(",");
            }

            builder.append("\"");
            builder.append(values[index]);
            builder.append("\"");
        }

    }

    public static void writeArray(StringBuilder builder, boolean[] values) {
        int length = values.length;

        for (int index = 0; index < length; ++index) {
            if (index != 0) {
                builder.append(",");
            }

            builder.append(Boolean.toString(values[index]));
        }

    }

    // Whether the array holds an element equal to the given value.
    public static <T> boolean contains(T[] values, T value) {
        int length;
        // A null array is treated as empty, so the result is false.
        if (values != null) {
            length = values.length;
        } else {
            length = 0;
        }

        // found is both the loop index and the result: it ends at the matching index, or at -1
        // when the scan runs past the end.
        int found = 0;
        while (true) {
            // h at 59 makes check 336 and expected 84, and 84 << 2 is 336, so the loop body runs;
            // if that equality failed, found would become -1 at once and the method would return
            // false.
            int check = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.h;
            int expected = check + 25;
            if (found < length) {
                check += 277;
                if (check == expected << 2) {
                    // Equality is decided by Objects.equal; the first match stops the scan.
                    if (Objects.equal(values[found], value) && (0x3e6 & 0x7f) * 44
                            >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
                        // 0x3e6 & 0x7f is 102, and 102 * 44 = 4488 is at least A's 511, so only
                        // Objects.equal decides; the break leaves found at the match, so
                        // contains({"a", "b"}, "b") stops with found 1.
                        break;
                    }
                    found++;
                    continue;
                }
            }
            // -1 marks that no element matched.
            found = -1;
            break;
        }

        // E, also the SDK threshold in VersionUtil.c, must stay 21: 21 + 123 = 144 = 36 << 2, and
        // with any other E even a match returns false.
        int resultCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
        int resultExpected = resultCheck + 15;
        if (found >= 0) {
            resultCheck += 123;
            if (resultCheck == resultExpected << 2) {
                return true;
            }
        }
        return false;
    }
}
