/*
 * Queues work onto a JobIntentService and hands each received Intent to PopinfoIntentDispatcher.
 * enqueueWorkStart picks the job ID from a string resource. onHandleWork, run later on the
 * service's background thread, logs the Intent and then dispatches it.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.manager.PopinfoIntentDispatcher;

/**
 * JobService実装
 */
public final class PopinfoJobService extends JobIntentService {

    public static void enqueueWorkStart(Context context, Intent intent) {
        // The fallback 9000 stays when the resource text does not parse as an integer; e.g. "abc"
        // logs the message below and queues with 9000.
        int jobId = 9000;
        try {
            jobId = Integer.valueOf(PopinfoUtils.getStringResource(context, "popinfo_job_id"));
        } catch (NumberFormatException e) {
            PLog.d("[PopinfoJobService] JobID value is invalied. Using Default JobID 9000.");
        }
        PLog.d("[PopinfoJobService] enqueueWork JobID: " + jobId);
        // JobIntentService expects one job ID per service class, so this ID must not clash with
        // other jobs in the app.
        enqueueWork(context, PopinfoJobService.class, jobId, intent);
    }

    @Override
    public final void onHandleWork(@NonNull Intent intent) {
        PLog.d("[PopinfoJobService] onHandleWork()");
        PLog.i("[PopinfoJobService] Intent: " + intent.getAction());
        // Each extra's key and value is logged at verbose level only when PLog.isDebugSdk allows
        // it.
        if (PLog.isDebugSdk(this)) {
            if (intent.getExtras() != null)
                for (String key : intent.getExtras().keySet())
                    PLog.v(key + ": " + intent.getExtras().get(key));
        }
        // IntentDispatcherにIntentを送る
        PopinfoIntentDispatcher.dispatch(this, PopinfoJobService.class, intent);
    }
}
