/*
 * Schedules broadcasts to PopinfoReceiver through AlarmManager, with every time in elapsedRealtime
 * milliseconds. scheduleAlarm chooses the AlarmManager call that the device and the exact-alarm
 * permission allow. The random and repeating helpers first work out a start time and then call it.
 * Each action maps to a single PendingIntent, so scheduling an action again replaces its alarm,
 * and cancelAlarm removes it by building the same PendingIntent.
 */
package jp.quavalor.popinfo.sdk.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.concurrent.ConcurrentHashMap;

import jp.quavalor.popinfo.sdk.PopinfoReceiver;

/**
 * Alarmスケジューラ
 */
public final class AlarmScheduler {
    /**
     * アラーム登録されたIntent.ActionとTimeのマップ
     */
    private static ConcurrentHashMap<String, Long> alarmTimes = new ConcurrentHashMap<>();

    /**
     * Returns an elapsedRealtime time at which wall-clock time modulo intervalMillis reaches an
     * offset fixed by the ID, so the same device keeps the same slot in every interval.
     */
    private static long computeRandomStart(Context context, long intervalMillis) {
        long randomStart;
        String id = PopinfoPreferences.getId(context);
        // The last 7 hex digits, at most 0xfffffff, scale to an offset in 0..intervalMillis. For
        // example, interval 1000 with suffix 8000000 (134217728) gives 134217728000/268435455 =
        // 499.
        if (id != null && id.length() >= 7) {
            try {
                // popinfo_id の末尾7桁(16進数)を間隔内の位置に換算する
                randomStart = intervalMillis * Long.parseLong(id.substring(id.length() - 7), 16) / 0xfffffff;
            } catch (NumberFormatException e) {
                PLog.e(e);
                randomStart = -1;
            }
        } else {
            randomStart = -1;
        }

        // A short ID, a parse failure or a negative suffix such as one starting with '-' all fall
        // back to a random offset, which differs between calls.
        if (randomStart < 0) {
            // popinfo_id から生成できなかった場合 ランダムで生成する
            randomStart = (long) (Math.random() * intervalMillis);
        }

        // With interval 1000: offset 500 and current 700 wrap to delta 800, offset 500 and current
        // 200 give 300, and equal values wait a full interval.
        long current = System.currentTimeMillis() % intervalMillis;
        long delta;
        if (randomStart > current) {
            delta = randomStart - current;
        } else {
            delta = randomStart - current + intervalMillis;
        }

        // 現在の経過時間を加算する
        return SystemClock.elapsedRealtime() + delta;
    }

    /**
     * 定期実行のAlarm設定
     *
     * @param context コンテキスト
     * @param intervalMillis Alarmの間隔（ミリ秒）
     * @param action Alarmに付与するIntent action
     */
    public static void setRepeatingAlarm(Context context, long intervalMillis, String action) {
        // Without a stored time, startTime is 0 and the catch-up below lands on the first multiple
        // of intervalMillis after now. For example, interval 1000 and now 2500 give missed 3 and a
        // start of 3000. intervalMillis must be non-zero.
        long startTime = 0;
        if (alarmTimes.containsKey(action)) {
            // 設定済のアラームが存在
            startTime = alarmTimes.get(action);
        }

        long now = SystemClock.elapsedRealtime();
        // A stored time still in the future is reused as it is, so repeated calls do not push the
        // alarm back.
        if (startTime < now) {
            // タイミングを逃した場合、経過時間をもとに補正
            long missed = (now - startTime) / intervalMillis + 1;   // 過去のAlarm回数を算出
            startTime += missed * intervalMillis;
        }

        scheduleAlarm(context, startTime, action);
        // The map is static memory only, so after the process ends the schedule starts again from
        // 0 as traced above.
        alarmTimes.put(action, startTime);
    }

    /**
     * Alarmキャンセル
     *
     * @param context    コンテキスト
     * @param action Alarmに付与したIntent action
     */
    public static void cancelAlarm(Context context, String action) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(
                buildPendingIntent(context, action));
        PLog.i("<ALARM> Alarm Cancelled: action=" + action);
    }

    /**
     * 経過時間（elapsedRealtime）をシステム時間へ変換
     *
     * @param context コンテキスト
     * @param time 経過時間
     * @return システム時間へ変換したタイミング
     */
    private static long toWallClockTime(Context context, long time) {
        // Used only to print the alarm time in the debug log, by adding the gap from now in
        // elapsed time to the current wall-clock time.
        return System.currentTimeMillis() + (time - SystemClock.elapsedRealtime());
    }

    /**
     * PendingIntentの作成
     *
     * @param context コンテキスト
     * @param action Alarmに付与するIntent action
     * @return PendingIntent
     */
    private static PendingIntent buildPendingIntent(Context context, String action) {
        // Request code 0 is shared by all alarms; the explicit component and the action tell the
        // PendingIntents apart, so each action has one alarm.
        Intent intent = new Intent(context, PopinfoReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * 指定時間にAlarmセット
     *
     * @param context     コンテキスト
     * @param timeMillis  Alarmを指定した時間
     * @param action  付与するIntent action
     */
    public static void scheduleAlarm(final Context context, long timeMillis, final String action) {
        if (PLog.isDebugSdk(context)) {
            PLog.i("<ALARM> NextAlarm Set: action="+action+" "+
                    (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(toWallClockTime(context,  timeMillis)));
        }

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = buildPendingIntent(context, action);

        // On Android S and above without exact-alarm permission, an exact call would be refused,
        // so an inexact Doze-allowed alarm is set instead and may fire after timeMillis.
        if (PopinfoUtils.isAndroidSAndAbove() && !alarmManager.canScheduleExactAlarms()) {
            // 正確なアラームが許可されていない場合は
            // 非正確なアラームをDozeModeでもセットする
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeMillis, pendingIntent);
        } else if (PopinfoUtils.isSdkSupported()) {
            // Otherwise the code falls back by support level: an exact Doze-allowed alarm, then a
            // plain exact alarm, then a plain set.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeMillis, pendingIntent);
        }
    }

    /**
     * 指定ミリ秒後にAlarmセット ばらつきあり
     *
     * @param context コンテキスト
     * @param intervalMillis  Alarmのインターバル(ミリ秒で指定)
     * @param action  付与するIntent action
     */
    public static void scheduleRandomAlarm(Context context, long intervalMillis, String action) {
        // The returned time is already elapsedRealtime-based, which matches the
        // ELAPSED_REALTIME_WAKEUP type used by scheduleAlarm.
        long timeMillis = computeRandomStart(context, intervalMillis);
        scheduleAlarm(context, timeMillis, action);
    }
}
