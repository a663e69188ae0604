/*
 * Tracks whether the host app is in the foreground by listening to activity lifecycle and
 * configuration callbacks on one shared instance. When a non-popup activity resumes while
 * foreground is false, it sends a "foreground" event, sets the flag and starts three service
 * actions. It also records an app-active event once per session, using the stored
 * "popinfo_session_start" flag. When the activity last recorded as front stops, it records a
 * background event, clears that flag and foreground, and requests a background condition check. An
 * orientation change sets configChanged, so the next resume is skipped and stops are ignored until
 * that resume clears it.
 */
package jp.quavalor.popinfo.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBasePopup;
import jp.quavalor.popinfo.sdk.event.EventAction;
import jp.quavalor.popinfo.sdk.event.EventTracking;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {

    /**
     * アプリがフォアグラウンドになっているかどうかのフラグ。<br>
     * ここでいうフォアグラウンドとはアプリのActivityが一つでもリジュームされていることを指す。
     */
    private boolean foreground = false;

    /** 前面のActivityのクラス名 */
    private String activityName;

    /** 画面の向きが変わった直後かどうかのフラグ */
    private boolean configChanged = false;

    /**
     * Starts undefined, so the first configuration callback that reports a real orientation counts
     * as a change and sets configChanged.
     */
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Created lazily in getInstance without synchronization; register and every callback share it,
     * so foreground and activityName are process-wide.
     */
    private static ActivityLifecycleTracker instance;

    private ActivityLifecycleTracker() {

    }

    /**
     * {@link Application.ActivityLifecycleCallbacks}の受信を開始します。
     *
     * @param app
     *            {@link Application}
     */
    public static void register(Application app) {
        // Unregistering first keeps repeated register calls from adding the same instance twice,
        // which would deliver each callback twice and send duplicate foreground and background
        // events.
        app.unregisterActivityLifecycleCallbacks(getInstance());
        app.unregisterComponentCallbacks(getInstance());
        app.registerActivityLifecycleCallbacks(getInstance());
        app.registerComponentCallbacks(getInstance());
        return;
    }

    /**
     * 指定された{@link Activity}がPopinfo SDKのActivityかどうかを調べず。
     *
     * @return {@code true}
     *         指定された{@link Activity}はPopinfo SDKのActivityである。{@code false}
     *         それ以外の場合。
     */
    private boolean isPopinfoActivity(Activity activity) {
        Class<?> clazz = activity.getClass();
        // isInstance also matches subclasses of PopinfoBasePopup, so SDK popups and their
        // subclasses never toggle foreground or session state.
        return (clazz == PopinfoBasePopup.class || PopinfoBasePopup.class.isInstance(activity));
    }

    /**
     * このクラスの唯一のインスタンスを返します。
     *
     * @return このクラスの唯一のインスタンス
     */
    public static ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
        }
        return instance;
    }

    /**
     * 前面のActivityのクラス名を設定します。
     *
     * @param activity
     *            前面のActivity
     */
    private void setActivityName(Activity activity) {
        this.activityName = activity.getClass().getName();
    }

    /**
     * 前面のActivityのクラス名を返します。
     *
     * @return 前面のActivityのクラス名
     */
    public final String getActivityName() {
        return activityName;
    }

    /**
     * フォアグラウンドかどうか調べます。
     *
     * @return {@code true} アプリがフォアグラウンド。{@code false} それ以外
     */
    public final boolean isForeground() {
        return foreground;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (PLog.isDebugOut(activity)) {
            PLog.requestWritePermission(activity);
        }
        PLog.d("<LyfeCycleCallback> onActivityCreated: " + activity.getClass().getName() + " onCreate");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        PLog.d("<LyfeCycleCallback> onActivityDestroyed: " + activity.getClass().getName() + " onDestroy");
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        PLog.d("<LyfeCycleCallback> onActivityPaused: " + activity.getClass().getName() + " onPause");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        PLog.d("<LyfeCycleCallback> onActivityResumed: " + activity.getClass().getName() + " onResume");

        // The first resume after an orientation change is treated as part of the rotation;
        // clearing the flag here means only that one resume is skipped, and activityName is not
        // updated for it.
        if (configChanged) {
            this.configChanged = false;
            return;
        }

        if (!isPopinfoActivity(activity)) {
            // Example: going from app activity A to B resumes B while foreground is already true,
            // so no event fires; only a resume after a background stop does.
            if (!foreground) {
                // アプリのActivityがリジュームされたらフォアグラウンドとみなす。
                EventTracking.requestEventSend(activity, "foreground");
                foreground = true;
                PLog.d("<LyfeCycleCallback> Foreground");

                PopinfoUtils.startServiceWithAction(activity, "jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM");
                PopinfoUtils.startServiceWithAction(activity, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
                PopinfoUtils.startServiceWithAction(activity, "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");
            }

            // セッションが開始されていなければ、アクティブになったことを記録する。
            if (!PopinfoPreferences.getFlag(activity, "popinfo_session_start")) {
                PLog.d("<LyfeCycleCallback> Active");
                EventTracking.addEventTracking(activity, "_S.app.active", null);
                // セッション開始のフラグを格納する。
                PopinfoPreferences.putBoolean(activity, "popinfo_session_start", true);
            }
        }

        // Runs for popups too, so a popup in front becomes activityName and its own stop is then
        // ignored by the popup check.
        setActivityName(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        PLog.d("<LyfeCycleCallback> onActivitySaveInstanceState: " + activity.getClass().getName()
                + " onSaveInstanceState");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        PLog.d("<LyfeCycleCallback> onActivityStarted: " + activity.getClass().getName() + " onStart");
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        PLog.d("<LyfeCycleCallback> onActivityStopped: " + activity.getClass().getName() + " onStop");
        // While a rotation is pending, stops are ignored so the rotation is not counted as going
        // to the background.
        if (configChanged) {
            return;
        }

        // Example: A stops after B has resumed, so activityName names B and A's stop is ignored;
        // null means no resume has set a name yet.
        if (activityName == null || !activityName.equals(activity.getClass().getName())) {
            // このActivityが前面のActivityでない場合は、なにもしない。
            return;
        }

        if (isPopinfoActivity(activity)) {
            return;
        }
        // 前面のActivityがストップしたので、バックグラウンドとみなす。
        PLog.d("<LyfeCycleCallback> background");
        EventTracking.addEventTracking(activity, "_S.app.background", null);
        PopinfoPreferences.putBoolean(activity, "popinfo_session_start", false);
        foreground = false;

        // バックグラウンドに遷移したイベントを呼び出す。
        EventAction.requestCheckCondition(activity, "background");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        PLog.d("<LyfeCycleCallback> onConfigurationChanged:orientation: " + newConfig.orientation);
        // Only a change in orientation sets configChanged; a callback that reports the same
        // orientation leaves the flag alone.
        if (newConfig.orientation != lastOrientation) {
            PLog.d("<LyfeCycleCallback> orientation changed:" + newConfig.orientation);
            lastOrientation = newConfig.orientation;
            this.configChanged = true;
        }
    }

    @Override
    public final void onLowMemory() {
    }
}
