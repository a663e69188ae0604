/*
 * Tracks the foreground activity through lifecycle callbacks and lets code that has no activity at
 * hand start a screen from it. current is replaced on every create and resume, and cleared only
 * when the activity it points to is destroyed, so it names the screen most recently created or
 * resumed. The reference is weak, so a screen that goes away without a destroy callback is not
 * kept alive by it.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Starts a screen of the app from the screen in front, so the start goes through that screen's
 * startActivity (BaseActivity tags it with the caller's name). Each screen registers it.
 */
public final class ActivityLauncher implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLauncher instance = new ActivityLauncher();
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void register(Application application) {
        // Removing first makes repeated registration from every screen harmless: the single
        // instance is never added twice.
        application.unregisterActivityLifecycleCallbacks(instance);
        application.registerActivityLifecycleCallbacks(instance);
    }

    /** The screen in front, or null. */
    public static Activity current() {
        return current.get();
    }

    public static void launch(Class<?> target, Bundle extras) {
        Activity activity = current.get();
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check keeps a newer screen's reference when an older screen is destroyed
        // after the newer one was created.
        if (current.get() == activity) {
            current.clear();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
