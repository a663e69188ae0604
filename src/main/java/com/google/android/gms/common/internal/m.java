package com.google.android.gms.common.internal;

import java.util.Objects;

public final class m {

    // Null-safe equality.
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
