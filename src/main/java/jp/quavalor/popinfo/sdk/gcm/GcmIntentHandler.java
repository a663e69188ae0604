/*
 * Passes GCM broadcast Intents unchanged to MessageHandler.handlePushMessage, the same entry point
 * the FCM path uses.
 */
package jp.quavalor.popinfo.sdk.gcm;

import android.content.Context;
import android.content.Intent;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.manager.MessageHandler;

public final class GcmIntentHandler {

    public static void handleReceiveAction(Context context, Intent intent) {
        String action = intent.getAction();
        // Any action other than the RECEIVE action is silently ignored.
        if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            forwardGcmIntent(context, intent);
        }
    }

    public static void forwardGcmIntent(Context context, Intent intent) {
        PLog.i("GCM message received");
        MessageHandler.handlePushMessage(context, intent);
    }
}
