/*
 * Base receiver for SDK callback broadcasts. onReceive maps each callback action to an empty hook
 * that subclasses override. The values passed to the hooks are read from PopinfoPreferences when
 * the broadcast is handled, not from intent extras.
 */
package jp.quavalor.popinfo.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;

/**
 * ローカルブロードキャストレシーバ
 */
public class PLocalBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // TextUtils.equals accepts a null action, so an intent with no action or an unknown action
        // matches no branch and calls no hook.
        String action = intent.getAction();

        if (TextUtils.equals(action, "jp.quavalor.popinfo.sdk.callback.onOptInStarted")) {
            PLog.d("<PLocalBroadcastReceiver> onOptInStarted()");
            onOptInStarted();
        } else if (TextUtils.equals(action, "jp.quavalor.popinfo.sdk.callback.onOptInEnded")) {
            // Both flags are read at delivery time, so the hook sees whatever the preferences hold
            // at that moment.
            boolean pushEnabled = PopinfoPreferences.isEnabled(context);
            boolean locationEnabled = PopinfoPreferences.isLocationEnabled(context);
            PLog.d("<PLocalBroadcastReceiver> onOptInEnded(): pushEnabled:locationEnabled"
                    + pushEnabled + ":" + locationEnabled);
            onOptInEnded(pushEnabled, locationEnabled);
        } else if (TextUtils.equals(action, "jp.quavalor.popinfo.sdk.callback.onTokenRegistered")) {
            // The token hook is given the same stored ID from PopinfoPreferences.getId that
            // onGotPopinfoId receives.
            String popinfoId = PopinfoPreferences.getId(context);
            PLog.d("<PLocalBroadcastReceiver> onTokenRegistered(): popinfoId=" + popinfoId);
            onTokenRegistered(popinfoId);
        } else if (TextUtils.equals(action, "jp.quavalor.popinfo.sdk.callback.onGotPopinfoId")) {
            String popinfoId = PopinfoPreferences.getId(context);
            PLog.d("<PLocalBroadcastReceiver> onGotPopinfoId(): popinfoId=" + popinfoId);
            onGotPopinfoId(popinfoId);
        }
    }

    /**
     * Hooks do nothing by default and overriding them is optional; they run inside onReceive, so
     * overrides should return quickly.
     */
    public void onOptInStarted() {
    }
    public void onOptInEnded(boolean isPushEnabled, boolean isLocationEnabled) {
    }
    public void onTokenRegistered(String popinfoToken) {
    }
    public void onGotPopinfoId(String popinfoId) {
    }
}
