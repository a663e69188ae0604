/*
 * An abstract base for the pages shown inside TopActivity. The constructor inflates the page's
 * layout into the page itself and keeps only a weak reference to the activity. The lifecycle hooks
 * clear focus on resume and hide the soft keyboard on pause. A page that needs a login calls
 * showLoginDialog, which records the waiting action in selectedAction before it asks the activity
 * for the dialog. The small final helpers all reach the activity through activityRef.get(), so
 * they are meant to run only while that activity exists.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.TopActivity;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.model.SelectedAction;

/**
 * One page of the top screen. TopActivity forwards its pause, resume, activity results and
 * dialog answers to the page on show.
 */
public abstract class TopPageView extends FrameLayout implements TopActivity.PageLifecycle {

    /**
     * Weak, so a page held elsewhere does not keep the activity alive. Every helper below calls
     * straight into get()'s result, which makes a live activity a precondition for them.
     */
    public final WeakReference<TopActivity> activityRef;
    /** The page's action that waits for a login; run after the login succeeds. */
    public int selectedAction = SelectedAction.NONE;

    protected TopPageView(TopActivity activity, int layoutId) {
        super(activity);
        activityRef = new WeakReference<>(activity);
        // With this view as root the layout's views become its children, so subclasses can call
        // findViewById right after super().
        LayoutInflater.from(activity).inflate(layoutId, this);
    }

    /** Handles an answer to one of this page's dialogs; true when handled. */
    public abstract boolean handleDialogAction(String tag, int action);

    @Override
    public void onViewResume() {
        // No field of the page keeps the keyboard when the page comes back.
        clearFocus();
    }

    @Override
    public void onViewPause() {
        // Hides any soft keyboard shown for this page's window token whenever the page is paused.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onViewActivityResult(int requestCode, int resultCode, Intent data) {
        // 999 is the login screen; its answer ends the wait of the page's action.
        if (requestCode == 999) {
            selectedAction = SelectedAction.NONE;
        }
    }

    final boolean isLoggedIn() {
        return activityRef.get().isLoggedIn();
    }

    final void startActivity(Intent intent) {
        activityRef.get().startActivity(intent);
    }

    final void startForResult(Intent intent, int requestCode) {
        activityRef.get().startActivityForResult(intent, requestCode);
    }

    /** Asks a guest to log in (8); the other button is the guest's (the given action). */
    final void showLoginDialog(String tag, int messageId, int action, int guestLabelId, int guestAction) {
        TopActivity activity = activityRef.get();
        // This is stored before the dialog is requested, so the waiting action is already known
        // when the login answer comes back.
        selectedAction = action;
        DialogData dialog = new DialogData();
        dialog.setTitle(activity.getString(R.string.str_kuroneko_members));
        dialog.setMessage(activity.getString(messageId));
        dialog.setPositiveText(activity.getString(R.string.str_login_newcreate));
        dialog.setPositiveAction(8);
        dialog.setNegativeText(activity.getString(guestLabelId));
        dialog.setNegativeAction(guestAction);
        dialog.setCancelable(true);
        dialog.setTag(tag);
        activity.requestShowDialog(dialog);
    }
}
