/*
 * Closes a resource while discarding any IOException, for cleanup paths where a failed close must
 * not replace an earlier result or exception; ProcessUtil calls it from a finally block.
 */
package com.google.android.gms.common.util;

import java.io.Closeable;
import java.io.IOException;

import javax.annotation.Nullable;

@Deprecated
public final class IoUtil {
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; runtime exceptions from close still
                // propagate. Null is ignored.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
