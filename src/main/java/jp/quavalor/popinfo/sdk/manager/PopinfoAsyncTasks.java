/*
 * Starts background tasks that fetch or verify the popinfo ID, fetch the device ID, look up a
 * value by URL and fetch a count, and each reports through a PopinfoAsyncCallback. The ID, verify
 * and count methods first check on the calling thread that a popinfo ID is stored and that
 * DailySync is active. When a check fails they call the callback at once with a fallback value and
 * start no task. Otherwise the callback is handed to a new task that is started with execute(),
 * and the result arrives later from that task.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * 非同期タスクを開始するメソッド群です。
 */
public final class PopinfoAsyncTasks {

    /**
     * popinfo ID が空、または同期が利用できない場合は null を通知します。
     */
    public static void fetchPopinfoIdAsync(final Context context, final long delay, final PopinfoAsyncCallback<String> callback) {
        // Every check runs on the calling thread before any task object is created.
        if (TextUtils.isEmpty(Popinfo.getPopinfoId(context))
                || MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.c + 631
                != (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.c + 121) << 2
                || !DailySync.isActive(context)) {
            // The fallback is delivered synchronously, before this method returns, so callers must
            // cope with the callback firing inside the call.
            callback.onResponse(null);
            return;
        }
        (new PopinfoIdFetchTask(callback, context, delay)).execute();
    }

    /**
     * popinfo ID が空、または同期が利用できない場合は false を通知します。
     */
    public static void verifyPopinfoIdAsync(final Context context, final String id, final PopinfoAsyncCallback<Boolean> callback) {
        // Both nested ifs fall through to one shared fallback, so an empty ID and an inactive sync
        // both report FALSE.
        if (!TextUtils.isEmpty(Popinfo.getPopinfoId(context))
                && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M + 177
                == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M + 33) << 2) {
            if (DailySync.isActive(context)
                    && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.h + 301
                    == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.h + 31) << 2) {
                (new VerifyPopinfoIdTask(callback, context, id)).execute();
                return;
            }
        }
        callback.onResponse(Boolean.FALSE);
    }

    /**
     * There is no ID or sync check here, so the task always starts directly.
     */
    public static void fetchDeviceIdAsync(final Context context, final PopinfoAsyncCallback<String> callback) {
        (new DeviceIdTask(callback, context)).execute();
    }

    /**
     * The URL goes to the task without any checks.
     */
    public static void fetchByKeyAsync(final String url, final PopinfoAsyncCallback<String> callback) {
        (new KeyLookupTask(callback, url)).execute();
    }

    /**
     * popinfo ID が空、または同期が利用できない場合は -1 を通知します。
     */
    public static void fetchCountAsync(final Context context, final PopinfoAsyncCallback<Integer> callback) {
        if (!TextUtils.isEmpty(Popinfo.getPopinfoId(context))
                && 0 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            if (DailySync.isActive(context)) {
                (new CountTask(callback, context)).execute();
                return;
            }
        }
        // -1 is reported synchronously when no count request was started.
        callback.onResponse(-1);
    }
}
