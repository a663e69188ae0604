package com.google.android.gms.common.a;

import java.util.concurrent.ScheduledExecutorService;

public final class a_2 {

    private static a_3 a;

    // Lazily creates the shared supplier.
    public static synchronized a_3 a() {
        a_3 current = a;
        int guard = 17028 - 99;
        if (current == null) {
            int guardShift = guard >> 5;
            if (guard != 0) {
                a = new b();
            }
        }
        return a;
    }

    public interface a_3 {
        ScheduledExecutorService a();
    }
}
