/*
 * Subclasses implement load() and callers call execute(). Each call starts a new plain thread,
 * with no pool and no cancellation. The result is posted to the main looper, so onResponse always
 * runs on the UI thread, even when execute() is itself called from that thread.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * Runs load() on a worker thread and hands its result to the callback on the main thread.
 */
abstract class LoadTask<T> {
    private final PopinfoAsyncCallback<T> callback;
    final Context context;

    /**
     * Leaves context null, so only subclasses whose load() never touches the context may use this
     * constructor.
     */
    LoadTask(PopinfoAsyncCallback<T> callback) {
        this(callback, null);
    }

    LoadTask(PopinfoAsyncCallback<T> callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If load() throws an unchecked exception, the worker thread ends here and the
                // callback is never called.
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
