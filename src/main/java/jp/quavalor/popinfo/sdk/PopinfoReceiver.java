/*
 * Receives system broadcasts and SDK alarm broadcasts, and routes each one by its action only
 * while DailySync.isActive reports true. A boot re-arms the SDK alarms. Wi-Fi scan results and
 * Bluetooth state changes go to the SDK service under SDK actions. An install referrer is recorded
 * as an event, and every other action is passed to the service unchanged. Alarms built by
 * common.AlarmScheduler target this receiver, so their actions arrive here and take the final
 * branch.
 */
package jp.quavalor.popinfo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import jp.quavalor.popinfo.sdk.common.AlarmScheduler;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.manager.PopinfoUserManager;
import jp.quavalor.popinfo.sdk.manager.DailySync;

/**
 * Popinfo受信機能
 */
public final class PopinfoReceiver extends BroadcastReceiver {
    // キャプチャ対象のアクション
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    /**
     * Intents without an action are dropped before logging, because every branch of
     * dispatchBroadcast compares the action string.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        PLog.d("<BROADCAST_DBG> [PopinfoReceiver] onReceive()");
        if (intent == null) {
            return;
        }
        if (intent.getAction() == null) {
            return;
        }

        PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received Broadcast: " + intent.getAction());

        // This check gates every action, including alarms this SDK set itself, so nothing is
        // dispatched while it returns false.
        boolean isActive = DailySync.isActive(context);

        if (isActive) {
            dispatchBroadcast(context, intent);
        }
    }

    /**
     * 各ブロードキャストのディスパッチ
     *
     * @param context コンテキスト
     * @param intent インテント
     */
    private void dispatchBroadcast(
            final Context context,
            final Intent intent
    ) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received BOOT_COMPLETED");
            // Boot handling runs only once a popinfo ID exists; without one the boot broadcast
            // does nothing.
            if (PopinfoUserManager.hasPopinfoId(context)) {
                // 各種情報の再送処理
                PopinfoPreferences.setLoginSentTime(context, 0);   // PreferencesのLogin送信日時リセット
                PopinfoPreferences.setTermSentTime(context, 0);   // PreferencesのTerm送信日時リセット
                PopinfoPreferences.setDeviceStatusSentTime(context, 0);   // PreferencesのDevice Status送信日時リセット

                // Alarms do not survive a reboot, so after the sent times are zeroed the daily and
                // alive checks start at once and each alarm family is scheduled again.
                PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.DAILY_ALARM");
                PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.ACTION_CHECK_APP_ALIVE");
                // 設定済みのアラームがあれば全てリセットする
                jp.quavalor.popinfo.sdk.manager.AlarmScheduler.scheduleNextLocation(context);
                jp.quavalor.popinfo.sdk.manager.AlarmScheduler.setBluetoothScanAlarm(context);
                jp.quavalor.popinfo.sdk.manager.AlarmScheduler.scheduleWifiScanForDevice(context);
                // The COMPLETE_CHECK alarm below is set one minute of elapsed time after now and
                // comes back to this receiver, where it falls to the final branch.
                jp.quavalor.popinfo.sdk.manager.AlarmScheduler.scheduleAllAlarms(context);
                // 再起動直後に実行されるようにAlarmをセット
                AlarmScheduler.scheduleAlarm(
                        context,
                        SystemClock.elapsedRealtime() + 60000,
                        "jp.quavalor.popinfo.sdk.intent.COMPLETE_CHECK");
                jp.quavalor.popinfo.sdk.manager.AlarmScheduler.scheduleRandomAppAlive(context);
            }
        } else if (intent.getAction().equals(
                "android.net.wifi.SCAN_RESULTS")) {
            PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received WiFi SCAN_RESULTS");
            PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN_RESULTS");
        } else if (intent.getAction().equals(
                "android.bluetooth.adapter.action.STATE_CHANGED")) {
            PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received Device Bluetooth STATE_CHANGED");
            // The action is rewritten on the same intent, so its Bluetooth state extras reach the
            // service under the SDK's own action.
            intent.setAction("jp.quavalor.popinfo.sdk.action.ACTION_BLUETOOTH_STATE_CHANGED");
            PopinfoUtils.startPopinfoService(context, intent);
        } else if (intent.getAction().equals(ACTION_INSTALL_REFERRER)) {
            // getStringExtra gives null when the extra is absent, and that value is passed on as
            // the event value unchanged.
            PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received INSTALL_REFERRER");
            //  Referrer情報はそのまま送信する
            EventTracking.addEventTracking(
                    context,
                    "_install.referrer",
                    EventTracking.makeEventValue(
                            "referrer",
                            intent.getStringExtra("referrer")));
        } else {
            PLog.i("[PopinfoReceiver] Received Other Intent Action! " + intent.getAction());
            // Unmatched actions, such as alarm actions scheduled through AlarmScheduler, are
            // forwarded as received for the service to dispatch.
            PopinfoUtils.startPopinfoService(context, intent);
        }
    }}
