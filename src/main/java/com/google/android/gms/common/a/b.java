package com.google.android.gms.common.a;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

// The default supplier of scheduled executors.
public class b implements a_2.a_3 {

    public ScheduledExecutorService a() {
        return Executors.newSingleThreadScheduledExecutor();
    }
}
