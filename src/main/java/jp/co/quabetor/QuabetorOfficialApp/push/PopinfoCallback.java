package jp.co.quabetor.QuabetorOfficialApp.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;

/*
 * Popinfo使用時のコールバック
 */
public class PopinfoCallback extends PopinfoBaseCallback {

    private static final String TAG = PopinfoCallback.class.getSimpleName();

    public PopinfoCallback() {
    }

    /**
     * オプトインクエスト開始時に呼び出されます。
     *
     * @param context Context
     */
    @Override
    public void onOptInStarted(Context context) {
        Logger.log(Log.VERBOSE, TAG, "onOptInStarted()", null);
    }

    /**
     * オプトインクエスト終了時に呼び出されます。
     *
     * @param context Context
     */
    @Override
    public void onOptInEnded(Context context, boolean success, boolean optin) {
        Logger.log(Log.VERBOSE, TAG, "onOptInEnded(" + success + ", " + optin +")", null);
    }

    /**
     * イベントを送信する直前に呼び出されます。
     *
     * @param context Context
     */
    @Override
    public List<PopinfoEventItem> onPrepareSendingEvents(Context context) {
        // Defers to the base class; no events are added or removed here.
        return super.onPrepareSendingEvents(context);
    }

    /**
     * Popinfo IDを取得した際に呼び出されます。
     *
     * @param context   Context
     * @param popinfoId PopinfoID
     */
    @Override
    public void onGotPopinfoId(Context context, String popinfoId) {
        Logger.log(Log.VERBOSE, TAG, "onGotPopinfoId(" + popinfoId + ")", null);
    }

    /**
     * タップした際のアクションの際に呼び出されます。
     *
     * @param context  Context
     * @param infoId   InfoID
     * @param action   Info action
     * @param activity Intent
     */
    @Override
    public boolean onInfoTapAction(Context context, long infoId, String action, Intent activity) {
        Logger.log(Log.VERBOSE, TAG, "onInfoTapAction(" + infoId + ", " + action + ")", null);

        // Always returns false after logging; no tap handling is done here.
        return false;
    }

    /**
     * ポップアップ画面が表示された直後に呼び出されます。
     *
     * @param context Context
     * @param infoId  InfoID
     */
    @Override
    public boolean onPopupViewAppeared(Context context, String infoId) {
        Logger.log(Log.VERBOSE, TAG, "onPopupViewAppeared(" + infoId + ")", null);

        // Always returns false after logging; no popup handling is done here.
        return false;
    }

    /**
     * 通知のカスタマイズ。プッシュ通知を表示する直前に呼び出されます。
     *
     * @param context Context
     * @param json    json
     * @param url     url
     * @param bitmap  bitmap
     * @param intent  Intent
     */
    @Override
    public Notification onNotificaitonAppeared(Context context,
                                               String json,
                                               String url,
                                               Bitmap bitmap,
                                               PendingIntent intent) {

        Logger.log(Log.VERBOSE, TAG, "onNotificaitonAppeared(" + json + ")", null);

        // Only the url argument is used. The json, bitmap and the supplied PendingIntent are
        // ignored, so a tap always opens the DialogActivity intent built by NotificationHelper.
        return NotificationHelper.createNotification(context, url);
    }


    /**
     * トークンが登録された時に呼び出されます。
     *
     * @param context Context
     * @param token   Token
     */
    @Override
    public void onTokenRegistered(Context context, String token) {
        Logger.log(Log.VERBOSE, TAG, "onTokenRegistered(" + token + ")", null);
    }

    /**
     * プッシュ通知を受信した直後に呼び出されます。
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onReceivedPushMessage(Context context, Intent intent) {
        Logger.log(Log.VERBOSE, TAG, "onReceivedPushMessage()", null);
    }

    /**
     * ビーコンを受信した際に呼び出されます。
     */
    @Override
    public void onFindIBeaconDeviceIn(Context context, String uuid, int beaconMajor, int beaconMinor, int rssi) {
    }

    /**
     * Location updates are received but ignored, like beacon sightings above.
     */
    @Override
    public void onUpdateLocation(Context context, Location location) {

    }

    /**
     * Message画面となるActivityクラスの取得メソッドです。
     *
     * @param context Context
     */
    @Override
    public Class<?> updateMessageActivity(Context context) {
        // Defers to the base class, so the default message activity is kept.
        return super.updateMessageActivity(context);
    }


    /**
     * Popup画面となるActivityクラスの取得メソッドです。
     *
     * @param context Context
     */
    @Override
    public Class<?> updatePopupActivity(Context context) {
        // Defers to the base class, so the default popup activity is kept.
        return super.updatePopupActivity(context);
    }
}
