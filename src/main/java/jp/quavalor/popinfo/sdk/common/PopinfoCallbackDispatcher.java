/*
 * Routes SDK events to one callback object and returns whatever that callback answers. The
 * callback is created the first time any dispatch method runs and is cached in a static field for
 * the life of the process. It is an instance of the class named by the app metadata key
 * POPINFO_CALLBACK_CLASS, or the default PopinfoBaseCallback when no usable class is given. Each
 * dispatch method logs first. A few of them also send a broadcast with a fixed action before they
 * call the callback.
 */
package jp.quavalor.popinfo.sdk.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import java.io.File;
import java.util.List;

import jp.quavalor.popinfo.sdk.broadcast.BroadcastSender;
import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage;
import jp.quavalor.popinfo.sdk.device.IBeaconData;
import jp.quavalor.popinfo.sdk.device.PopinfoDevice;
import jp.quavalor.popinfo.sdk.manager.NotificationHelper;

public final class PopinfoCallbackDispatcher {
    private static PopinfoBaseCallback callback;

    /**
     * Reflection runs only while the cached field is null, so the metadata is read once per
     * process. newInstance needs an accessible no-argument constructor. Any exception is logged
     * and falls through to the default, as is a class that does not extend PopinfoBaseCallback,
     * such as a missing class or one whose constructor throws.
     */
    private static PopinfoBaseCallback getCallback(Context context) {
        if (PopinfoCallbackDispatcher.callback == null) {
            String className = PopinfoUtils
                    .resolveClassName(context, PopInfoSettings.getStringMeta(context, "POPINFO_CALLBACK_CLASS"));

            if (className != null) {
                try {
                    Class<?> clazz = Class.forName(className);
                    Object object = clazz.newInstance();


                    if (object instanceof PopinfoBaseCallback) {
                        callback = (PopinfoBaseCallback) object;
                    } else {
                        PLog.e("Specified callback class does not extend PopinfoBaseCallback");
                    }
                } catch (Exception e) {
                    PLog.e(e);
                }
            }

            // This fallback means the method never returns null, so dispatch methods can call
            // through without a null check.
            if (callback == null) {
                callback = new PopinfoBaseCallback();
            }
        }

        return callback;
    }

    public static Notification createNotification(Context context, String title, String popupMsg, String iconUrl, PendingIntent action) {
        PLog.d("<PopinfoCallBack> onNotificaitonAppeared(): popupMsg=" + popupMsg + " iconUrl=" + iconUrl);
        // When customization is disabled, this returns null before the icon is downloaded and
        // without consulting the callback.
        if (!NotificationHelper.isCustomizeEnabled(context)) {
            return null;
        }

        // The file is decoded only when the push has an icon and downloadIcon reports success.
        // Otherwise the callback receives a null bitmap.
        Bitmap iconBitmap = null;
        if (iconUrl != null && PopinfoUtils.downloadIcon(context, iconUrl)) {
            // The bitmap is read from the app-private file whose name toSafeFileName derives from
            // the URL. decodeFile yields null when that file cannot be decoded, so the callback
            // must accept a null icon here too.
            File iconFile = context.getFileStreamPath(PopinfoUtils.toSafeFileName(iconUrl));
            iconBitmap = BitmapFactory.decodeFile(iconFile.getPath());
        }

        return getCallback(context)
                .onNotificaitonAppeared(context, title, popupMsg, iconBitmap, action);
    }

    public static void dispatchReceivedPushMessage(Context context, Intent gcmIntent) {
        PLog.d("<PopinfoCallBack> onReceivedPushMessage()");
        getCallback(context).onReceivedPushMessage(context, gcmIntent);
    }

    public static void dispatchUpdateLocation(Context context, Location location) {
        PLog.d("<PopinfoCallBack> onUpdateLocation()");
        getCallback(context).onUpdateLocation(context, location);
    }

    public static void dispatchGotPopinfoId(Context context, String popinfoId) {
        PLog.d("<PopinfoCallBack> onGotPopinfoId(): popinfoId=" + popinfoId);
        // The broadcast goes out before the callback runs, so broadcast listeners are still
        // notified if the callback throws.
        BroadcastSender.getInstance().send(context, "jp.quavalor.popinfo.sdk.callback.onGotPopinfoId");
        getCallback(context).onGotPopinfoId(context, popinfoId);
    }

    public static void dispatchTokenRegistered(Context context, String popinfoId) {
        PLog.d("<PopinfoCallBack> onTokenRegistered(): popinfoId=" + popinfoId);
        BroadcastSender.getInstance().send(context, "jp.quavalor.popinfo.sdk.callback.onTokenRegistered");
        getCallback(context).onTokenRegistered(context, popinfoId);
    }

    public static List<PopinfoEventItem> dispatchPrepareSendingEvents(Context context) {
        PLog.d("<PopinfoCallBack> onPrepareSendingEvents()");
        return getCallback(context).onPrepareSendingEvents(context);
    }

