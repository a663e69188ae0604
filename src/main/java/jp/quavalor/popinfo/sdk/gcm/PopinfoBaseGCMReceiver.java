/*
 * Broadcast receiver that hands GCM intents to the popinfo service.
 */
package jp.quavalor.popinfo.sdk.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;

public class PopinfoBaseGCMReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        // All three must hold: a non-null intent, POPINFO_USES_GCM set true, and push enabled;
        // otherwise the broadcast is dropped without logging.
        if (intent != null && PopInfoSettings.getBooleanMeta(context, "POPINFO_USES_GCM") && PopInfoSettings.usesPush(context)) {
            PLog.d("<PopinfoBaseGCMReceiver> Received!!" + " action=" + intent.getAction());
            PopinfoUtils.startPopinfoService(context, intent);
        }
    }
}
