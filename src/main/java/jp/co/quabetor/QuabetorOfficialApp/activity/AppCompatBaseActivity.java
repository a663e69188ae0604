/*
 * Base of the app's screens for permissions, dialogs and login state. presentDialog shows a
 * DialogFactory dialog under the fragment tag "dialog" only while the screen is resumed; otherwise
 * it holds the request until onResume. A dialog's response action goes through postResponse, which
 * runs onDialogResponse on a later message of the calling thread's looper. requestPermission and
 * onRequestPermissionsResult both end in continueWithPermission or continueWithoutPermission,
 * which subclasses override. preferences is created in onCreate and backs isLoggedIn.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;

public abstract class AppCompatBaseActivity extends AppCompatActivity {
    /**
     * Log tag shared by every message from this class and its subclasses.
     */
    protected static final String tag = "b";

    static {
        // Runs once, when the class is loaded, before any instance exists.
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    /**
     * Null until onCreate; isLoggedIn dereferences it, so calling that earlier throws
     * NullPointerException.
     */
    public AppPreferences preferences;
    // Resumed flag
    private boolean resumed = false;
    // Pending Dialog
    private DialogData pendingDialog = null;



    /*
     * This method is used to request a specific permission.
     */
    protected final void requestPermission(@NonNull String permission) {
        // Every request from this class uses request code 1001.
        Logger.log(Log.DEBUG, tag, "requestPermission - requestCode: " + 1001 + " permission: " + permission, null);
        // When the permission is not granted, the system asks the user and the answer arrives in
        // onRequestPermissionsResult with code 1001; nothing else runs here.
        if(!(ContextCompat.checkSelfPermission(getApplicationContext(), permission)==PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1001);
            return;
        }
        // When the permission is already held, the continuation runs at once, with no system
        // prompt.
        continueWithPermission(1001, permission);
    }

    /*
     * This method is used to continue with a specific permission.
     */
    protected void continueWithPermission(int requestCode, @NonNull String permission) {
        // The default only logs; subclasses override it to do the work that needs the permission.
        Logger.log(Log.DEBUG, tag, "continueWithPermission - requestCode: " + requestCode + " permission: " + permission, null);
    }

    /*
     * This method is used to continue without a specific permission.
     */
    protected void continueWithoutPermission(int requestCode, @NonNull String permission) {
        // Reached on denial. By default it only logs, so without an override a denial has no
        // visible effect from this class.
        Logger.log(Log.DEBUG, tag, "continueWithoutPermission - requestCode: " + requestCode + " permission: " + permission, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before isLoggedIn, which reads preferences.
        preferences = new AppPreferences(getApplicationContext());

    }

    /*
     * This method is used to present a dialog.
     */
    public final void presentDialog(DialogData dialogData) {
        // dialogData must be non-null, because it is dereferenced before anything else happens.
        Logger.log(Log.VERBOSE, tag, "requestShowDialog " + dialogData.getResponseType(), null);
        // Only the most recent deferred dialog is kept; a second call before onResume replaces the
        // first. Showing a DialogFragment after state is saved can throw IllegalStateException,
        // hence the wait.
        if (!resumed) {
            Logger.log(Log.DEBUG, tag, "Wait Show Dialog " + dialogData.getResponseType(), null);
            pendingDialog = dialogData;
            return;
        }
        // a dialog carrying a response action posts it before being shown
        if (dialogData.getResponseAction() != 0) {
            // The response is queued on a handler, not run now, so onDialogResponse runs after
            // this method has shown the dialog; for action 6 that means finish() is called with
            // the dialog already up.
            postResponse(dialogData.getResponseType(), dialogData.getResponseAction(), dialogData.getResponseData());
        }
        // if previous dialog was shown, remove the dialog.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The removal and the new dialog share one transaction, so at most one fragment holds the
        // "dialog" tag.
        Fragment prev = manager.findFragmentByTag("dialog");
        if (prev != null) {
            Logger.log(Log.DEBUG, tag, "requestShowDialog prev dialog remove", null);
            // Removing the old dialog means a new presentDialog replaces a dialog still on screen
            // instead of stacking on top of it.
            transaction.remove(prev);
        }
        // create dialog with DialogFactory
        DialogFragment dialog = DialogFactory.newInstance(dialogData);
        // show(transaction, tag) adds the fragment and commits the given transaction itself, so no
        // separate commit call is needed.
        dialog.show(transaction, "dialog");
    }

    /*
     * This method is used to post a response to a specific response type.
     */
    public final void postResponse(final String responseType, final int action, final Object responseData) {

        Logger.log(Log.VERBOSE, tag, "postResponse " + responseType + " action = " + action, null);
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one.
        new Handler().post(new Runnable() {
            public void run() {
                // Runs later on that looper with the captured values; the boolean it returns is
                // ignored here.
                onDialogResponse(responseType, action, responseData);
            }
        });
    }

    /*
     * This method is used to respond to a dialog.
     */
    public boolean onDialogResponse(String responseType, int action, Object responseData) {
        Logger.log(Log.VERBOSE, tag, "onDialogResponse " + responseType + " action = " + action, null);
        // Action 0 means no action and counts as handled.
        if (action == 0) {
            return true;
        }
        // Action 6 closes this activity.
        if (6 == action) {
            // finish() only schedules the close, so the method still returns true at once.
            finish();
            return true;
        }
        else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J == action) {
            // responseData must be a String here or the cast throws ClassCastException. The dialog
            // title doubles as the number, e.g. "0120" dials "tel:0120".
            String val = (String)responseData;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse( "tel:" + val ));
            startActivity(intent);
            return true;
        }
        else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.o == action) {
            String val = (String)responseData;
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(val, val);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this,R.string.str_popmsg_anycopy,Toast.LENGTH_SHORT).show();
            // This branch returns false, the same result as an unmatched action.
            return false;
        }
        // Unmatched actions end here. Subclasses call super after their own checks, and a false
        // return tells them nothing handled the action.
        return false;
    }

    /*
     * This method is used to show a call phone dialog.
     */
    public final void showCallPhoneDialog(String phoneNumber) {
        // Built fresh on each call and handed to presentDialog, which may hold it until onResume;
        // only the positive button is given an action.
        DialogData dialogData = new DialogData();
        dialogData.setMessage(getString(R.string.str_popmsg_callphone));
        dialogData.setPositiveButtonText(getString(R.string.str_yes));
        dialogData.setPositiveAction(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J);
        dialogData.setNegativeButtonText(getString(R.string.str_no));
        dialogData.setTitle(phoneNumber);
        // The same string goes into the title and the data, so the number shown is the number
        // dialled.
        dialogData.setData(phoneNumber);
        presentDialog(dialogData);
    }

    /*
     * This method is used to show a domain copy dialog.
     */
    public final void showDomainCopyDialog(String domain) {
        // Same pattern as the call dialog, but the positive action copies the domain instead of
        // dialling it; the copy branch of onDialogResponse casts the data to a String.
        DialogData dialogData = new DialogData();
        dialogData.setTitle(domain);
        dialogData.setMessage(getString(R.string.str_popmsg_domeincopy));
        dialogData.setPositiveButtonText(getString(R.string.str_yes));
        dialogData.setPositiveAction(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.o);
        dialogData.setNegativeButtonText(getString(R.string.str_no));
        // The copied text is also used as the clip label.
        dialogData.setData(domain);
        presentDialog(dialogData);
    }

    /*
     * This method is used to show a camera permission dialog.
     */
    protected final void showCameraPermissionDialog() {
        // No negative button is set, so only one button label is supplied.
        DialogData dialogData = new DialogData();
        dialogData.setTitle(getString(R.string.str_permission_setting));
        dialogData.setMessage(getString(R.string.str_popmsg_need_camera_permission));
        dialogData.setPositiveAction(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.H);
        dialogData.setPositiveButtonText(getString(R.string.str_ok));

        presentDialog(dialogData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag must be set before presentDialog, or the pending dialog would be queued again
        // instead of shown.
        resumed = true;
        // pendingDialog is cleared after the call. Because resumed is already true, presentDialog
        // shows the dialog rather than storing it, so the clear never drops a newer request.
        if (pendingDialog != null) {
            Logger.log(Log.DEBUG, tag, "Wait Dialog ReShow " + pendingDialog.getResponseType(), null);
            presentDialog(pendingDialog);
            pendingDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until the next onResume, presentDialog defers dialogs instead of showing them.
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.log(Log.DEBUG, tag, "onRequestPermissionsResult - requestCode: " + requestCode, null);
        // Only single-permission results are routed here. An interrupted request returns an empty
        // array and goes to super.
        if(grantResults.length != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // With exactly one result, index 0 of both arrays belongs to the single permission that
        // requestPermission asked for.
        int grantResult = grantResults[0];
        if(grantResult != PackageManager.PERMISSION_GRANTED) {
            // Any value other than PERMISSION_GRANTED takes the denial path; requestCode is passed
            // through unchanged so that overrides can tell requests apart.
            continueWithoutPermission(requestCode, permissions[0]);
            return;
        }
        continueWithPermission(requestCode, permissions[0]);
    }

    // Is Logged in
    public final boolean isLoggedIn() {
        // A missing or empty session id both count as logged out.
        String loginInfo = preferences.readEncryptedString("login_session_id", null);
        if (loginInfo == null) {
            return false;
        } else if (loginInfo.length() <= 0) {
            return false;
        }
        // Any non-empty stored value counts as logged in; its content is not checked.
        return true;
    }

}
