/*
 * Two helpers for screens: an instance keeps the FragmentActivity it was made for, and the static
 * methods bind a map of values into TextViews by resolving each key as a view id name. The current
 * screen is held through a WeakReference that attach sets, so bindValues works only after a screen
 * has attached and while it is still alive.
 */
package jp.co.quabetor.QuabetorOfficialApp.helper;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Helps a screen: holds the screen that a helper such as WebBridge works for, and binds server
 * values to the screen being shown: each value goes into the TextView whose id name equals its
 * key (e.g. "Ji_Kokyaku_Tel" into R.id.Ji_Kokyaku_Tel). Keys without such a view are skipped.
 */
public class ActivityHelper {

    /**
     * Weak, so a closed screen can be collected; get() then returns null.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public final FragmentActivity activity;

    public ActivityHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The screen being created; BaseActivity registers each one. */
    public static void attach(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void bindValues(Map<String, Object> values) {
        // Throws NullPointerException when no screen has attached or it was collected.
        bindValuesTo(current.get().getWindow().getDecorView(), values);
    }

    public static void bindDetail(Map<String, Object> values) {
        bindValues(values);
    }

    public static void bindEvent(View row, Map<String, Object> values) {
        bindValuesTo(row, values);
    }

    public static void bindValuesTo(View root, Map<String, Object> values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // getIdentifier gives 0 when the app's package has no id of that name.
            int id = root.getResources().getIdentifier(entry.getKey(), "id", root.getContext().getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            // Views that are not TextViews and null values are left alone; other values show
            // through String.valueOf, so 42 shows as "42".
            if (view instanceof TextView && entry.getValue() != null) {
                ((TextView) view).setText(String.valueOf(entry.getValue()));
            }
        }
    }
}
