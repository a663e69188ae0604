/*
 * Schedules and cancels the SDK's alarms, each named by an action string and handed to the common
 * AlarmScheduler helper. scheduleAllAlarms is the entry point: while DailySync reports active it
 * runs each per-feature scheduler in turn, and otherwise it cancels every action listed in
 * cancelAllAlarms. Most per-feature methods first check a setting or device capability and cancel
 * their alarm when the check fails, so calling them again after a setting changes brings that
 * alarm in line. The location and app-alive trigger times are also kept in preferences, so a later
 * reschedule can reuse them instead of starting a new delay.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.os.SystemClock;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.device.BluetoothManager;
import jp.quavalor.popinfo.sdk.device.DeviceLocation;
import jp.quavalor.popinfo.sdk.device.WifiScanner;
import jp.quavalor.popinfo.sdk.event.EventTracking;

public final class AlarmScheduler {

    /**
     * Covers all twelve action strings scheduled in this class. Each must match its scheduling
     * string character for character, or that alarm keeps running.
     */
    public static void cancelAllAlarms(Context context) {
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.TRIGGER_LIST");
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WHITELIST");
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.DAILY_ALARM");
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.EVENT_SEND");
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.CHECK_USER_STATUS");
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.ACTION_SEND_SDK_VERSION_CHANGED");
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM");
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.ACTION_CHECK_ALARM_STATAUS");
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.ACTION_CHECK_APP_ALIVE");
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.CHECK_UPDATE_STATUS");
    }

    /**
     * nextAlarm is an absolute trigger time on the elapsed-realtime clock, not a delay. When
     * location requests are not allowed, the alarm is cancelled and the stored time is left
     * unchanged.
     */
    public static void scheduleLocationAlarm(Context context, long nextAlarm) {
        if (DeviceLocation.isLocationRequestAllowed(context)) {
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleAlarm(context, nextAlarm, "jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM");

            // A negative time is still handed to the scheduler but is not saved, so the previously
            // stored time remains.
            if (nextAlarm >= 0) {
                PopinfoPreferences.setLocationAlarmTime(context, nextAlarm);
            }
        } else {
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM");
        }
    }

    public static void scheduleAllAlarms(Context context) {
        // When DailySync.isActive is false, every alarm is cancelled rather than left running.
        if (DailySync.isActive(context)) {
            scheduleAlarmStatusCheck(context);
            scheduleDailyAlarm(context);
            scheduleUpdateStatusCheck(context);
            scheduleEventSend(context);
            scheduleAppAliveCheck(context);
            scheduleUserStatusCheck(context);
            // Passes back the stored trigger time instead of computing a new delay as
            // scheduleNextLocation does.
            scheduleLocationAlarm(context, PopinfoPreferences.getLocationAlarmTime(context));
            scheduleTriggerList(context);
            scheduleWhitelist(context);
            scheduleWifiScanForDevice(context);
            setBluetoothScanAlarm(context);
        } else {
            cancelAllAlarms(context);
        }
    }

    /**
     * Has the same effect as scheduleAllAlarms, including cancelling everything when DailySync is
     * inactive.
     */
    public static void resetAlarms(Context context) {

        scheduleAllAlarms(context);

    }

    // Sets bluetooth scan alarm
    public static void setBluetoothScanAlarm(Context context) {
        PLog.d("<BLT_DBG> setBluetoothScanAlarm()");

        if (BluetoothManager.isBluetoothReady(context)) {
            // Set alarm for bluetooth scan
            PLog.i("<BLT_DBG> setBluetoothScanAlarm: Set Bluetooth scan alarm.");
            // Repeats at the interval BluetoothManager reports. Whitelist scheduling checks the
            // same readiness, so the two alarms switch on and off together.
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.setRepeatingAlarm(context, BluetoothManager.getBluetoothScanInterval(context), "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");
        } else {
            // Cancel alarm for bluetooth scan
            PLog.i("<BLT_DBG> setBluetoothScanAlarm: Cancel Bluetooth scan alarm.");
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");
        }
    }

    public static void scheduleAlarmStatusCheck(Context context) {

        // One-shot alarm 3,600,000 ms (one hour) ahead on the elapsed clock.
        long nextAlarm = SystemClock.elapsedRealtime() + (1 * 60 * 60 * 1000);
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleAlarm(context, nextAlarm, "jp.quavalor.popinfo.sdk.action.ACTION_CHECK_ALARM_STATAUS");

    }

    public static void scheduleAppAliveCheck(Context context) {

        // A stored time (written by scheduleRandomAppAlive) is reused, so rescheduling does not
        // push the check further out; 0 or less means none is stored. It is wall-clock time,
        // which a reboot does not reset, so it is turned back into elapsed time here.
        long nextAlive = PopinfoPreferences.getLong(context, "popinfo_next_app_alive");
        if (nextAlive <= 0) {
            // 230 h is 828,000,000 ms, which still fits in an int, because the product is computed
            // in int arithmetic.
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleRandomAlarm(context, 230 * 60 * 60 * 1000, "jp.quavalor.popinfo.sdk.action.ACTION_CHECK_APP_ALIVE");
        } else {
            // Example: stored wall time is now plus 5 h, so the trigger is elapsedRealtime() plus
            // 5 h. A stored time already past gives a trigger earlier than now.
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleAlarm(context,
                    SystemClock.elapsedRealtime() + nextAlive - System.currentTimeMillis(), "jp.quavalor.popinfo.sdk.action.ACTION_CHECK_APP_ALIVE");
        }
    }

    public static void scheduleUpdateStatusCheck(Context context) {

        // All three must hold to schedule: GPS location in the settings, location enabled in
        // preferences, and the "fused" provider allowed.
        if (!PopInfoSettings.usesGpsLocation(context) || !PopinfoPreferences.isLocationEnabled(context)
                || !DeviceLocation.isProviderAllowed(context, "fused")) {
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.CHECK_UPDATE_STATUS");
        } else {
            // Passes a 180,000 ms (3-minute) span.
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleRandomAlarm(context, 3 * 60 * 1000, "jp.quavalor.popinfo.sdk.action.CHECK_UPDATE_STATUS");
        }
    }

    public static void scheduleUserStatusCheck(Context context) {

        // 161 h is 579,600,000 ms.
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleRandomAlarm(context, 161 * 60 * 60 * 1000, "jp.quavalor.popinfo.sdk.action.CHECK_USER_STATUS");

    }

    public static void scheduleDailyAlarm(Context context) {

        // 23 h is 82,800,000 ms.
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleRandomAlarm(context, 23 * 60 * 60 * 1000, "jp.quavalor.popinfo.sdk.action.DAILY_ALARM");

    }

    public static void scheduleEventSend(Context context) {

        // Hourly
        if (EventTracking.isEnabled(context)) {
            // The span is 3,600,000 ms. The alarm is cancelled when event tracking is off.
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleRandomAlarm(context, 60 * 60 * 1000, "jp.quavalor.popinfo.sdk.action.EVENT_SEND");
        } else {
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.EVENT_SEND");
        }

    }

    public static void scheduleRandomAppAlive(Context context) {

        // 207 to 230 hours
        long delay = ((long) (Math.random() * 24) + 207) * 60 * 60 * 1000;
        // The first operand is a long, so the product does not overflow. Example: random 0.5 gives
        // 12, so the delay is 219 h, or 788,400,000 ms.
        long nextAlive = SystemClock.elapsedRealtime() + delay;
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleAlarm(context, nextAlive, "jp.quavalor.popinfo.sdk.action.ACTION_CHECK_APP_ALIVE");
        // Stores the same delay measured against the wall clock, which scheduleAppAliveCheck turns
        // back into elapsed time.
        PopinfoPreferences.putLong(context, "popinfo_next_app_alive", System.currentTimeMillis() + delay);

    }

    public static void scheduleNextLocation(Context context) {
        long delay = PopinfoPreferences.getLocationIntervalMillis(context);
        // Adds 1000 to 4999 ms on top of the interval. Example: an interval of 600,000 with random
        // 0.25 gives 600,000 + 1000 + 1000 = 602,000 ms.
        delay += (1000 + (int) (Math.random() * 1000 * 4));
        scheduleLocationAlarm(context, SystemClock.elapsedRealtime() + delay);
    }

    public static void scheduleRandomWifiScan(Context context) {

        // Scan interval with a random jitter of +- 5 sec
        if (WifiScanner.isWifiScanEnabled(context)) {
            // (random − 0.5) × 10,000 lies in (−5000, 5000), and the int cast truncates toward
            // zero. This is a one-shot alarm under the same action as the repeating alarm in
            // scheduleWifiScanForDevice.
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleAlarm(context, SystemClock.elapsedRealtime() + WifiScanner.getScanInterval(context) +
                    (int) ((Math.random() - 0.5) * 10 * 1000), "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
        } else {
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
        }
    }

    /**
     * Delay of 300,000 ms.
     */
    public static void scheduleSdkVersionCheck(Context context) {

        // Five minutes
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleAlarm(context, SystemClock.elapsedRealtime() + 5 * 60 * 1000, "jp.quavalor.popinfo.sdk.action.ACTION_SEND_SDK_VERSION_CHANGED");

    }

    /**
     * There is no else branch. When neither Wi-Fi nor iBeacon is used, an existing trigger-list
     * alarm is left as it is, and only cancelAllAlarms removes it.
     */
    public static void scheduleTriggerList(Context context) {

        // Every 30 minutes
        if (PopInfoSettings.usesWifi(context) || PopInfoSettings.usesIBeacon(context)) {
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleRandomAlarm(context, 30 * 60 * 1000, "jp.quavalor.popinfo.sdk.action.TRIGGER_LIST");
        }

    }

    public static void scheduleWhitelist(Context context) {

        // Every 3 hours
        boolean isWifiRequired = WifiScanner.isWifiScanEnabled(context);
        boolean isBluetoothRequired = BluetoothManager.isBluetoothReady(context);

        // Cancel alarm if wifi and bluetooth are turned off
        if (isWifiRequired || isBluetoothRequired) {
            // Passes 10,800,000 ms (3 hours).
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleRandomAlarm(context, 3 * 60 * 60 * 1000, "jp.quavalor.popinfo.sdk.action.WHITELIST");
        } else {
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WHITELIST");
        }
    }

    public static void scheduleWifiScanForDevice(Context context) {

        if (WifiScanner.isWifiScanEnabled(context)) {
            // Repeats at the scanner's interval, without the jitter that scheduleRandomWifiScan
            // adds.
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.setRepeatingAlarm(context, WifiScanner.getScanInterval(context), "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
        } else {
            jp.quavalor.popinfo.sdk.common.AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
        }
    }
}
