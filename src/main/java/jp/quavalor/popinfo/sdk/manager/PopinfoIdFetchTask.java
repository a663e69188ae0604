/*
 * Sleeps for the delay on LoadTask's worker thread, then makes sure an ID is registered and reads
 * the stored ID back for the callback, which runs on the main thread.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * Gets the popinfo ID after the given delay, registering it first when the device has none.
 */
final class PopinfoIdFetchTask extends LoadTask<String> {
    private final long delay;

    PopinfoIdFetchTask(PopinfoAsyncCallback<String> callback, Context context, long delay) {
        super(callback, context);
        this.delay = delay;
    }

    @Override
    String load() {
        try {
            // An interrupt cuts the wait short; it is logged and the ID steps go ahead at once.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            PLog.e(e);
        }
        // Without an ID yet, registers and activates one now.
        PopinfoUserManager.initPopinfoId(context);
        return Popinfo.getPopinfoId(context);
    }
}
