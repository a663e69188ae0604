/*
 * A pass-through activity: it copies its launch intent, relabels the copy with the START_ACTIVITY
 * action and hands it to PopinfoIntentDispatcher, then finishes at once.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.quavalor.popinfo.sdk.manager.PopinfoIntentDispatcher;

/**
 * Notification taps on Android 12 and later must start an activity: this one opens the message
 * as the service's START_ACTIVITY action does, then closes.
 */
public class PopinfoNotificationDispatcher extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The copy keeps the tap's extras and data while leaving the original launch intent
        // unchanged.
        Intent intent = new Intent(getIntent());
        intent.setAction("jp.quavalor.popinfo.sdk.intent.START_ACTIVITY");
        PopinfoIntentDispatcher.dispatch(this, PopinfoNotificationDispatcher.class, intent);
        finish();
    }
}
