/*
 * Receives the resolved address on the main thread and passes it, together with the message ID, to
 * the navigator; if the navigator throws InvalidArgumentException, it is only logged and nothing
 * else happens for that click.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException;

/**
 * Opens the page a click-tracking URL resolved to.
 */
final class UrlClickCallback implements PopinfoAsyncCallback<String> {
    private final Context context;
    private final long messageId;

    UrlClickCallback(Context context, long messageId) {
        this.context = context;
        this.messageId = messageId;
    }

    @Override
    public void onResponse(String url) {
        try {
            PopinfoNavigator.openUrl(context, url, messageId);
        } catch (InvalidArgumentException e) {
            PLog.e(e);
        }
    }
}
