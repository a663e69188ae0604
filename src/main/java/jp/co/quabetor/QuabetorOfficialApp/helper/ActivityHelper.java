package jp.co.quabetor.QuabetorOfficialApp.helper;

import androidx.fragment.app.FragmentActivity;

/** Holds the screen that a helper such as WebBridge works for. */
public class ActivityHelper {
    public final FragmentActivity activity;

    public ActivityHelper(FragmentActivity activity) {
        this.activity = activity;
    }
}
