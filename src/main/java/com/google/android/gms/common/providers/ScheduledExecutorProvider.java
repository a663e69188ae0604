/*
 * Holds one lazily created executor factory that all callers share; getInstance is synchronized,
 * so concurrent first calls still create only one default factory.
 */
package com.google.android.gms.common.providers;

import java.util.concurrent.ScheduledExecutorService;

public final class ScheduledExecutorProvider {

    private static ScheduledExecutorFactory factory;

    // Lazily creates the shared supplier.
    public static synchronized ScheduledExecutorFactory getInstance() {
        if (factory == null) {
            factory = new DefaultScheduledExecutorFactory();
        }
        return factory;
    }

    public interface ScheduledExecutorFactory {
        ScheduledExecutorService newSingleThreadScheduledExecutor();
    }
}
