/*
 * Registers one PopinfoReceiver on the Application with an action filter built from the SDK
 * settings. Wi-Fi scan results are added when Wi-Fi is used, Bluetooth adapter state changes when
 * iBeacon is the location source, and the SDK's synchronize intent when GPS location is used.
 * Install referrer is always added.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import jp.quavalor.popinfo.sdk.PopinfoReceiver;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;

public class PopinfoBroadcastManager {

    public static void registerBroadcastReceiver(Application application) {
        PLog.d("<BROADCAST_DBG> [PopinfoBroadcastManager] onCreate()");
        // Each source that is enabled adds its action to this single filter.
        IntentFilter intentFilter = new IntentFilter();
        if (PopInfoSettings.usesWifi(application)) {
            PLog.i("<BROADCAST_DBG> [PopinfoBroadcastManager] Add filter: android.net.wifi.SCAN_RESULTS");
            // Scan results matter only when Wi-Fi is used as a source.
            intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        }
        if (PopInfoSettings.isIBeaconLocationSource(application)
                && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.S + 193
                == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.S + 25) << 2) {
            PLog.i("<BROADCAST_DBG> [PopinfoBroadcastManager] Add filter: android.bluetooth.adapter.action.STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        }
        if (PopInfoSettings.usesGpsLocation(application) && (0x1c9 & 0x7f) * 44
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
            PLog.i("<BROADCAST_DBG> [PopinfoBroadcastManager] Add filter: jp.quavalor.popinfo.sdk.intent.SYNCHRONIZE");
            // The SDK's own synchronize action is tied to GPS location use.
            intentFilter.addAction("jp.quavalor.popinfo.sdk.intent.SYNCHRONIZE");
        }
        PLog.i("<BROADCAST_DBG> [PopinfoBroadcastManager] Add filter: com.android.vending.INSTALL_REFERRER");
        // This action is added in every case, so the filter never ends up empty.
        intentFilter.addAction("com.android.vending.INSTALL_REFERRER");
        // Exported: INSTALL_REFERRER comes from the store app.
        application.registerReceiver(new PopinfoReceiver(), intentFilter, Context.RECEIVER_EXPORTED);
        // Each call registers a new PopinfoReceiver instance, so calling this twice delivers each
        // matching broadcast to two receivers.
        PLog.i("<BROADCAST_DBG> [PopinfoBroadcastManager] Register receiver.");
    }
}
