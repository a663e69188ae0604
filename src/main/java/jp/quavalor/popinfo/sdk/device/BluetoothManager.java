/*
 * Decides whether and how often Bluetooth beacon scanning runs, and hands detected beacons on for
 * delivery and stay tracking. The scan interval is stored in preferences by
 * setBluetoothScanInterval and read back by getBluetoothScanInterval. The scheduled alarm reaches
 * startBluetoothScanAlarm, which first expires old stays, then cancels the alarm if any
 * precondition fails, and otherwise starts a background iBeacon scan. BeaconScanCallback parses
 * each advertisement into an IBeaconData and passes it to reportScanResults, which looks up
 * matching content and sends it on a new thread.
 */
package jp.quavalor.popinfo.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.AlarmScheduler;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;

public final class BluetoothManager {
    // スキャン間隔(ms)を取得する
    public static long getBluetoothScanInterval(Context context) {
        PLog.d("<BLT_DBG> getBluetoothScanInterval()");
        // Default of 10000 ms, kept whenever the stored or resource value is missing, unparseable
        // or outside 5–60 seconds.
        long ms = 10000L;
        try {
            // A stored preference wins over the resource default, and both hold whole seconds as
            // text. For example, "30" gives 30000 ms, "3" fails validation and leaves 10000, and
            // "abc" throws NumberFormatException, which is caught and also leaves 10000.
            String intervalStr = PopinfoPreferences.getStringValue(context,
                    "popinfo_bluetooth_scan_interval");
            if (TextUtils.isEmpty(intervalStr)) {
                intervalStr = PopinfoUtils.getStringResource(context,
                        "popinfo_bluetooth_scan_interval");
            }
            if (isValidScanInterval(context, Integer.valueOf(intervalStr))) {
                ms = Long.valueOf(intervalStr) * 1000;
            }
        } catch (Resources.NotFoundException | NumberFormatException e) {
            PLog.e(e);
        }
        PLog.i("<BLT_DBG> getBluetoothScanInterval: " + ms + " sec");
        return ms;
    }

    //BluetoothがONになった時にトリガーとアラームを再設定する
    public static void onBluetoothStateChanged(Context context, Intent intent) {
        // Only STATE_ON triggers work, and every other adapter state is ignored. Triggers are
        // rescheduled and refreshed before the scan alarm is set again.
        int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
        if (state == BluetoothAdapter.STATE_ON) {
            PLog.d("Bluetooth state changed: ON");
            
            jp.quavalor.popinfo.sdk.manager.AlarmScheduler.scheduleTriggerList(context);
            DeviceMaintenance.updateTriggerList(context);
            jp.quavalor.popinfo.sdk.manager.AlarmScheduler.setBluetoothScanAlarm(context);
        }
    }

    private static boolean isValidScanInterval(Context context, int sec) {
        // Both bounds are inclusive, so 5 and 60 are accepted.
        if (sec >= 5 && sec <= 60) {
            return true;
        }
        PLog.e("popinto Bluetooth's scan interval value is invalid (" + sec + "). Please set between 5 and 60.");
        return false;
    }

