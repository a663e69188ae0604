/*
 * Answers false without any network call when the ID is null or differs from the stored one.
 * Otherwise it loads the users status on LoadTask's worker thread and treats any IOException,
 * PopinfoApiException included, as false.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.net.UsersStatusRequest;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * True when the ID is this device's popinfo ID and the users server knows it.
 */
final class VerifyPopinfoIdTask extends LoadTask<Boolean> {
    private final String id;

    VerifyPopinfoIdTask(PopinfoAsyncCallback<Boolean> callback, Context context, String id) {
        super(callback, context);
        this.id = id;
    }

    @Override
    Boolean load() {
        if (id == null || !id.equals(Popinfo.getPopinfoId(context))) {
            return Boolean.FALSE;
        }
        try {
            // The response is not inspected: reaching the next line without an exception is the
            // whole success test.
            new UsersStatusRequest(context).load();
            return Boolean.TRUE;
        } catch (IOException e) {
            PLog.e(e);
            return Boolean.FALSE;
        }
    }
}
