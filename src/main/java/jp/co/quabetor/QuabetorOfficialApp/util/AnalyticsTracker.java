package jp.co.quabetor.QuabetorOfficialApp.util;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not available here: counts the screens that came
 * to the front and logs each.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private int focusCount;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onWindowFocused() {
        focusCount++;
        Logger.log(Log.INFO, TAG, "window focused #" + focusCount, null);
    }
}
