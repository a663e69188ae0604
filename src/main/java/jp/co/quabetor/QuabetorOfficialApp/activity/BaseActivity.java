/*
 * Base class for the app's screens, adding shared behaviour on top of the activity lifecycle.
 * onCreate builds the preferences store that the login and web-instruction checks read. The
 * lifecycle overrides keep the resumed, stopped, startedActivity and leavingApp flags. These
 * decide whether a dialog is shown at once or held until onResume, and whether onRestart turns off
 * the transition animation. Dialogs are described by DialogData and all go through
 * requestShowDialog, whose actions come back later through postResponse to onDialogResponse.
 * Permission requests, customer-info loading behind a cancellable progress dialog, and started
 * intents, which are tagged with the caller's class name, are also handled here.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import compat.app.activity.CompatActivity;
import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.helper.ActivityHelper;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.WebViewIntents;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCallback;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiErrorCallback;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiErrorResponse;
import jp.co.quabetor.QuabetorOfficialApp.api.request.CustomerInfoRequest;
import jp.co.quabetor.QuabetorOfficialApp.api.response.CustomerInfoResponse;
import jp.co.quabetor.QuabetorOfficialApp.dialog.CommonDialogFragment;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ProgressDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.AnalyticsTracker;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

public abstract class BaseActivity extends CompatActivity {

    /**
     * Log tag for every Logger call in this class; it is assigned in the static initializer below.
     */
    private static final String TAG;

    static {
        TAG = "a";
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    /**
     * Called by getCustomerInfo only after a successful response, and only after the progress
     * dialog has been dismissed.
     */
    protected interface CustomerInfoCallback {
        void onCustomerInfo();
    }

    /**
     * Accepts the started, entered and ended events so the view keeps receiving the drag. A drop
     * is accepted only when the first clip item has non-empty text. Every other event, such as
     * location or exited, reaches the default branch and returns false.
     */
    protected final View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED: {
                    return true;
                }
                case DragEvent.ACTION_DRAG_ENTERED: {
                    return true;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                    return true;
                }
                case DragEvent.ACTION_DROP: {
                    // Only the first clip item is checked; any further items are ignored.
                    ClipData.Item item = event.getClipData().getItemAt(0);
                    if (item.getText() != null && !"".equals(item.getText())) {
                        return true;
                    }
                    // a drop without text falls through to the default result
                }
                default: {
                    return false;
                }
            }
        }
    };
    /**
     * Created in onCreate, so isLoggedIn and isCustomerInfoReloadRequired must not run before
     * that.
     */
    public AppPreferences preferences;
    /**
     * Set by every startActivity and startActivityForResult and cleared in onRestart. onRestart
     * uses it to tell a return from an in-app screen apart from a return after the user left the
     * app.
     */
    protected boolean startedActivity = false;
    /**
     * Set in onUserLeaveHint and cleared in onRestart.
     */
    protected boolean leavingApp = false;
    /**
     * Shared by getCustomerInfo and dismissProgressDialog. A second getCustomerInfo call
     * overwrites this reference to the first dialog.
     */
    protected ProgressDialog progressDialog = null;
    protected Intent pendingIntent = null;
    /**
     * True from onStop until the next onRestart. It is package-private, so other classes in this
     * package can read it.
     */
    boolean stopped = false;
    /**
     * True only between onResume and onPause; requestShowDialog checks it before showing anything.
     */
    private boolean resumed = false;
    /**
     * Holds a single dialog. A second request while not resumed overwrites the first, so only the
     * latest one is shown on resume.
     */
    private DialogData pendingDialog = null;

    public BaseActivity() {
    }

    /*
     * onCreate
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the application context rather than on this activity.
        preferences = new AppPreferences(getApplicationContext());
        ActivityHelper.attach(this);
        ActivityLauncher.register(getApplication());
    }

    /**
     * Fakes a tap by passing a down event and then an up event straight to onTouchEvent, at the
     * view's centre in its parent's coordinates. For example, left 10 and width 100 give x = 10 +
     * 50 = 60. Both events use 50 as their down time and event time.
     */
    @SuppressLint("Recycle")
    protected static void tapViewCenter(View v) {
        int centerX = v.getLeft() + v.getWidth() / 2;
        int centerY = v.getTop() + v.getHeight() / 2;
        v.onTouchEvent(MotionEvent.obtain(50, 50, MotionEvent.ACTION_DOWN, (float) centerX, (float) centerY, 0));
        v.onTouchEvent(MotionEvent.obtain(50, 50, MotionEvent.ACTION_UP, (float) centerX, (float) centerY, 0));
    }

    /**
     * The null and isShowing checks skip dialogs that were never shown or are already gone. Unlike
     * dismissProgressDialog, this clears no field.
     */
    protected static void dismissDialogSafely(final ProgressDialog progressDialog) {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    /*
     * isLoggedIn
     * @return true when a non-empty login session id is stored
     */
    public final boolean isLoggedIn() {
        // Read with a null default; both a missing id and an empty id count as logged out.
        String loginSessionId =
                preferences.readEncryptedString("login_session_id", null);
        if (loginSessionId == null) {
            return false;
        }
        return loginSessionId.length() > 0;
    }


    /*
     * onDialogResponse
     */
    public boolean onDialogResponse(String key, int action, Object data) {
        // Handles a dialog action code: 0 is consumed with no effect, 6 finishes the activity, the
        // J code dials the number in data, and the o code copies data to the clipboard and shows a
        // toast. It returns true for 0, 6 and J; every other code returns false, including the
        // copy branch.
        Logger.log(Log.VERBOSE, TAG, "onDialogResponse " + key + " action = " + action, null);

        if (0 == action) {
            return true;
        } else if (6 == action) {
            finish();
            return true;
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J == action) {
            // data must be a String here or the cast throws. The tel: intent has no component, so
            // tagIntentWithClass adds no extra, but startedActivity is still set.
            String strPhoneNumber = (String) data;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + strPhoneNumber)));
            return true;

        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.o == action) {

            String strNumber = (String) data;
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The number is used as both the label and the text of the clip.
            ClipData clip = ClipData.newPlainText(strNumber, strNumber);

            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, R.string.str_popmsg_anycopy, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        // The intent goes through tagIntentWithClass first, then startedActivity is set so that
        // onRestart treats the coming stop as in-app navigation.
        super.startActivity(tagIntentWithClass(intent));
        startedActivity = true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(tagIntentWithClass(intent), requestCode);
        startedActivity = true;
    }

    /**
     * Adds the calling class name to intents that target this application.
     */
    private Intent tagIntentWithClass(Intent intent) {
        // The break makes the body run at most once, so the loop only guards against a null
        // intent. The extra is added only for explicit intents whose package name contains this
        // app's package name. For example, an intent for LoginActivity started from a subclass
        // carries that subclass's simple name, while implicit intents are returned unchanged.
        while (intent != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().contains(getApplication().getPackageName())) {
                intent.putExtra("from_class_name", this.getClass().getSimpleName());
            }
            break;
        }
        return intent;
    }


    /*
     * onWindowFocusChanged
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reported only when focus is gained, not when it is lost.
            AnalyticsTracker.getInstance().onWindowFocused();
        }
    }

    /*
     * onResume
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Set before the check below, so the requestShowDialog call shows the held dialog instead
        // of holding it again.
        resumed = true;
        if (pendingDialog != null) {
            Logger.log(Log.DEBUG, TAG, "Wait Dialog ReShow " + pendingDialog.getCallbackKey(), null);
            requestShowDialog(pendingDialog);
            // Clearing after the call cannot drop a new request, because resumed is already true
            // and requestShowDialog will not store into pendingDialog now.
            pendingDialog = null;
        }
    }

    public final void postResponse(final String key, final int action, final Object data) {
        Logger.log(Log.VERBOSE, TAG, "postResponse " + key + " action = " + action, null);
        // The no-argument Handler binds to the calling thread's looper, so this must be called on
        // a looper thread. onDialogResponse then runs in a later message, outside the caller's
        // stack.
        new Handler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        onDialogResponse(key, action, data);
                    }
                }
        );
    }

    protected final void reloadCustomerInfo() {
        // With no callback and no key, this only refreshes behind the progress dialog and does
        // nothing afterwards.
        getCustomerInfo((CustomerInfoCallback) null, null);
    }

    /*
   * onRestart
   * @see android.app.Activity#onRestart()
   */
    @Override
    protected void onRestart() {
        super.onRestart();
        // returning after the user left the app, not after starting another activity
        if (!startedActivity && leavingApp) {

            // Passing 0 for both animations turns off the transition when returning to the app
            // from outside it.
            overridePendingTransition(0, 0);
        }

        this.leavingApp = false;
        this.startedActivity = false;

        stopped = false;
    }
    /*
     * onPause
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that dialogs requested from now on are held until the next onResume.
        resumed = false;
    }
    /*
     * onStop
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Set before super.onStop, so the flag is already true while the superclass stops.
        stopped = true;
        super.onStop();
    }
    /*
     * onUserLeaveHint
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        leavingApp = true;
    }

    /*
     * onRequestPermissionsResult
     * @see ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        Logger.log(Log.DEBUG, TAG, "onRequestPermissionsResult - requestCode: " + requestCode, null);

        // Only single-permission results are forwarded, which matches requestPermission asking for
        // one permission at a time. An empty result or a result for several permissions is
        // ignored.
        if (grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                continueWithPermission(requestCode, permissions[0]);
            } else {
                continueWithoutPermission(requestCode, permissions[0]);
            }
        }
    }

    /*
     * requestPermission
     *         The result is delivered through onRequestPermissionsResult().
     */
    protected final void requestPermission(final int requestCode, @NonNull final String permission) {

        Logger.log(Log.DEBUG, TAG, "requestPermission - requestCode: " + requestCode + " permission: " + permission, null);

        // If the permission is already granted, continueWithPermission runs at once without a
        // system prompt. Otherwise the answer arrives later in onRequestPermissionsResult under
        // the same requestCode.
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            continueWithPermission(requestCode, permission);

        } else {
            ActivityCompat.requestPermissions(
                    this, new String[]{permission}, requestCode);
        }
    }

    /*
     * continueWithPermission
     *         Subclasses override this to continue once the permission is granted.
     */
    protected void continueWithPermission(final int requestCode, @NonNull final String permission) {

        // The default only logs; the overriding subclass supplies the real behaviour.
        Logger.log(Log.DEBUG, TAG, "continueWithPermission - requestCode: " + requestCode + " permission: " + permission, null);

    }

    /*
     * continueWithoutPermission
     *         Subclasses override this to continue when the permission is denied.
     */
    protected void continueWithoutPermission(final int requestCode, @NonNull final String permission) {

        Logger.log(Log.DEBUG, TAG, "continueWithoutPermission - requestCode: " + requestCode + " permission: " + permission, null);


    }

    /*
     * startInquiryBarcodeReaderActivity
     */
    protected final void startInquiryBarcodeReaderActivity(final int activityRequestCode, final boolean isRedelivery) {

        Logger.log(Log.DEBUG, TAG, "startInquiryBarcodeReaderActivity - activityRequestCode: " + activityRequestCode + " isRedelivery: " + isRedelivery, null);

        // The is_redelivery extra is put only when true, so for a normal inquiry the extra is
        // absent rather than false.
        Intent intent = new Intent(getApplicationContext(), InquiryBarcodeReaderActivity.class);

        if (isRedelivery) {
            intent.putExtra("is_redelivery", true);
        }

        startActivityForResult(intent, activityRequestCode);
    }

    public void startLoginActivitySessionExpired() {
        // Both login entry points use request code 999; only the is_session_expired extra tells
        // LoginActivity which case it is.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("is_session_expired", true);

        startActivityForResult(intent, 999);
    }

    public void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 999);
    }

    /*
     * dismissProgressDialog
     */
    protected final void dismissProgressDialog() {

        // Clears the field so that repeat calls do nothing. Unlike dismissDialogSafely, it does
        // not check isShowing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The error dialog of a failed app server call, from its status and answer body (null without
     * an answer). The choice comes back under dialogId with option as its data; an expired session
     * answers 8 at once.
     */
    protected final void showApiErrorDialog(int status, String body, String dialogId, Object option) {
        // A null body gives CONNECTION_ERROR with an empty item list. A parsed body whose info
        // reports isError gives API_ERROR, and any other parsed body gives HTTP_ERROR. The API
        // name passed is always PARCEL_DETAIL, whoever the caller is.
        ApiErrorInfo info = body == null ? null : ApiErrorInfo.fromXml(XmlNode.parse(body));
        ApiConstants.ConnectionErrorType type = info == null ? ApiConstants.ConnectionErrorType.CONNECTION_ERROR
                : info.isError() ? ApiConstants.ConnectionErrorType.API_ERROR : ApiConstants.ConnectionErrorType.HTTP_ERROR;
        DialogData data = ErrorDialogFactory.createErrorDialog(this, ApiConstants.ApiName.PARCEL_DETAIL, type, status,
                info == null ? null : info.message, info == null ? new ArrayList<ApiErrorInfo.InfoItem>() : info.items);
        data.setCallbackKey(dialogId);
        data.setData(option);
        requestShowDialog(data);
    }

    protected final void getCustomerInfo(final CustomerInfoCallback callback, String callbackKey) {
        Logger.log(Log.VERBOSE, TAG, "getCustomerInfoInBaseActivity() start", null);

        // The dialog is created before the call and stored in the shared field, which
        // dismissProgressDialog later dismisses and clears.
        progressDialog = ProgressDialogFactory.createProgressDialog(this, 1);

        final ApiCall apiCall =
                ApiCall.create(
                        new CustomerInfoRequest(),
                        new ApiCallback<CustomerInfoResponse>(BaseActivity.this) {
                            @Override
                            protected void success(CustomerInfoResponse res) {

                                // success dismisses the dialog and then runs the callback. alted
                                // dismisses it without a callback, and alting and completion do
                                // nothing. Error dialogs come from ApiErrorCallback under
                                // callbackKey.
                                dismissProgressDialog();
                                if (callback != null) {
                                    callback.onCustomerInfo();
                                }
                            }

                            @Override
                            protected void alting(ApiErrorResponse errRes) {
                                // do nothing
                            }

                            @Override
                            protected void alted(ApiErrorResponse errRes) {
                                dismissProgressDialog();
                            }

                            @Override
                            protected void completion() {
                            }
                        },
                        new ApiErrorCallback(BaseActivity.this, callbackKey));



        // Cancelling the progress dialog cancels the in-flight request, so no callback runs after
        // a user cancel.
        progressDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        apiCall.cancel();
                    }
                });
        // The dialog is shown before execute, so it is visible for the whole request.
        progressDialog.show();

        apiCall.execute();
    }

    /*
	 * isCustomerInfoReloadRequired
	 */
    protected final boolean isCustomerInfoReloadRequired() {
        // nullToEmpty makes the equals call safe on a stored null. Only the exact text
        // customerInfoReload returns true, and the stored value is not cleared here.
        final String webInstruction =
                StringUtils.nullToEmpty(
                        preferences.readEncryptedString("web_instruction", ""));
        if (webInstruction.equals("customerInfoReload")) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Shows the dialog now, or keeps it until the activity is resumed.
     */
    public final void requestShowDialog(DialogData data) {
        Logger.log(Log.VERBOSE, TAG, "requestShowDialog " + data.getCallbackKey(), null);

        // Held until onResume replays it, so no fragment transaction runs while the activity is
        // not resumed.
        if (!resumed) {
            Logger.log(Log.DEBUG, TAG, "Wait Show Dialog " + data.getCallbackKey(), null);
            pendingDialog = data;
            return;
        }

        // A nonzero action is posted as a response at once, without waiting for the user. For
        // example, data with action 6 and no title or message finishes the activity and shows
        // nothing.
        if (data.getAction() != 0) {
            postResponse(data.getCallbackKey(), data.getAction(), data.getData());
        }
        // A dialog with neither a title nor a message creates no fragment.
        if (StringUtils.isEmpty(data.getTitle())) {
            if (StringUtils.isEmpty(data.getMessage())) {
                return;
            }
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // At most one fragment tagged dialog is kept; the old one is removed in the same
        // transaction that adds the new one.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            Logger.log(Log.DEBUG, TAG, "requestShowDialog prev dialog remove", null);
            transaction.remove(prev);
        }
        CommonDialogFragment.newInstance(data).show(transaction, "dialog");
    }

    protected final void showLoginRequiredDialog(String key) {
        // Same login dialog as showAddParcelLoginDialog; only the message resource differs.
        showLoginDialog(key, R.string.str_popmsg_need_login);
    }

    protected final void showAddParcelLoginDialog(String key) {
        showLoginDialog(key, R.string.dialog_msg_login_request_my_parcel_add);
    }

    /*
 * showLoginDialog
 */
    protected final void showLoginDialog(String key, int msgId) {

        // The title and the positive label use the same string. The type and the positive action
        // both use the F code, and the negative action uses the G code.
        DialogData data = new DialogData();
        data.setTitle(getString(R.string.str_login_newcreate));
        data.setMessage(getString(msgId));
        data.setPositiveLabel(getString(R.string.str_login_newcreate));
        data.setType(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
        data.setNegativeLabel(getString(R.string.str_close));
        data.setPositiveAction(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
        data.setNegativeAction(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G);
        data.setCallbackKey(key);
        requestShowDialog(data);
    }

    protected final void showNotAvailableDialog() {

        // No title, callback key or type is set, so the dialog shows only the message and an OK
        // label.
        DialogData data = new DialogData();
        data.setMessage(getString(R.string.str_not_available));
        data.setPositiveLabel(getString(R.string.str_ok));
        requestShowDialog(data);
    }

    protected final void showNeedLoginDialog(String key) {
        // Uses the same message as showLoginRequiredDialog but goes through showNotUseDialog, so
        // the negative button reads str_not_use instead of str_close.
        showNotUseDialog(key, R.string.str_popmsg_need_login, null);
    }

    protected final void showMembersDialog(String key, String msg, Object data) {

        DialogData dialogData = new DialogData();
        dialogData.setTitle(getString(R.string.str_kuroneko_members));
        dialogData.setMessage(msg);
        dialogData.setPositiveLabel(getString(R.string.str_login_newcreate));
        // The type and positive action are 8, the negative action is 9, and the dialog can be
        // cancelled. data is set only when non-null, so otherwise DialogData keeps its default.
        dialogData.setType(8);
        dialogData.setNegativeLabel(getString(R.string.str_as_guest));
        dialogData.setPositiveAction(8);
        dialogData.setCancelable(true);
        dialogData.setNegativeAction(9);
        dialogData.setCallbackKey(key);
        if (data != null) {
            dialogData.setData(data);
        }
        requestShowDialog(dialogData);
    }

    protected final void showNotUseDialog(String key, int msgId, String linkMessage) {

        DialogData dialogData = new DialogData();
        dialogData.setTitle(getString(R.string.str_login_newcreate));
        dialogData.setMessage(getString(msgId));
        dialogData.setPositiveLabel(getString(R.string.str_login_newcreate));
        dialogData.setType(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
        dialogData.setNegativeLabel(getString(R.string.str_not_use));
        dialogData.setPositiveAction(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
        dialogData.setNegativeAction(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G);
        dialogData.setCallbackKey(key);
        // The link message travels as the dialog's data and is returned with the chosen action.
        if (linkMessage != null) {
            dialogData.setData(linkMessage);
        }
        requestShowDialog(dialogData);
    }

    /*
	 * showCameraPermissionDialog
	 */
    protected final void showCameraPermissionDialog() {

        DialogData data = new DialogData();
        data.setTitle(getString(R.string.str_permission_setting));
        data.setMessage(getString(R.string.str_popmsg_need_camera_permission));
        // No callback key or negative button is set; only an OK label is shown.
        data.setType(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.H);
        data.setPositiveLabel(getString(R.string.str_ok));

        requestShowDialog(data);
    }

    protected final void showGuidDialog(String key, String guid) {
        showGuidDialogWithData(key, guid, null);
    }

    public final void showGuidDialogWithData(String key, String guid, Object data) {
        // guid fills the placeholder in the format resource, and the result becomes the members
        // dialog message.
        String msg = String.format(getString(R.string.str_popmsg_members_guid_param), guid);
        showMembersDialog(key, msg, data);
    }

    protected final void showSoftInputFromWindow(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it open.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Opens the page in the app's web view. */
    protected final void showWebView(String url, boolean closable, String title) {
        // Goes through the overridden startActivity, so startedActivity is set and the intent is
        // tagged if it targets this app.
        startActivity(WebViewIntents.webUrlIntent(this, url));
    }

    protected final void hideKeyboard(View v) {
        // Any exception, such as one from a null view, is logged rather than thrown. Focus is
        // cleared only after the keyboard is hidden.
        try {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            v.clearFocus();
        } catch (Exception exp) {
            Logger.logError(TAG, "Err in hideKeyboard()", exp);
        }
    }
}
