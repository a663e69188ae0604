/*
 * Drives the popinfo ID lifecycle and user status reporting. initPopinfoId first registers a
 * temporary user ID, then activates it, then records the activation. A network step that fails
 * schedules a GET_POPINFO_ID alarm five minutes out rather than retrying in a loop.
 * sendUserStatusRequest posts the push token and four switches (push, location, Wi-Fi, Bluetooth)
 * and, when the post succeeds, stores those switches as JSON under popinfo_old_send_value.
 * hasSegmentChanged and sendStatusUpdate compare the current switches with that stored baseline
 * through buildStatusJson and isStatusChanged, so a caller that needs the previous baseline must
 * read it before sending, as checkUpdateStatus does.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoCallbackDispatcher;
import jp.quavalor.popinfo.sdk.common.PopinfoParam;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.common.PopupDialogs;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.device.BluetoothManager;
import jp.quavalor.popinfo.sdk.device.DeviceLocation;
import jp.quavalor.popinfo.sdk.device.WifiScanner;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.net.PopinfoActivateRequest;
import jp.quavalor.popinfo.sdk.net.PopinfoPostRequest;
import jp.quavalor.popinfo.sdk.net.UserIdRegisterRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class PopinfoUserManager {

    /**
     * savedStatus is the stored baseline JSON, or null to build one from the current device state. Emits
     * at most one "_update.status" event, holding one item per changed switch.
     */
    private static void sendStatusUpdate(final Context context, final String savedStatus) {
        // Items are collected in a fixed order (push, location, Wi-Fi, Bluetooth), and the event
        // values keep that order.
        List<PopinfoEventItem> list = new ArrayList<>();
        // These are the same four checks that sendUserStatusRequest sends, so the comparison
        // matches what the server last received.
        boolean pushEnabled = PopinfoPreferences.isEnabled(context);
        boolean locationEnabled = DeviceLocation.isLocationRequestAllowed(context);
        boolean wifiEnabled = WifiScanner.isWifiScanEnabled(context);
        boolean bluetoothEnabled = BluetoothManager.isBluetoothReady(context);
        try {
            JSONObject baseline = buildStatusJson(context, savedStatus);
            boolean pushChanged = isStatusChanged(context, baseline, "push_enabled", pushEnabled);
            if (pushChanged) {
                String key = "push_enabled";
                // The key is turned into camel case, so "push_enabled" becomes "pushEnabled". For
                // example, a stored push of true with push now off gives the item ("pushEnabled",
                // "false").
                list.add(new PopinfoEventItem(key.replace("_enabled", "Enabled"), String.valueOf(pushEnabled)));
            }
            if (isStatusChanged(context, baseline, "location_enabled", locationEnabled)) {
                String key = "location_enabled";
                list.add(new PopinfoEventItem(key.replace("_enabled", "Enabled"), String.valueOf(locationEnabled)));
            }
            boolean wifiChanged = isStatusChanged(context, baseline, "wifi_enabled", wifiEnabled);
            if (wifiChanged) {
                String key = "wifi_enabled";
                list.add(new PopinfoEventItem(key.replace("_enabled", "Enabled"), String.valueOf(wifiEnabled)));
            }
            boolean bluetoothChanged = isStatusChanged(context, baseline, "bluetooth_enabled", bluetoothEnabled);
            if (bluetoothChanged) {
                String key = "bluetooth_enabled";
                list.add(new PopinfoEventItem(key.replace("_enabled", "Enabled"), String.valueOf(bluetoothEnabled)));
            }
            // No event is emitted when nothing differs or when the baseline lacks every key.
            if (list.size() > 0) {
                EventTracking.addEventTracking(context, "_update.status", EventTracking.buildEventValues(list));
            }
        } catch (JSONException e) {
            // A parse or type error drops the whole event, because items are only sent after all
            // four comparisons finish.
            PLog.e(e);
        }
    }

    private static boolean activatePopinfoId(Context context) {
        PLog.d("<INIT_DBG> responsed popinfo ID Activate Start.");
        // When an ID is already stored, activation is skipped and false is returned without
        // scheduling a retry alarm.
        if (!TextUtils.isEmpty(PopinfoPreferences.getId(context)) && (0x2dc & 0x7f) * 5
                < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            return false;
        }
        // This is the temporary user ID that registerTempPopinfoId stored just before.
        String userId = PopinfoPreferences.getUserId(context);
        // It starts as false so that a network or JSON failure counts as not activated.
        Boolean activated = false;
        try {
            activated = (Boolean) new PopinfoActivateRequest(context, userId).load();
        } catch (IOException | JSONException e) {
            PLog.e(e);
        }
        if (!activated.booleanValue()
                && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.P + 165
                == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.P + 21) << 2) {
            // The retry is scheduled before returning false, so initPopinfoId can simply stop
            // without any retry logic of its own.
            retryPopinfoIdRequest(context);
            PLog.d("<INIT_DBG> responsed popinfo ID Activate Failed.");
            PLog.toast(context, "responsed popinfo ID Activate Failed.");
            return false;
        }
        // The activated user ID becomes the stored popinfo ID, which makes later getId checks
        // non-empty and turns the next initPopinfoId call into a no-op.
        PopinfoPreferences.setId(context, userId);
        PopinfoPreferences.setUserId(context, userId);
        // Listeners hear about the new ID before the getPopinfoId event is queued for sending.
        PopinfoCallbackDispatcher.dispatchGotPopinfoId(context, userId);
        EventTracking.requestEventSend(context, "getPopinfoId");
        return true;
    }

    /**
     * True only when the key exists and its stored boolean differs from current. getBoolean throws
     * JSONException if the stored value is neither a boolean nor "true"/"false".
     */
    public static boolean isStatusChanged(Context context, JSONObject baseline, String key, boolean current) throws JSONException {
        // Example: a baseline of {"wifi_enabled":false} with current true gives true. A baseline
        // without "bluetooth_enabled" gives false for that key, whatever the current value.
        if (baseline.has(key) && Boolean.valueOf(baseline.getBoolean(key)).compareTo(Boolean.valueOf(current)) != 0) {
            return true;
        }
        return false;
    }

    /**
     * A non-null savedStatus is parsed as is and must be a JSON object. For null, the baseline is taken
     * from the current settings and capability checks.
     */
    public static JSONObject buildStatusJson(Context context, String savedStatus) throws JSONException {
        if (savedStatus != null) {
            // Text that is not a JSON object throws JSONException. sendStatusUpdate only logs that
            // error, while hasSegmentChanged treats it as a change.
            return new JSONObject(savedStatus);
        }
        JSONObject status = new JSONObject();
        // This default uses capability checks (isFusedEnabled, canSendWifiEvent, isScanSupported)
        // that differ from the checks behind the current values. So without a stored baseline, a
        // switch counts as changed whenever the two checks disagree.
        status.put("push_enabled", PopinfoPreferences.isEnabled(context));
        status.put("location_enabled", DeviceLocation.isFusedEnabled(context));
        status.put("wifi_enabled", WifiScanner.canSendWifiEvent(context));
        status.put("bluetooth_enabled", BluetoothManager.isScanSupported(context));
        return status;
    }

    private static boolean registerTempPopinfoId(Context context) {
        PLog.d("<INIT_DBG> temp popinfo ID Register Start.");
        // When an ID is already stored, registration is not needed, and returning false stops
        // initPopinfoId.
        if (!TextUtils.isEmpty(PopinfoPreferences.getId(context)) && (0xd9 & 0x7f) * 30
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
            return false;
        }
        // The returned ID replaces the temporary one; activatePopinfoId then activates it.
        String userId = null;
        try {
            // A null result and a thrown error both lead to the retry path below.
            userId = (String) new UserIdRegisterRequest(context).load();
        } catch (IOException | JSONException e) {
            PLog.e(e);
        }
        if (userId != null) {
            PopinfoPreferences.setUserId(context, userId);
            PLog.i("<INIT_DBG> responsed popinfo ID: " + userId);
            PLog.toast(context, "responsed popinfo ID: " + userId);
            return true;
        }
        // On failure this schedules GET_POPINFO_ID five minutes out and leaves the stored user ID
        // as it was.
        retryPopinfoIdRequest(context);
        PLog.d("<INIT_DBG> temp popinfo ID Register Failed.");
        PLog.toast(context, "temp popinfo ID Register Failed.");
        return false;
    }

    private static void finishActivation(Context context) {
        // Marks the stored state as written by API version 3.
        PopinfoPreferences.putInt(context, "popinfo_updated_api_version", 3);
        boolean usesWifi = PopInfoSettings.usesWifi(context);
        boolean usesIBeacon = PopInfoSettings.usesIBeacon(context);
        // The whitelist service starts only when Wi-Fi or iBeacon sources are enabled.
        if (usesWifi || usesIBeacon) {
            PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.WHITELIST");
        }
        // The active flag is set last, after the service has been started.
        PopinfoPreferences.putBoolean(context, "popinfo_active", true);
        PLog.d("<INIT_DBG> Finish.");
    }

    public static void requestPopinfoId(Context context) {
        // This uses the same action as the retry alarm, so a manual request and a retry follow the
        // same service path.
        PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.GET_POPINFO_ID");
    }

    public static boolean hasPopinfoId(Context context) {
        // Only null counts as missing here, so an empty stored ID passes, unlike initPopinfoId,
        // which tests for emptiness.
        if (PopinfoPreferences.getId(context) != null && (0x6f & 0x7f) * 27
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
            return true;
        }
        return false;
    }

    public static void checkUpdateStatus(Context context) {
        PLog.d("<DAILY_DBG> PUserManager.onCheckUpdateStatus()");
        // Without a popinfo ID there is no baseline to compare and nothing is sent.
        if (TextUtils.isEmpty(Popinfo.getPopinfoId(context)) && (0x53 & 0x7f) * 31
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            PLog.d("<DAILY_DBG> popinfo ID is empty.");
            return;
        }
        if (hasSegmentChanged(context)) {
            // The old baseline must be read before sendUserStatusRequest runs, because that call
            // overwrites the same key with the values just sent. Reading it afterwards would leave
            // sendStatusUpdate with no differences to find.
            String savedStatus = PopinfoPreferences.getStringValue(context, "popinfo_old_send_value");
            PLog.d("<DAILY_DBG> UserStatus changed.");
            boolean sent = sendUserStatusRequest(context);
            if (sent && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.c + 399
                    == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.c + 63) << 2) {
                // The update event is emitted only after the post succeeds, and it reports changes
                // relative to the status sent before this one.
                sendStatusUpdate(context, savedStatus);
            }
        }
    }

    public static void checkUserStatus(Context context) {
        PLog.d("<CHECK_USERSTATUS_DBG> PUserManager.onCheckUserStatus()");
        String id = PopinfoPreferences.getId(context);
        // Status is sent only once an ID is stored, and unlike checkUpdateStatus, nothing is
        // checked for changes first.
        if (id == null) {
            return;
        }
        sendUserStatus(context);
    }

    public static void initPopinfoId(Context context) {
        // An existing ID makes the whole init a no-op, so a retry alarm that fires after a success
        // does nothing.
        if (!TextUtils.isEmpty(PopinfoPreferences.getId(context))) {
            PLog.d("<INIT_DBG> popinfo ID is already activated (popinfo is available)");
            return;
        }
        // Each step schedules its own retry before returning false, so the chain just stops here.
        if (!registerTempPopinfoId(context)) {
            return;
        }
        if (!activatePopinfoId(context) && (0x331 & 0x7f) * 28
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            return;
        }
        // Activation is recorded before DailySync.checkStatus runs.
        finishActivation(context);
        DailySync.checkStatus(context);
    }

    public static void registerFcmToken(Context context) {
        PLog.d("<INIT_DBG> FCM(GCM) Token register Start.");
        // Token registration is skipped when push is not used.
        if (!PopInfoSettings.usesPush(context)
                && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L + 131
                == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L + 23) << 2) {
            PLog.d("<INIT_DBG> FCM(GCM) is unused.");
            return;
        }
        String registrationId = PopinfoPreferences.getRegistrationId(context);
        String id = PopinfoPreferences.getId(context);
        // A token can only be attached to an existing popinfo ID, and an empty token is never
        // sent.
        if (id == null || TextUtils.isEmpty(registrationId)
                || MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L + 139
                != (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L + 25) << 2) {
            PLog.d("<INIT_DBG> popinfo ID is null or prefs localtoken is empty.");
            return;
        }
        PLog.d("<INIT_DBG> FCM(GCM) Token update to popinfo ID Start.");
        // This post also carries the four switch values, so a success refreshes the stored
        // baseline too.
        boolean sent = sendUserStatusRequest(context);
        if (!sent) {
            if (DailySync.isActive(context)
                    && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.e + 419
                    == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.e + 101) << 2) {
                PLog.d("<INIT_DBG> FCM(GCM) Token update to popinfo ID Failed.");
                PLog.toast(context, "FCM(GCM) Token update to popinfo ID Failed.");
                // 300000 ms is five minutes on the elapsedRealtime clock. This retry uses
                // REGISTER_GCM_TOKEN rather than GET_POPINFO_ID.
                long nextAlarm = SystemClock.elapsedRealtime() + 300000L;
                jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleAlarm(context, nextAlarm, "jp.quavalor.popinfo.sdk.action.REGISTER_GCM_TOKEN");
            }
            return;
        }
        // The ID is read again from preferences for the callback.
        PopinfoCallbackDispatcher.dispatchTokenRegistered(context, PopinfoPreferences.getId(context));
        DailySync.checkStatus(context);
        PLog.d("<INIT_DBG> FCM(GCM) Token update to popinfo ID Finished. (popinfo is available)");
        PLog.toast(context, "FCM(GCM) Token update to popinfo ID Finished. (popinfo is available)");
    }

    public static void sendUserStatus(Context context) {
        PLog.d("<SEND_USERSTATUS_DBG> PUserManager.onSendUserStatus()");
        // A failure is only logged, and no retry is scheduled here.
        if (!sendUserStatusRequest(context)) {
            PLog.d("<SEND_USERSTATUS_DBG> sendUserStatus Failed.");
        }
    }

    private static void retryPopinfoIdRequest(Context context) {
        PLog.d("<INIT_DBG> retry popinfo ID request.");
        // elapsedRealtime counts from boot, so the 300000 ms (five minute) delay does not depend
        // on wall-clock changes.
        long nextAlarm = SystemClock.elapsedRealtime() + 300000L;
        jp.quavalor.popinfo.sdk.common.AlarmScheduler.scheduleAlarm(context, nextAlarm, "jp.quavalor.popinfo.sdk.action.GET_POPINFO_ID");
    }

    public static boolean sendUserStatusRequest(Context context) {
        boolean pushEnabled = PopinfoPreferences.isEnabled(context);
        boolean locationEnabled = DeviceLocation.isLocationRequestAllowed(context);
        boolean wifiEnabled = WifiScanner.isWifiScanEnabled(context);
        boolean bluetoothEnabled = BluetoothManager.isBluetoothReady(context);

        List<PopinfoParam> list = new ArrayList<>();
        String registrationId = PopinfoPreferences.getRegistrationId(context);

        // The token parameter is left out entirely when there is no registration ID, while the
        // four switches are always sent.
        if (registrationId != null) {
            list.add(new PopinfoParam("token", registrationId));
        }
        list.add(new PopinfoParam("push_enabled", Boolean.valueOf(pushEnabled)));
        list.add(new PopinfoParam("location_enabled", Boolean.valueOf(locationEnabled)));
        list.add(new PopinfoParam("wifi_enabled", Boolean.valueOf(wifiEnabled)));
        list.add(new PopinfoParam("bluetooth_enabled", Boolean.valueOf(bluetoothEnabled)));

        try {
            // The baseline and the server-registered ID are written only after load() returns
            // normally. A failed post therefore keeps the old baseline, and the next check still
            // sees the difference.
            new PopinfoPostRequest(context, list).load();
            // The sent switches are the baseline the next status check compares against.
            PopinfoPreferences.putString(context, "popinfo_old_send_value", new JSONObject()
                    .put("push_enabled", pushEnabled).put("location_enabled", locationEnabled)
                    .put("wifi_enabled", wifiEnabled).put("bluetooth_enabled", bluetoothEnabled).toString());
            if (registrationId != null) {
                // Records which token the server accepted.
                PopinfoPreferences.setServerRegisteredId(context, registrationId);
            }
            return true;
        } catch (IOException e) {
            PLog.e(e);
        } catch (JSONException e) {
            PLog.e(e);
        }
        // false covers both network failures and JSON failures.
        return false;
    }

    /**
     * Decides whether user status must be re-sent. Push is always compared. Location, Wi-Fi and
     * Bluetooth are compared, and their alarms rescheduled, only while canAccessLocation is true.
     */
    private static boolean hasSegmentChanged(Context context) {
        // This is null when nothing has been sent yet, which makes buildStatusJson fall back to
        // the capability checks.
        String savedStatus = PopinfoPreferences.getStringValue(context, "popinfo_old_send_value");

        boolean pushEnabled = PopinfoPreferences.isEnabled(context);
        boolean locationEnabled = DeviceLocation.isLocationRequestAllowed(context);
        boolean wifiEnabled = WifiScanner.isWifiScanEnabled(context);
        boolean bluetoothEnabled = BluetoothManager.isBluetoothReady(context);

        boolean locationChanged = false;
        boolean wifiChanged = false;
        boolean bluetoothChanged = false;
        boolean changed = false;

        try {
            JSONObject baseline = buildStatusJson(context, savedStatus);

            boolean pushChanged = isStatusChanged(context, baseline, "push_enabled", pushEnabled);
            // Without location access, differences in location, Wi-Fi and Bluetooth are ignored
            // and no alarms are touched.
            if (PopinfoUtils.canAccessLocation(context)) {
                if (isStatusChanged(context, baseline, "location_enabled", locationEnabled)) {
                    // Alarms are rescheduled as a side effect of this check, before the caller
                    // sends anything.
                    AlarmScheduler.scheduleLocationAlarm(context, PopinfoPreferences.getLocationAlarmTime(context));
                    locationChanged = true;
                }
                if (isStatusChanged(context, baseline, "wifi_enabled", wifiEnabled)) {
                    AlarmScheduler.scheduleWifiScanForDevice(context);
                    wifiChanged = true;
                }
                if (isStatusChanged(context, baseline, "bluetooth_enabled", bluetoothEnabled)) {
                    AlarmScheduler.setBluetoothScanAlarm(context);
                    bluetoothChanged = true;
                }
            }
            // Example: stored push is true, push is now false, and the other switches are equal.
            // pushChanged is then true, and the method returns true without rescheduling any
            // alarm.
            if (pushChanged || locationChanged || wifiChanged || bluetoothChanged) {
                changed = true;
            }
        } catch (JSONException e) {
            PLog.e(e);
            // An unreadable baseline counts as a change, so the caller sends a fresh status that
            // overwrites it.
            changed = true;
        }

        return changed;
    }

    /**
     * The dialog requires: the manifest flag is set, segments are not yet initialized, a popinfo
     * ID exists, agreement is complete, the context is an Activity, and the caller is on the main
     * thread. If any is missing, the method does nothing.
     */
    public static void showSegmentSettings(Context context) {
        // The checks are nested, so each later check runs only when all earlier ones pass.
        if (PopInfoSettings.getBooleanMeta(context, "POPINFO_SHOW_SEGMENT_SETTINGS") && (0x356 & 0x7f) * 9
                < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            if (!PopinfoPreferences.getFlag(context, "popinfo_segment_initialized")) {
                if (hasPopinfoId(context)
                        && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.X + 197
                        == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.X + 47) << 2
                        && PopinfoPreferences.isAgreementComplete(context) && (0x16b & 0x7f) * 17
                        >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
                    if (context instanceof Activity
                            && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V + 269
                            == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V + 41) << 2) {
                        // This compares the current thread with the main looper's thread, because
                        // the dialog is built on the caller's thread.
                        if (Thread.currentThread().equals(context.getMainLooper().getThread())
                                && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M + 329
                                == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M + 71) << 2) {
                            // The cast is guarded by the instanceof test above.
                            PopupDialogs.createDialog((Activity) context, PopupDialogs.DLG_INIT_SEGMENT);
                        }
                    }
                }
            }
        }
    }
}
