/*
 * Runs SDK work on the IntentService worker thread, one intent at a time. onHandleIntent drops
 * intents with no action, dumps their extras when the SDK is in debug mode, and then hands each
 * intent to PopinfoIntentDispatcher together with this class.
 */
package jp.quavalor.popinfo.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.manager.PopinfoIntentDispatcher;

/**
 * Popinfo本体機能
 */
public final class PopinfoService extends IntentService {
    /**
     * デフォルトコンストラクタ
     */
    public PopinfoService() {
        // The name labels the worker thread that runs onHandleIntent.
        super("popinfo");
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // このサービスでは使用しない
        return null;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getAction() == null) {
            return;
        }

        PLog.d("[PopinfoService] onHandleIntent()");

        PLog.i("[PopinfoService] Intent: " + intent.getAction());

        if (PLog.isDebugSdk(this)) {
            // Intentのダンプ
            if (intent.getExtras() != null) {
                // Each extra is printed by string concatenation, so a null value is logged as
                // "null".
                for (String key : intent.getExtras().keySet()) {
                    PLog.v(key + ": " + intent.getExtras().get(key));
                }
            }
        }

        PopinfoIntentDispatcher.dispatch(this, PopinfoService.class, intent);
    }
}
