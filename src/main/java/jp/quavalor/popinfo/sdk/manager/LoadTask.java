package jp.quavalor.popinfo.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * Runs load() on a worker thread and hands its result to the callback on the main thread.
 */
abstract class LoadTask<T> {
    private final PopinfoAsyncCallback<T> callback;

    LoadTask(PopinfoAsyncCallback<T> callback) {
        this.callback = callback;
    }

    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = load();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }
        }).start();
    }

    abstract T load();
}
