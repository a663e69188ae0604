/*
 * Each hook is an ordinary overridable method, so a subclass overrides only what it needs. The
 * return values steer the SDK: for example, null from onNotificaitonAppeared keeps the SDK's own
 * notification, and false from onNotificationStarted drops the notification.
 */
package jp.quavalor.popinfo.sdk.callback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.ActivityHelper;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage;

/**
 * The SDK's hooks into the app. The app names its subclass in the POPINFO_CALLBACK_CLASS
 * meta-data; each method here is what the SDK does when the app does not override it.
 */
public class PopinfoBaseCallback {

    public PopinfoBaseCallback() {
    }

    /**
     * @return the app's own notification, or null for the SDK's
     */
    public Notification onNotificaitonAppeared(Context context, String title, String message, Bitmap icon, PendingIntent action) {
        // Title, message, icon and tap action are all passed in, so an override can build its own
        // notification from them.
        return null;
    }

    public void onReceivedPushMessage(Context context, Intent intent) {
    }

    public void onUpdateLocation(Context context, Location location) {
    }

    public void onGotPopinfoId(Context context, String popinfoId) {
    }

    public void onTokenRegistered(Context context, String popinfoId) {
    }

    /**
     * @return attributes added to every event sent
     */
    public List<PopinfoEventItem> onPrepareSendingEvents(Context context) {
        // A fresh empty list on each call, so a caller may add to it without affecting later
        // calls.
        return new ArrayList<>();
    }

    public void onFindIBeaconDeviceIn(Context context, String uuid, int major, int minor, int rssi) {
    }

    public void onInformationOptInEnded(Context context) {
    }

    public void onLocationOptInEnded(Context context) {
    }

    public void onPushOptInEnded(Context context) {
    }

    public void onOptInStarted(Context context) {
    }

    public void onOptInEnded(Context context, boolean pushEnabled, boolean locationEnabled) {
    }

    /**
     * @return false to keep the in-app message from showing
     */
    public boolean onInappMessageAppeared(Context context, String eventTrigger, String eventName, PopinfoInappMessage message) {
        // The default true shows every matched in-app message unless an override says otherwise.
        return true;
    }

    /**
     * @return false to keep the popup from showing
     */
    public boolean onPopupViewAppeared(Context context, String message) {
        return true;
    }

    /**
     * @return true when the app handled the tap itself, so the SDK opens nothing
     */
    public boolean onInfoTapAction(Context context, long infoId, String source, Intent intent) {
        // The default false leaves opening the screen to the SDK.
        return false;
    }

    /**
     * @return the popup activity for received messages, or null for none
     */
    public Class<?> updatePopupActivity(Context context) {
        return null;
    }

    /**
     * @return the activity a notification tap opens; the app's launcher by default
     */
    public Class<?> updateMessageActivity(Context context) {
        // Delegates to ActivityHelper, which gives null when the package has no launch intent, so
        // this default can also be null.
        return ActivityHelper.getLauncherActivityClass(context);
    }

    /**
     * @return false to drop the notification
     */
    public boolean onNotificationStarted(Context context, String messageId, String message, String iconUrl, Intent intent) {
        return true;
    }

    /**
     * @return false to stop retrying the condition match
     */
    public boolean onEventActionError(Context context, String eventTrigger, List<String> eventNames, int tryCount) {
        // tryCount is passed so that an override can stop after a set number of attempts; the
        // default never stops retrying.
        return true;
    }
}
