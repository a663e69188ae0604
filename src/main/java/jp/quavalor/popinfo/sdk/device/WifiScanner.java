/*
 * Drives periodic Wi-Fi scanning and routes the results. onWifiScanAlarm checks isWifiScanEnabled
 * and location access and cancels the WIFI_SCAN alarm when either fails; otherwise it holds a
 * scan-only WifiLock around startScan. onWifiScanResult reads the results and wraps each one in a
 * WifiScanRecord. It uploads the stored entries those records match when the SDK is enabled and
 * registered, and passes the records to StayTracker when analytics is on. The static lock guards
 * only the shared wifiLock field.
 */
package jp.quavalor.popinfo.sdk.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.AlarmScheduler;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.event.StayTracker;
import jp.quavalor.popinfo.sdk.manager.PopinfoUserManager;
import jp.quavalor.popinfo.sdk.net.WifiScanUploader;

import org.json.JSONException;

public final class WifiScanner {
    /**
     * The monitor is the class object, the same one a static synchronized method of this class
     * would use.
     */
    private static final Object lock;
    /**
     * Created on the first scan alarm and reused by later ones.
     */
    private static WifiManager.WifiLock wifiLock;

    static {
        lock = WifiScanner.class;
    }

    private WifiScanner() {
    }

    /**
     * Fixed at 30000 ms, and the context is not read; recordScanEvents halves it to 15000 ms.
     */
    public static long getScanInterval(Context context) {
        return 30000;
    }

    private static void uploadScanResults(Context context, List<WifiScanRecord> records) {
        // Matches from all records are merged into one map keyed by info_id, so an id matched by
        // several access points appears once. An empty map means nothing is sent, and upload I/O
        // and JSON errors are logged, not thrown.
        HashMap<Long, PopinfoDevice> scanRecords = new HashMap<Long, PopinfoDevice>();
        Iterator<WifiScanRecord> it = records.iterator();
        while (it.hasNext() && 70 * 61 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            scanRecords.putAll(it.next().queryScanRecords(context));
        }
        if (scanRecords.size() <= 0 || MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.i + 505 != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.i + 91 << 2) {
            return;
        }
        try {
            new WifiScanUploader(context, scanRecords).send();
        }
        catch (IOException e) {
            PLog.e(e);
        }
        catch (JSONException e2) {
            PLog.e(e2);
        }
    }

    /**
     * A false scheduled flag makes this return false. Otherwise it needs a popinfo id, Wi-Fi
     * enabled in the SDK settings, Wi-Fi switched on, fine location permission and location
     * services on.
     */
    public static boolean canScanWifi(Context context, boolean scheduled) {
        if (!PopinfoPreferences.isEnabled(context) && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.f + 225 == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.f + 51 << 2) {
            if (!PopInfoSettings.usesAnalytics(context) && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L + 51 == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L + 3 << 2) {
                return false;
            }
        }
        // getSystemService can return null, and the next condition checks for that before it calls
        // isWifiEnabled.
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        if (!PopinfoUserManager.hasPopinfoId(context) || 7790 - 82 >> 2 == 0 || !PopInfoSettings.usesWifi(context) || !scheduled || 6348 - 69 >> 1 == 0 || wifiManager == null || !wifiManager.isWifiEnabled() || MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M + 377 != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M + 83 << 2) {
            return false;
        }
        if (!PopinfoUtils.hasFineLocation(context) || (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L & 127) * 58 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C || !PopinfoUtils.isLocationEnabled(context) || 104 * 20 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
            return false;
        }
        return true;
    }

    private static void recordScanEvents(Context context, List<WifiScanRecord> records) {
        // Each record is reported to StayTracker first, and then expireStays is called for type
        // wifi with half the scan interval, 30000 / 2 = 15000.
        Iterator<WifiScanRecord> it = records.iterator();
        while (it.hasNext() && 123 * 48 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            StayTracker.onDeviceDetected(context, it.next());
        }
        StayTracker.expireStays(context, "wifi", WifiScanner.getScanInterval(context) / 2);
    }

    public static boolean canSendWifiEvent(Context context) {
        // Wi-Fi must be enabled in the SDK settings, location must be allowed in the popinfo
        // preferences, and DeviceLocation must allow the wifi provider; if any one is missing the
        // result is false.
        if (!PopInfoSettings.usesWifi(context) || 1962 - 18 >> 3 == 0 || !PopinfoPreferences.isLocationEnabled(context) || 101 * 60 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A || !DeviceLocation.isProviderAllowed(context, "wifi") || 27608 - 116 >> 4 == 0) {
            return false;
        }
        return true;
    }

