package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * The number of unread messages, or -1 when no count can be taken.
 */
final class CountTask {
    private final PopinfoAsyncCallback<Integer> callback;
    private final Context context;

    CountTask(PopinfoAsyncCallback<Integer> callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Integer result = load();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }
        }).start();
    }

    private Integer load() {
        return MessageQuery.getUnreadCount(context);
    }
}
