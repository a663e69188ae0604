/*
 * A singleton that wraps LocalBroadcastManager. send posts an intent that carries only the action
 * string, so receivers learn which event happened but get no extras.
 */
package jp.quavalor.popinfo.sdk.broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Sends the SDK's callback actions to the app's PLocalBroadcastReceiver subclasses.
 */
public final class BroadcastSender {
    private static final BroadcastSender INSTANCE = new BroadcastSender();

    private BroadcastSender() {
    }

    public static BroadcastSender getInstance() {
        return INSTANCE;
    }

    public void send(Context context, String action) {
        // Local broadcasts are delivered only within the app's own process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
