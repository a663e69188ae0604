/*
 * Base list screen whose subclasses override the two empty hooks. It starts DailySync
 * initialization on creation and passes the result to onInitialized. It records appear and
 * disappear tracking events, and while resumed it listens for the UPDATE broadcast to call
 * onMessageUpdated.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.manager.DailySync;

public class PopinfoBaseList extends PopinfoActivity {
    public static final String UPDATE = "jp.quavalor.popinfo.sdk.intent.UPDATE_LIST";

    /**
     * Static, so the value saved in onPause outlives an activity recreated by a configuration
     * change such as rotation. The next instance's onResume then skips the appear event, just as
     * that onPause skipped the disappear event.
     */
    private static int savedConfigChanges = 0;

    private BroadcastReceiver updateReceiver;

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        DailySync.initialize(this, "listBaseUi", new Callback() {
            /**
             * 初期化完了(または失敗)を通知.
             * @param success 成功/失敗
             */
            @Override
            public void onInitialized(boolean success) {
                PopinfoBaseList.this.onInitialized(success);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(savedConfigChanges == 0) {
            EventTracking.addEventTracking(this, "_S.list.appear", null);
        }

        // A new receiver is made on each resume and removed in onPause, so UPDATE broadcasts reach
        // onMessageUpdated only while the screen is in the foreground.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onMessageUpdated();
            }
        };

        // Only senders holding this package's C2D_MESSAGE permission are delivered, and the
        // receiver is not exported to other apps.
        registerReceiver(updateReceiver, new IntentFilter(UPDATE),
                getPackageName() + ".permission.C2D_MESSAGE", null, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        savedConfigChanges = getChangingConfigurations();
        if(savedConfigChanges == 0) {
            EventTracking.addEventTracking(this, "_S.list.disappear", null);
        }
        if(updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    /**
     * 初期化完了(または失敗)を通知.
     * @param success 成功/失敗
     */
    public void onInitialized(boolean success) {
    }

    /**
     * メッセージリストが更新されたことを通知.
     */
    public void onMessageUpdated() {
    }
}
