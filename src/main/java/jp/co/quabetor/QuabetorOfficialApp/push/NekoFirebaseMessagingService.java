package jp.co.quabetor.QuabetorOfficialApp.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.quavalor.popinfo.sdk.Popinfo;

/*
 * 登録サービス
 * Popinfoを使う場合はFirebaseMessagingServiceを継承してください。
 */
public class NekoFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = NekoFirebaseMessagingService.class.getSimpleName();

    /**
     * トークンが更新された時の処理
     *
     * @param token トークン
     */
    @Override
    public void onNewToken(String token) {
        // Every refreshed token is passed on to Popinfo, not only the first one.
        Logger.log(Log.DEBUG, TAG, "Refreshed token: " + token, null);
        // Popinfoライブラリにトークンを渡します。
        Popinfo.setToken(this, token);
    }

    /**
     * プッシュ通知受信時の処理
     *
     * @param message プッシュ通知
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // getMessageId falls back to the "message_id" key when "google.message_id" is absent; the
        // id is only logged.
        String messageId = message.getMessageId();
        Logger.log(Log.DEBUG, TAG, "Message received" + messageId, null);
        // Every message goes to Popinfo, including ones with no id.
        Popinfo.fcmMessageHandler(this, message);
    }
}
