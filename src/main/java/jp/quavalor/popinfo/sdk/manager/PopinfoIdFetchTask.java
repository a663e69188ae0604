package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * Gets the popinfo ID after the given delay, registering it first when the device has none.
 */
final class PopinfoIdFetchTask {
    private final PopinfoAsyncCallback<String> callback;
    private final Context context;
    private final long delay;

    PopinfoIdFetchTask(PopinfoAsyncCallback<String> callback, Context context, long delay) {
        this.callback = callback;
        this.context = context;
        this.delay = delay;
    }

    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = load();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }
        }).start();
    }

    private String load() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            PLog.e(e);
        }
        // Without an ID yet, registers and activates one now.
        PopinfoUserManager.initPopinfoId(context);
        return Popinfo.getPopinfoId(context);
    }
}
