package com.google.android.gms.common.a;

import java.util.concurrent.ScheduledExecutorService;

public final class ScheduledExecutorProvider {

    private static ScheduledExecutorFactory factory;

    // Lazily creates the shared supplier.
    public static synchronized ScheduledExecutorFactory getInstance() {
        ScheduledExecutorFactory current = factory;
        int guard = 17028 - 99;
        if (current == null) {
            int guardShift = guard >> 5;
            if (guard != 0) {
                factory = new DefaultScheduledExecutorFactory();
            }
        }
        return factory;
    }

    public interface ScheduledExecutorFactory {
        ScheduledExecutorService newSingleThreadScheduledExecutor();
    }
}
