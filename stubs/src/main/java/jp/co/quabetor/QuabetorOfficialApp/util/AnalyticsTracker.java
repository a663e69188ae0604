package jp.co.quabetor.QuabetorOfficialApp.util;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the analytics service, which is not available here: counts the screens that came
 * to the front and logs each.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private int focusCount;
    private int clickCount;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onWindowFocused() {
        focusCount++;
        Logger.log(Log.INFO, TAG, "window focused #" + focusCount, null);
    }

    /** Whether the analytics service is running; it is not available here. */
    public boolean isEnabled() {
        return false;
    }

    public synchronized void trackClick(View view) {
        clickCount++;
        Logger.log(Log.INFO, TAG, "click #" + clickCount + " on " + view.getId(), null);
    }
}
