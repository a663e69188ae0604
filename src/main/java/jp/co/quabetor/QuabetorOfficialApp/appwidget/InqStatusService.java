/*
 * Refreshes the app widgets' status in the background and keeps that refresh recurring.
 * onHandleIntent asks WidgetRefresher.fetchStatus for the status, and either outcome calls
 * setNextAlarm, which arms a one-shot alarm that starts this same service again. The loop
 * continues only while WidgetStore.isTracking is true and the interval preference is positive.
 */
package jp.co.quabetor.QuabetorOfficialApp.appwidget;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;

public class InqStatusService extends IntentService {
    private static final String TAG = InqStatusService.class.getSimpleName();
    /**
     * コンストラクタ.<br>
     */
    public InqStatusService() {
        super(TAG);
    }

    /**
     * コンストラクタ.<br>
     *
     * @param name サービス名
     */
    public InqStatusService(String name) {
        super(name);
    }

    /**
     * サービス起動.<br>
     */
    public static void startService(final Context context) {
        Logger.log(Log.DEBUG, TAG, "startService():start", null);

        context.startService(new Intent(context, InqStatusService.class));

        Logger.log(Log.DEBUG, TAG, "startService():end", null);
    }

    /**
     * 次回更新のアラームを設定する.<br>
     * 更新間隔(分)が 0 以下の場合は設定しない.
     */
    static void setNextAlarm(final Context context) {
        // Scheduling stops once no widget is tracked, and no other method here sets an alarm, so
        // the refresh loop ends.
        if (WidgetStore.isTracking(context)) {
            int interval = AppPreferences.getInqStatusAppWidgetIntervalMinutes(context);
            if (interval > 0) {
                // FLAG_CANCEL_CURRENT cancels any earlier pending intent for this service before
                // arming the new one. With an interval of 15, the alarm is set 15 × 60 × 1000 =
                // 900000 ms ahead, and the long literals keep the product from overflowing int.
                PendingIntent service = PendingIntent.getService(context, -1,
                        new Intent(context, InqStatusService.class),
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                        .set(AlarmManager.RTC, System.currentTimeMillis() + interval * 60L * 1000L, service);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        Logger.log(Log.DEBUG, TAG, "onHandleIntent():start:" + intent, null);

        // A null intent is ignored, so nothing is fetched and no next alarm is set.
        if (intent == null) {
            return;
        }
        final Context context = this.getApplicationContext();

        // fetchStatus sets the widgets' contents (ウィジットへ表示内容を設定する) before the callback.
        WidgetRefresher.fetchStatus(context, new WidgetRefresher.StatusCallback() {
            @Override
            public void onSuccess() {
                setNextAlarm(context);
            }

            @Override
            public void onFailure() {
                // Rescheduling on failure too keeps one failed fetch from ending the periodic
                // refresh.
                setNextAlarm(context);
            }
        });

        Logger.log(Log.DEBUG, TAG, "onHandleIntent():end", null);
    }
}
