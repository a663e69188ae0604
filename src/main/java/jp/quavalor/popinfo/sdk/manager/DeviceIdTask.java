/*
 * Reads the ANDROID_ID secure setting through the context's content resolver on LoadTask's worker
 * thread, and the callback receives the string on the main thread.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.provider.Settings;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * The device's Android ID.
 */
final class DeviceIdTask extends LoadTask<String> {

    DeviceIdTask(PopinfoAsyncCallback<String> callback, Context context) {
        super(callback, context);
    }

    @Override
    String load() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
