package jp.co.quabetor.QuabetorOfficialApp.appwidget;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.util.AppLogger;
import jp.co.quabetor.QuabetorOfficialApp.util.UpdateSetting;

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
        AppLogger.log(Log.DEBUG, TAG, "startService():start", null);

        context.startService(new Intent(context, InqStatusService.class));

        AppLogger.log(Log.DEBUG, TAG, "startService():end", null);
    }

    /**
     * 次回更新のアラームを設定する.<br>
     * 更新間隔(分)が 0 以下の場合は設定しない.
     */
    static void setNextAlarm(final Context context) {
        // No alarm is set once no widget remains, so the refresh cycle stops by itself.
        if (WidgetHelper.hasWidget(context)) {
            int interval = UpdateSetting.getInterval(context);
            if (interval > 0) {
                // FLAG_CANCEL_CURRENT drops any earlier pending intent, so only one alarm stays
                // queued. The interval is in minutes, and 60L keeps the product long: 30 gives
                // 1,800,000 ms. RTC does not wake a sleeping device.
                PendingIntent service = PendingIntent.getService(context, -1,
                        new Intent(context, InqStatusService.class),
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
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
        AppLogger.log(Log.DEBUG, TAG, "onHandleIntent():start:" + intent, null);

        // A null intent ends here with no refresh and no new alarm.
        if (intent == null) {
            return;
        }
        final Context context = this.getApplicationContext();

        WidgetHelper.requestStatus(context, new WidgetHelper.Callback() {
            @Override
            public void onPostExecute(final WidgetListFooter footer, final List<WidgetListItem> itemList) {
                // ウィジットへ表示内容を設定する
                WidgetHelper.updateWidgets(context, footer, itemList);
                // The next alarm is set only after results arrive, so each refresh queues the next
                // one.
                setNextAlarm(context);
            }
        });

        AppLogger.log(Log.DEBUG, TAG, "onHandleIntent():end", null);
    }
}