    /**
     * チェックされるBluetoothの制約 1. popinfo User IDが取得できていること 2. iBeaconを使用する設定であること
     * 3. userSettingがtrueであること 4. BluetoothAdapterが取得できていること 5. BluetoothがOnに
     * なっていること 6. 必要なパーミッションを取得していること
     * 
     * @param userSetting
     *            ユーザ設定
     * @return 全ての条件を満たしている場合はTrue
     */
    public static boolean canScanBluetooth(Context context, boolean userSetting) {
        // The adapter is null on hardware without Bluetooth, and short-circuit evaluation checks
        // it before isEnabled is called.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (jp.quavalor.popinfo.sdk.manager.PopinfoUserManager.hasPopinfoId(context)
                && PopInfoSettings.usesIBeacon(context) && userSetting
                && adapter != null
                && adapter.isEnabled() && PopinfoUtils.hasRequiredPermissions(context)) {
            return true;
        }
        return false;
    }

    private static void reportScanResults(Context context, PopinfoDevice device) {
        // Sending content requires the SDK to be enabled and registered. Stay tracking below
        // depends only on the analytics setting.
        if (PopinfoPreferences.isEnabled(context)
                && PopinfoPreferences.isRegistered(context)) {
            HashMap<Long, PopinfoDevice> beacons = device.queryBeacons(context);
            if (beacons.size() > 0) {
                // Delivery runs off the scan callback's thread, and an empty result starts no
                // thread.
                new Thread(new ResultSendTask(context, beacons)).start();
            }
        }
        if (PopInfoSettings.usesAnalytics(context)) {
            jp.quavalor.popinfo.sdk.event.StayTracker.onDeviceDetected(context, device);
        }
    }

    /**
     * iBeaconのスキャンが有効かのチェック
     */
    public static boolean isScanSupported(Context context) {
        if (PopInfoSettings.usesIBeacon(context)
                && PopinfoPreferences.isLocationEnabled(context)
                && DeviceLocation.isProviderAllowed(context, "bluetooth")) {
            return true;
        }
        return false;
    }

    /**
     * Bluetooth, iBeaconのロケーションプッシュを実現するためにアプリ開発者がスキャン間隔を指定でき、 間隔の設定はAlarmも即起動させる仕様となっている。
     * 
     * @param context
     * @param sec スキャン間隔秒(5〜60)
     * @return 設定できた場合はTrue
     */
    public static boolean setBluetoothScanInterval(Context context, int sec) {
        // An invalid value leaves both the stored setting and the current alarm untouched.
        if (!isValidScanInterval(context, sec)) {
            return false;
        }
        PopinfoPreferences.putString(context,
                "popinfo_bluetooth_scan_interval",
                String.valueOf(sec));
        // The existing alarm is cancelled and set again so that the new interval takes effect at
        // once rather than after the old period.
        AlarmScheduler.cancelAlarm(context,
                "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");
        jp.quavalor.popinfo.sdk.manager.AlarmScheduler.setBluetoothScanAlarm(context);
        return true;
    }

    public static void startBluetoothScanAlarm(Context context) {
        PLog.d("<BLT_DBG> PBluetoothManager.BluetoothScanAlarm()");
        // Stays not seen within 1.5 scan intervals are expired, which is 15000 ms for the default
        // 10000 ms. This runs before the readiness checks, so stays still expire when scanning is
        // cancelled.
        jp.quavalor.popinfo.sdk.event.StayTracker.expireStays(context,
                "bluetooth",
                (long) (getBluetoothScanInterval(context) * 1.5f));

        // Cancelling stops further alarms until something sets the scan alarm again, such as the
        // Bluetooth-on handler or a new interval.
        if (!isBluetoothReady(context)) {
            PLog.d("<BLT_DBG> BluetoothScanAlarm Cancelled");
            AlarmScheduler.cancelAlarm(context,
                    "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");
            return;
        }


        if (!PopinfoUtils.canAccessLocation(context)) {
            PLog.d("<LOCATION_BLT_DBG> BluetoothScanAlarm Cancelled (background not access)");
            AlarmScheduler.cancelAlarm(context,
                    "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");
            return;
        }


        if (PopInfoSettings.isIBeaconLocationSource(context)) {
            startIBeaconScan(context);
        }
    }

    private static void startIBeaconScan(Context context) {
        // BluetoothAdapter.LeScanCallback exists only from API 18, so older devices return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            PLog.e("<BLT_DBG> iBeaconScan does support Android 4.3 or higher");
            return;
        }
    
        PLog.d("<BLT_DBG> iBeacon scan start");
        PLog.BeaconLog.log("<iBeacon_DBG> scan start");
        // The background task receives the application context, so it keeps no reference to a
        // shorter-lived caller context.
        Context appContext = context.getApplicationContext();
        new Thread(new IBeaconScanTask(appContext)).start();
    }

    public static boolean isBluetoothReady(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Unlike canScanBluetooth, this uses isScanSupported, which covers location settings and
        // provider allowance, instead of a caller-supplied user setting.
        if (jp.quavalor.popinfo.sdk.manager.PopinfoUserManager.hasPopinfoId(context)

                && isScanSupported(context) && adapter != null
                && adapter.isEnabled()
                && PopinfoUtils.hasRequiredPermissions(context)) {
            return true;
        }
        return false;
    }
    
    static class BeaconScanCallback implements BluetoothAdapter.LeScanCallback {
        /**
         * Addresses already handled by this callback instance. The list only grows, and contains
         * is a linear search.
         */
        private List<String> seenAddresses;

        private Context context;

        public BeaconScanCallback(Context context) {
            seenAddresses = new ArrayList<String>();
            this.context = context;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                byte[] scanRecord) {
            String address = device.getAddress();
            // 同じデバイスは一度だけ処理する
            if (seenAddresses.contains(address)) {
                return;
            }
            // The address is recorded before parsing, so later advertisements from a device that
            // failed to parse are skipped as well.
            seenAddresses.add(address);
            IBeaconData beacon = IBeaconData.parseScanRecord(rssi, scanRecord);
            if (beacon == null) {
                return;
            }
            reportScanResults(context, beacon);
            PLog.BeaconLog.log("<iBeacon_DBG> Device Found: uuid="
                    + beacon.uuid + " major=" + beacon.major + " minor="
                    + beacon.minor + " rssi=" + beacon.rssi);
        }

    }

}