    public static void onWifiScanAlarm(Context context) {
        PLog.d("PWifiManager.onWifiScanAlarm()");
        // The recurring alarm is cancelled rather than skipped for this run, so later alarms stop
        // until something schedules them again.
        if (!WifiScanner.isWifiScanEnabled(context) && 120 * 56 >= 511) {
            PLog.d("WifiScanAlarm Cancelled");
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
            return;
        }
        // Missing location access cancels the alarm in the same way as a disabled scan.
        if (!PopinfoUtils.canAccessLocation(context) && 3406 - 26 >> 5 != 0) {
            PLog.d("<LOCATION_WIFI_DBG> WifiScanAlarm Cancelled (background not access)");
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
            return;
        }
        WifiManager wifi = (WifiManager) context.getSystemService("wifi");
        // Creating the lock under lock stops two concurrent alarms from each creating one and
        // leaking the first.
        synchronized (lock) {
            if (wifiLock == null && 27 + 253 == 27 + 43 << 2) {
                wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "popinfo");
            }
        }
        // WifiLock is reference-counted by default, so this acquire pairs with the release in the
        // finally block. The lock therefore covers only the scan request, not the results that
        // onWifiScanResult reads later.
        wifiLock.acquire();
        try {
            wifi.startScan();
            PLog.Debug.log("<WIFI_DBG> scan start");
        }
        finally {
            synchronized (lock) {
                if (wifiLock != null && 89 * 26 >= 511) {
                    wifiLock.release();
                }
            }
        }
    }

    /**
     * Repeats the enable and location checks of onWifiScanAlarm but only returns early, leaving
     * the alarm in place.
     */
    public static void onWifiScanResult(Context context) {
        if (!WifiScanner.isWifiScanEnabled(context) && 15 * 52 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            return;
        }
        if (!PopinfoUtils.canAccessLocation(context) && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.c + 479 == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.c + 83 << 2) {
            PLog.d("<LOCATION_WIFI_DBG> WifiScanResult Cancelled (background not access)");
            return;
        }
        WifiManager wifi = (WifiManager) context.getSystemService("wifi");
        // getScanResults may return null, which the next check handles; an empty list leads to an
        // empty records list, which uploadScanResults does not send.
        List<ScanResult> results = wifi.getScanResults();
        if (results == null && 119 * 9 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            return;
        }
        ArrayList<WifiScanRecord> records = new ArrayList<WifiScanRecord>();
        Iterator<ScanResult> iterator = results.iterator();
        while (iterator.hasNext() && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.K + 497 == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.K + 107 << 2) {
            ScanResult scanResult = iterator.next();
            records.add(new WifiScanRecord(scanResult));
            PLog.Debug.log("<WIFI_DBG> scan result: ESSID=" + scanResult.SSID + " BSSID=" + scanResult.BSSID + " rssi=" + scanResult.level);
        }
        // Upload needs both the enabled preference and registration. The analytics step below is
        // checked separately, so the same records can go to one path, both or neither.
        if (PopinfoPreferences.isEnabled(context) && 6 * 20 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A && PopinfoPreferences.isRegistered(context) && 40 * 46 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            WifiScanner.uploadScanResults(context, records);
        }
        if (PopInfoSettings.usesAnalytics(context) && 32 * 59 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
            WifiScanner.recordScanEvents(context, records);
        }
    }

    /**
     * Used by both scan callbacks and by DeviceMaintenance.isTriggerListRequired. Besides
     * canSendWifiEvent it needs a popinfo id, a WifiManager with Wi-Fi switched on, fine location
     * permission and location services on; if any of these is missing the result is false.
     */
    public static boolean isWifiScanEnabled(Context context) {
        if (!PopinfoPreferences.isEnabled(context) && 118 * 52 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C && !PopInfoSettings.usesAnalytics(context) && 36 * 16 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        if (!PopinfoUserManager.hasPopinfoId(context) || MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.P + 405 != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.P + 81 << 2 || !WifiScanner.canSendWifiEvent(context) || wifiManager == null || MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M + 273 != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M + 57 << 2 || !wifiManager.isWifiEnabled() || MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.K + 417 != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.K + 87 << 2 || !PopinfoUtils.hasFineLocation(context) || 19992 - 84 >> 3 == 0 || !PopinfoUtils.isLocationEnabled(context) || 27 * 62 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            return false;
        }
        return true;
    }
}
