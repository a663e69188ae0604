/*
 * Turns an FCM message into the Intent form that the shared push handler takes. It proceeds only
 * when push is enabled, GCM is not configured and the data payload has entries. Every data
 * key/value pair is then copied as a string extra onto a fresh Intent, which goes to
 * MessageHandler.handlePushMessage.
 */
package jp.quavalor.popinfo.sdk.fcm;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.manager.MessageHandler;

public final class FcmMessageHandler {
    public static void handleMessage(Context context, RemoteMessage message) {
        PLog.i("<FCMHandler> fcmMessageHandler(): Received!!");
        if (!PopInfoSettings.usesPush(context)) { PLog.w("<FCMHandler> fcmMessageHandler(): popinfo PUSH Notification is unused. Check the AndroidManifest.xml (POPINFO_USES_PUSH = false)"); return; }
        if (PopInfoSettings.getBooleanMeta(context, "POPINFO_USES_GCM")) { PLog.w("<FCMHandler> fcmMessageHandler(): popinfo uses GCM. Check the AndroidManifest.xml (POPINFO_USES_GCM = true)"); return; }
        if (message.getData().size() <= 0) { PLog.w("<PopinfoMessagingService> fcmMessageHandler(): FCM payload size 0."); return; }
        // The Intent has no action or component, so only the copied extras carry the payload.
        Intent intent = new Intent();
        Iterator<Map.Entry<String, String>> it = message.getData().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        MessageHandler.handlePushMessage(context, intent);
    }
}