    public static void dispatchIBeaconDeviceIn(Context context, PopinfoDevice ibeacon) {
        PLog.d("<PopinfoCallBack> onFindWhiteListDeviceIn()");
        // A device of any other type, or null, fails the instanceof test and is dropped without
        // calling the callback.
        if (ibeacon instanceof IBeaconData) {
            IBeaconData iBeaconData = (IBeaconData) ibeacon;
            getCallback(context)
                    .onFindIBeaconDeviceIn(context, iBeaconData.uuid, iBeaconData.major, iBeaconData.minor, iBeaconData.rssi);
        }
    }

    public static void dispatchInformationOptInEnded(Context context) {
        PLog.d("<PopinfoCallBack> onPushOptInEnded()");
        getCallback(context).onInformationOptInEnded(context);
    }

    public static void dispatchLocationOptInEnded(Context context) {
        PLog.d("<PopinfoCallBack> onLocationOptInEnded()");
        getCallback(context).onLocationOptInEnded(context);
    }

    public static void dispatchPushOptInEnded(Context context) {
        PLog.d("<PopinfoCallBack> onPushOptInEnded()");
        getCallback(context).onPushOptInEnded(context);
    }

    static void dispatchOptInStarted(Context context) {
        PLog.d("<PopinfoCallBack> onOptInStarted()");
        BroadcastSender.getInstance().send(context, "jp.quavalor.popinfo.sdk.callback.onOptInStarted");
        getCallback(context).onOptInStarted(context);
    }

    static void dispatchOptInEnded(Context context) {
        // Both flags are read from preferences at dispatch time, so the callback sees the values
        // stored when opt-in finished.
        boolean pushEnabled = PopinfoPreferences.isEnabled(context);
        boolean locationEnabled= PopinfoPreferences.isLocationEnabled(context);
        PLog.d("<PopinfoCallBack> onOptInEnded(): pushEnabled:locationEnabled" + pushEnabled + ":" + locationEnabled);
        BroadcastSender.getInstance().send(context, "jp.quavalor.popinfo.sdk.callback.onOptInEnded");
        getCallback(context).onOptInEnded(context, pushEnabled, locationEnabled);
    }

    public static boolean dispatchInappMessageAppeared(Context context, String eventTrigger, String eventName, PopinfoInappMessage message) {
        PLog.d("<PopinfoCallBack> onInappMessageAppeared()");
        return getCallback(context).onInappMessageAppeared(context, eventTrigger, eventName, message);
    }

    public static boolean dispatchPopupViewAppeared(Context context, String message) {
        PLog.d("<PopinfoCallBack> onPopupViewAppeared(): msg=" + message);
        return getCallback(context).onPopupViewAppeared(context, message);
    }

    /**
     * Returns false without calling the callback unless the popup intent carries both the "id" and
     * "src" extras. The id must parse as a long: "42" becomes 42, and a non-numeric id throws
     * NumberFormatException.
     */
    public static boolean dispatchInfoTapAction(Context context, Intent intentPopup, Intent intentApp) {
        PLog.d("<PopinfoCallBack> onInfoTapAction()");
        String infoId = intentPopup.getStringExtra("id");
        String src = intentPopup.getStringExtra("src");
        if (infoId != null && src != null) {
            // For src "_widget" the popup intent is kept and marked with has_detail "true", and
            // the callback receives src "widget", because replace removes every underscore.
            if (src.equals("_widget")) {
                intentPopup.putExtra("has_detail", "true");
            } else {
                // For any other source, the callback receives the app intent instead of the popup
                // intent.
                intentPopup = intentApp;
            }

            return getCallback(context)
                    .onInfoTapAction(context, Long.valueOf(infoId), src.replace("_", ""), intentPopup);

        } else {
            return false;
        }
    }

    public static Class<?> getPopupActivity(Context context) {
        PLog.d("<PopinfoCallBack> updatePopupActivity()");
        return getCallback(context).updatePopupActivity(context);
    }

    public static Class<?> getMessageActivity(Context context) {
        PLog.d("<PopinfoCallBack> updateMessageActivity()");
        return getCallback(context).updateMessageActivity(context);
    }

    public static boolean dispatchNotificationStarted(Context context, String messageId, String message, String iconUrl, Intent intent) {
        PLog.d("<PopinfoCallBack> onNotificationStarted(): popupMsg=" + message + " iconUrl=" + iconUrl);

        return getCallback(context).onNotificationStarted(context, messageId, message, iconUrl, intent);
    }

    public static boolean dispatchEventActionError(Context context, String eventTrigger, List<String> eventNames, int tryCount) {
        PLog.d("<PopinfoCallBack> onEventActionError(): retryCount =" + tryCount);
        return getCallback(context).onEventActionError(context, eventTrigger, eventNames, tryCount);
    }
}
