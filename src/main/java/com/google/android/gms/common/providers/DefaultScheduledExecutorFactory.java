/*
 * Supplies a new single-thread scheduled executor on every call; each returned executor owns its
 * own thread, so the caller must shut it down.
 */
package com.google.android.gms.common.providers;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

// The default supplier of scheduled executors.
public class DefaultScheduledExecutorFactory
        implements ScheduledExecutorProvider.ScheduledExecutorFactory {

    public ScheduledExecutorService newSingleThreadScheduledExecutor() {
        return Executors.newSingleThreadScheduledExecutor();
    }
}
