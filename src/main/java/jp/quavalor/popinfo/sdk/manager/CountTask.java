/*
 * Runs the unread-count query on LoadTask's worker thread and delivers the Integer to the callback
 * on the main thread; it needs the context constructor because the query takes the context.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * The number of unread messages, or -1 when no count can be taken.
 */
final class CountTask extends LoadTask<Integer> {

    CountTask(PopinfoAsyncCallback<Integer> callback, Context context) {
        super(callback, context);
    }

    @Override
    Integer load() {
        return MessageQuery.getUnreadCount(context);
    }
}
