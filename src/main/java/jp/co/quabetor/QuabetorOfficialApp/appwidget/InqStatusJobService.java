/*
 * Keeps one periodic JobScheduler job that refreshes the widget status. schedule reads the
 * interval in minutes from AppPreferences and either cancels the job or schedules it under the
 * fixed JOB_ID, with any network required. Each run calls WidgetRefresher.fetchStatus and reports
 * through jobFinished, asking for a retry only on failure.
 */
package jp.co.quabetor.QuabetorOfficialApp.appwidget;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;

/**
 * Refreshes the widget's status at the set interval (minutes) while a slip is tracked.
 */
public class InqStatusJobService extends JobService {
    private static final int JOB_ID = 0x1a9;

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int interval = AppPreferences.getInqStatusAppWidgetIntervalMinutes(context);
        // A zero or negative interval, or no tracked slip, cancels any pending job.
        if (interval <= 0 || !WidgetRefresher.hasTrackedSlip(context)) {
            scheduler.cancel(JOB_ID);
            return;
        }
        // Scheduling with the same id replaces the earlier job. Example: 15 minutes gives 15 * 60
        // * 1000 = 900000 ms, and the long factors keep large intervals from overflowing int.
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, InqStatusJobService.class))
                .setPeriodic(interval * 60L * 1000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // fetchStatus's return tells the system whether work is still running; jobFinished ends
        // the job once a callback fires.
        return WidgetRefresher.fetchStatus(getApplicationContext(), new WidgetRefresher.StatusCallback() {
            @Override
            public void onSuccess() {
                jobFinished(params, false);
            }

            @Override
            public void onFailure() {
                jobFinished(params, true);
            }
        });
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule a stopped job.
        return true;
    }
}
