/*
 * Turns an incoming push Intent into a notification, and into a popup where one is set up.
 * Processing stops early if the message has no id, if agreement or enablement is missing, if
 * detail is absent outside push-only mode, or if the id is a duplicate. A tab-delimited list of
 * recent ids in preferences detects duplicates. App callbacks in PopinfoCallbackDispatcher can
 * veto display, supply the popup and message activities, and supply a ready-made Notification;
 * NotificationHelper builds one when none is supplied.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import jp.quavalor.popinfo.sdk.PopinfoService;
import jp.quavalor.popinfo.sdk.PopinfoSettingUtils;
import jp.quavalor.popinfo.sdk.baseui.PopinfoNotificationDispatcher;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoCallbackDispatcher;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.event.EventTracking;

public final class MessageHandler {

    public static void handlePushMessage(Context context, Intent intent) {
        PLog.i("<PMessagingManager> onMessage()");

        // In debug builds of the SDK, logs every extra before normalisation.
        if (PLog.isDebugSdk(context)) {
            for (String key : intent.getExtras().keySet()) {

                PLog.v(key + ": " + intent.getExtras().get(key));
            }
        }

        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) {
                // Rewrites the extras in place, so every later copy of this intent (widget
                // service, popup, payload) carries "\n" line endings.
                intent.putExtra(key, ((String) value).replace("\r\n", "\n"));
            }
        }

        String messageId = intent.getStringExtra("id");
        // Messages without an id are dropped before any event is recorded. Messages with an id are
        // recorded even when the checks below stop display.
        if (intent.getStringExtra("id") == null) {
            return;
        }
        EventTracking.addEventTracking(context, "_push.receive", EventTracking.makeEventValue("id", messageId));
        // Boolean.valueOf(String) is true only for "true", ignoring case. A missing or other value
        // gives false.
        boolean hasDetail = Boolean.valueOf(intent.getStringExtra("has_detail"));

        if (!PopinfoPreferences.isAgreementComplete(context) || !PopinfoPreferences.isEnabled(context)) {
            return;
        }

        // Outside push-only mode, only messages with detail go on.
        if (!PopInfoSettings.usesPushOnly(context) && !hasDetail) {
            return;
        }

        // This flag reset and the list broadcast happen before the duplicate check, so they also
        // run for repeated ids.
        PopinfoPreferences.setMessagesReceived(context, false);

        Intent messageList = new Intent("jp.quavalor.popinfo.sdk.intent.UPDATE_LIST");
        // Setting the package limits the broadcast to this app.
        messageList.setPackage(context.getPackageName());
        context.sendBroadcast(messageList);

        // Avoid processing duplicate message.
        String recentMessages = PopinfoPreferences.getString(context, "popinfo_recent_messages", "\t");
        // The list is "\t", then "\t123\t" after id 123, then "\t456\t123\t" after id 456.
        // Searching for "\t123\t" matches whole ids only, so id 12 does not match 123.
        if (recentMessages.indexOf("\t" + messageId + "\t") >= 0) {
            PLog.w("Ignoring duplicate message (id: " + messageId + ")");
            return;
        }

        PLog.toast(context, "message received");

        // Update list of last received messages.
        recentMessages = "\t" + messageId + recentMessages;
        // New ids are prepended, so the cut removes the oldest ids first. A partly cut last id has
        // no closing tab and can no longer match.
        if (recentMessages.length() > 1024) {
            recentMessages = recentMessages.substring(0, 1024);
        }
        PopinfoPreferences.putString(context, "popinfo_recent_messages", recentMessages);

        // Only messages with detail start the widget-update service, which receives all the
        // normalised extras.
        if (hasDetail) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("jp.quavalor.popinfo.sdk.intent.UPDATE_WIDGET");
            serviceIntent.putExtras(intent.getExtras());
            PopinfoUtils.startPopinfoService(context, serviceIntent);
        }

        // Callback
        String message = PopinfoUtils.decodeBase64(intent.getStringExtra("message"));

        // A false return stops before the popup and the notification. The id is already recorded,
        // so a resend is ignored as a duplicate.
        if (!PopinfoCallbackDispatcher.dispatchNotificationStarted(context, messageId, message, intent.getStringExtra("icon"), intent)) {
            // Prevent display
            return;
        }

        Intent popupIntent = null;
        if (PopInfoSettings.usesPopup(context) &&
                PopinfoPreferences.getFlag(context, "popinfo_popup_enabled")) {
            // Callback
            if (PopinfoCallbackDispatcher.dispatchPopupViewAppeared(context, message)) {
                // Popup
                Class<?> popupActivity = PopinfoCallbackDispatcher.getPopupActivity(context);
                // A popup is prepared only when the callback supplies an activity class.
                if (popupActivity != null) {
                    popupIntent = new Intent(context, popupActivity);
                    popupIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    popupIntent.putExtras(intent.getExtras());
                    // Without lock-screen display, the popup starts at once. Otherwise popupIntent
                    // is kept and used below as the heads-up intent.
                    if (!PopinfoUtils.canShowOnLockScreen(context)) {
                        context.startActivity(popupIntent);
                    }
                }
            }
        }

        // Notification
        Class<?> messageActivity = PopinfoCallbackDispatcher.getMessageActivity(context);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the message activity instead
        // of stacking another.
        Intent activityIntent = new Intent(context, messageActivity);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra("id", messageId);
        activityIntent.putExtra("src", "_notification");

        // Used on the service path: PopinfoService gets the activity intent and the original push
        // intent as extras.
        Intent serviceIntent = new Intent(context, PopinfoService.class);
        serviceIntent.setAction("jp.quavalor.popinfo.sdk.intent.START_ACTIVITY");
        serviceIntent.addCategory("_notification");
        serviceIntent.putExtra("activity", activityIntent);
        serviceIntent.putExtra("payload", intent);

        int requestcode;
        if (messageId.length() > 5) {
            // Uses the last five characters. Id "1234567" gives 34567, so ids ending in the same
            // five digits share a request code, and a non-numeric id makes parseInt throw.
            requestcode = Integer.parseInt(messageId.substring(messageId.length() - 5));
        } else {
            requestcode = Integer.parseInt(messageId);
        }

        PendingIntent pendingIntent;
        // Apps targeting Android 12 or later open PopinfoNotificationDispatcher, an activity,
        // directly on tap. Older targets route the tap through PopinfoService.
        if (PopinfoUtils.isTargetSdkAtLeastS(context)) {
            Intent dispatcherIntent = new Intent(context, PopinfoNotificationDispatcher.class);
            dispatcherIntent.putExtra("payload", intent);
            dispatcherIntent.putExtra("activity", activityIntent);
            pendingIntent = PendingIntent.getActivity(context, requestcode, dispatcherIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            pendingIntent = PendingIntent.getService(context, requestcode, serviceIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // At API 18 and below, an existing PendingIntent with this request code has its extras
            // updated instead of being cancelled.
            pendingIntent = PendingIntent.getService(context, requestcode, serviceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // The callback may supply the whole notification. Only a null return falls back to the
        // built-in builder.
        Notification notification = PopinfoCallbackDispatcher.createNotification(context, messageId, message, intent.getStringExtra("icon"), pendingIntent);
        if (notification == null) {

            PendingIntent headsUp = null;
            // Request code 0 is shared, so each message's heads-up intent replaces the previous
            // one. On Android Q or later with heads-up persistence on, an empty Intent is used
            // instead.
            if (popupIntent != null && PopinfoUtils.canShowOnLockScreen(context)) {
                headsUp = PendingIntent.getActivity(context, 0, popupIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (PopinfoUtils.isQOrLater() && PopinfoSettingUtils.isHeadsUpPersistenceEnabled(context)) {
                headsUp = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            notification = NotificationHelper.buildNotification(context, message, intent.getStringExtra("badge"), pendingIntent, intent.getStringExtra("icon"), NotificationChannelManager.getNotificationChannelId(context), headsUp);
        }

        // The notification is keyed by message id, and the received-message callback runs only
        // after it is shown.
        NotificationHelper.showNotification(context, notification, messageId);
        PopinfoCallbackDispatcher.dispatchReceivedPushMessage(context, intent);
    }
}
