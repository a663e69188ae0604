package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * The device's Android ID.
 */
final class DeviceIdTask {
    private final PopinfoAsyncCallback<String> callback;
    private final Context context;

    DeviceIdTask(PopinfoAsyncCallback<String> callback, Context context) {
        this.callback = callback;
        this.context = context;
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
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
