/*
 * Runs the SDK's opt-in steps through a headless fragment that is added to an activity under a
 * per-code tag and then starts either a runtime permission request or an OptinDialogFragment. Code
 * 0 shows the information agreement, 1 handles push (a permission request or a dialog), 2 requests
 * location permission, 3 is the background location dialog and also the notification permission
 * result, and 4 shows the segment dialog. The static hostActivity is set in onAttach and read by
 * the outer fragment, the nested dialog and its listeners. endTransaction clears it after dropping
 * that code's fragment and dialog. showDialog must start each step, because only it sets the code
 * that onCreate acts on.
 */
package jp.quavalor.popinfo.sdk.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.quavalor.popinfo.sdk.device.DeviceMaintenance;
import jp.quavalor.popinfo.sdk.manager.AlarmScheduler;
import jp.quavalor.popinfo.sdk.manager.DailySync;
import jp.quavalor.popinfo.sdk.manager.PopinfoNavigator;

@TargetApi(23)
public class OptinFragment extends Fragment {
    /**
     * Shared by the outer and nested fragments. It is null before the first onAttach and after
     * each endTransaction, and the methods that dereference it without a check (permission
     * requests, dialog builders, listeners) need it set.
     */
    static Activity hostActivity;
    /**
     * Picks the step onCreate starts, with -1 meaning none, and forms the tag this fragment is
     * added under.
     */
    private int requestCode = -1;

    private void setHostActivity(Activity hostActivity) {
        OptinFragment.hostActivity = hostActivity;
    }

    /** Detaches, or with remove removes, the fragment of the tag from the host activity. */
    private static void dropFragment(String tag, boolean remove) {
        // With no host activity there is no fragment manager to ask, so nothing happens. A tag
        // with no fragment is ignored as well.
        if (hostActivity != null) {
            FragmentManager fm = hostActivity.getFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                // Commit only schedules the transaction, so the detach or removal takes effect
                // after this call returns.
                FragmentTransaction transaction = fm.beginTransaction();
                (remove ? transaction.remove(fragment) : transaction.detach(fragment)).commit();
            }
        }
    }

    private void addFragment(Activity hostActivity) {
        if (hostActivity != null) {
            FragmentManager fm = hostActivity.getFragmentManager();
            // requestCode must already be set here: the tag is built from it, and onCreate, which
            // runs after the add, reads it to choose the step.
            Fragment fragment = fm.findFragmentByTag(fragmentTag(requestCode));
            if (fragment == null) {
                // The tag check keeps repeated showDialog calls from adding a second fragment for
                // the same code.
                fm.beginTransaction().add(this, fragmentTag(requestCode)).commit();
            }
        }
    }

    /**
     * Example: endTransaction(1) detaches "Optional_Dialog_1" and then "Optional_Fragment_1", then
     * removes both, each only if found, and finally nulls hostActivity. Any later step needs a new
     * attach before it touches the activity.
     */
    static void endTransaction(int requestCode) {
        PLog.i("[DIALOG] endTransaction");
        OptinFragment.dropFragment(dialogTag(requestCode), false);
        OptinFragment.dropFragment(fragmentTag(requestCode), false);
        OptinFragment.dropFragment(dialogTag(requestCode), true);
        OptinFragment.dropFragment(fragmentTag(requestCode), true);
        hostActivity = null;
    }

    /**
     * Tag of a code's dialog, e.g. 4 gives "Optional_Dialog_4". showDialogIfNotShown looks it up
     * so that no second dialog is shown for the same code.
     */
    private static String dialogTag(int requestCode) {
        return String.format("Optional_Dialog_%s", requestCode);
    }

    /**
     * Final step of the location flow. It is reached from the permission result for codes 1 and 2
     * and from the background dialog's negative button.
     */
    static void handleLocationPermissionResult() {
        PLog.i("[DIALOG] locationPermissionResultAction");
        PopinfoUtils.startServiceWithAction(hostActivity, "jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS");

        // Triggers are refreshed only when the stored location setting is on, which the code-1
        // result turns on after a fine or coarse grant.
        if (PopinfoPreferences.isLocationEnabled(hostActivity)) {
            DeviceMaintenance.updateTriggerList(hostActivity);
        }

        // Stored even after a denial, so requestLocationPermission leaves out fine and coarse
        // location from then on.
        PopinfoPreferences.putBoolean(hostActivity, "popinfo_optin_location", true);
        if (PopinfoUtils.isLocationFeatureEnabled(hostActivity)) {
            PopinfoPreferences.putBoolean(hostActivity, "popinfo_optin_bluetooth", true);
        }

        PopinfoCallbackDispatcher.dispatchLocationOptInEnded(hostActivity);
        // The location flow runs under fragment tag 2 and may have shown the background dialog
        // under tag 3, so both are closed. endTransaction clears hostActivity, which the second needs.
        Activity activity = hostActivity;
        endTransaction(2);
        hostActivity = activity;
        endTransaction(3);
    }

    private static String fragmentTag(int requestCode) {
        return String.format("Optional_Fragment_%s", requestCode);
    }

    /**
     * Runs from the background dialog's positive button. The fragment under tag 2 must still
     * exist, because its result with code 2 falls through onRequestPermissionsResult to
     * handleLocationPermissionResult.
     */
    static void requestBackgroundLocationPermission() {
        PLog.i("[DIALOG] requestPermissionBackgroundLocation");
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        String[] requests = permissions.toArray(new String[permissions.size()]);

        Fragment fragment = hostActivity.getFragmentManager().findFragmentByTag(fragmentTag(2));
        fragment.requestPermissions(requests, 2);
    }

    /**
     * Builds the permission list on the tag-2 fragment and requests it with code 1, which
     * onRequestPermissionsResult scans for fine and coarse grants.
     */
    private static void requestLocationPermission() {
        PLog.i("[DIALOG] requestPermissionLocation");
        ArrayList<String> permissions = new ArrayList<>();

        // Fine and coarse location are asked only until the location opt-in flag has been stored.
        if (!PopinfoPreferences.getFlag(hostActivity, "popinfo_optin_location")) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

            if (PopinfoUtils.isAndroidSAndAbove()) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        // N and s hold SDK levels
        if (Build.VERSION.SDK_INT != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N) {
            // At other device levels, background location is added only when the level is at least
            // s and the app targets below s.
            if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.s) {
                if (PopinfoUtils.getTargetSdkVersion(hostActivity) < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.s) {
                    permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                }
            }
        } else {
            // When the device level equals N, background location is asked together with
            // foreground location.
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        // Bluetooth scanning is added under the same check that makes
        // handleLocationPermissionResult store the Bluetooth opt-in.
        if (PopinfoUtils.isLocationFeatureEnabled(hostActivity)) {
            permissions.add(Manifest.permission.BLUETOOTH_SCAN);
        }

        String[] requests = permissions.toArray(new String[permissions.size()]);

        Fragment fragment = hostActivity.getFragmentManager().findFragmentByTag(fragmentTag(2));
        fragment.requestPermissions(requests, 1);
    }

    /**
     * Requests on the code-1 fragment with result code 3, so the answer lands in the push branch
     * of onRequestPermissionsResult.
     */
    public static void requestNotificationPermission() {
        String[] requests = {Manifest.permission.POST_NOTIFICATIONS};

        Fragment fragment = hostActivity.getFragmentManager().findFragmentByTag(fragmentTag(1));
        fragment.requestPermissions(requests, 3);
    }

    /**
     * Example: showDialog(activity, 4) adds this fragment as "Optional_Fragment_4", and once it is
     * attached, onCreate shows the segment dialog.
     */
    public void showDialog(Activity activity, int requestCode) {
        this.requestCode = requestCode;
        addFragment(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PLog.i("[DIALOG] onAttach");
        // Only an Activity context becomes the host; any other context leaves hostActivity at its
        // previous value.
        if (context instanceof Activity) {
            setHostActivity((Activity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PLog.i("[DIALOG] onCreate : " + requestCode);
        // requestCode is only set by showDialog and is not saved in the instance state. A
        // fragment recreated by the system therefore still holds -1 and starts nothing.
        if (requestCode == -1) {
            return;
        }
        // Location has no dialog of its own: the permission request runs at once from this
        // fragment.
        if (requestCode == 2) {
            requestLocationPermission();
            return;
        }

        OptinDialogFragment optinDialog;
        // When isTargetSdkAtLeastR holds, push uses the system notification prompt. Otherwise it
        // uses the custom push dialog, whose buttons feed the same code-3 result path.
        if (requestCode == 1) {
            if (PopinfoUtils.isTargetSdkAtLeastR(hostActivity)) {
                requestNotificationPermission();
                return;
            } else {
                optinDialog = new OptinDialogFragment();
            }
        } else {
            // Codes 0, 3 and 4 open their dialog directly. onCreateDialog has no case for any
            // other code.
            optinDialog = new OptinDialogFragment();
        }

        optinDialog.showDialogIfNotShown(requestCode);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PLog.i("[DIALOG] onDetach()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PLog.i("[DIALOG] onRequestPermissionsResult()");
        // Code 3 arrives both from the system notification prompt and from PushClickListener,
        // which passes empty arrays.
        if (requestCode == 3) {

            // Outside this check, PushClickListener alone decides the stored enabled state.
            if (PopinfoUtils.isTargetSdkAtLeastR(hostActivity)) {
                // java.lang.ArrayIndexOutOfBoundsException(長さ0の配列にアクセス)が起きることがあるのでガード

                switch (grantResults.length) {
                    // Empty results, such as those PushClickListener passes, leave the stored
                    // state as it was.
                    case 0:
                        break;
                    default:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            PopinfoPreferences.setEnabled(hostActivity, true);
                        } else {
                            PopinfoPreferences.setEnabled(hostActivity, false);
                        }
                }
            }

            // PUSH許諾されたと擬制する
            PopinfoPreferences.putBoolean(hostActivity, "popinfo_agreement_push", true);
            // Both opt-in flags are stored whatever the answer, so the push step counts as done
            // and is closed below.
            PopinfoPreferences.putBoolean(hostActivity, "popinfo_optin_push", true);

            PopinfoUtils.startServiceWithAction(hostActivity, "jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS");
            AlarmScheduler.scheduleAllAlarms(hostActivity);
            PopinfoCallbackDispatcher.dispatchPushOptInEnded(hostActivity);
            endTransaction(1);
            return;
        }

        if (requestCode == 1) {
            boolean locationGranted = false;

            // Only fine and coarse entries are examined, and the loop stops at the shorter of the
            // two arrays.
            for (int i = 0, len = permissions.length; i < len && i < grantResults.length; i++) {
                if (!permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && !permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    continue;
                }

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (!PopinfoPreferences.getFlag(hostActivity, "popinfo_optin_location")) {
                        PopinfoPreferences.setLocationEnabled(hostActivity, true);
                    }
                    // Once set, locationGranted stays true for the later entries.
                    locationGranted = true;
                }

                if (!locationGranted) {
                    continue;
                }

                // Example: with results [fine granted, Bluetooth scan denied], entry 0 stores the
                // setting. If any of these three checks fails, the loop goes on, entry 1 is
                // skipped, and handleLocationPermissionResult runs below.
                boolean showsBackgroundDialog = PopinfoUtils.isTargetSdkSupported(hostActivity) && !PopInfoSettings.isSkipInitBackgroundLocation(hostActivity) && PopinfoUtils.hasBackgroundLocationPermission(hostActivity);
                if (showsBackgroundDialog) {
                    // The code switches to 3 so that the background dialog takes tag 3. Returning
                    // here leaves handleLocationPermissionResult to that dialog's buttons.
                    this.requestCode = 3;
                    OptinDialogFragment dialog = new OptinDialogFragment();
                    dialog.showForRequest(this.requestCode);
                    return;
                }
            }
        }

        // Reached for code 2, for a code-1 result with no fine or coarse grant, and when the
        // background dialog is not needed.
        handleLocationPermissionResult();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PLog.i("[DIALOG] onSaveInstanceState()");
    }

    /**
     * Builds one opt-in dialog from the request code stored in its arguments. Its listeners finish
     * the step by calling the outer class's static methods.
     */
    public static class OptinDialogFragment extends DialogFragment {
        protected Dialog agreementDialog() {
            // The key gets an "_analytics" suffix when analytics are in use, giving
            // "popinfo_init_agreement_message_analytics".
            String agreementMessage = "popinfo_init_agreement_message";
            if (PopinfoPreferences.usesAnalytics(hostActivity)) {
                agreementMessage = "popinfo_init_agreement_message" + "_analytics";
            }

            return new AlertDialog.Builder(hostActivity)
                    .setTitle(PopinfoUtils.getResourceId(hostActivity, "popinfo_information", "string"))
                    .setMessage(PopinfoUtils.getResourceId(hostActivity, agreementMessage, "string"))
                    .setPositiveButton(android.R.string.ok, new AgreementClickListener())
                    .create();
        }

        public void showForRequest(int requestCode) {
            // A code of -1 means nothing to show, so only the -1 tags are dropped, which also
            // nulls hostActivity.
            if (requestCode == -1) {
                endTransaction(requestCode);
                return;
            }
            Bundle arguments = new Bundle();
            // Arguments survive the system recreating the fragment, so onCreateDialog can read the
            // code after a recreation.
            arguments.putInt("dialog_request_code", requestCode);
            setArguments(arguments);
            setCancelable(PopInfoSettings.getBooleanMeta(hostActivity, "POPINFO_OPTIN_CANCELABLE"));
            show(hostActivity.getFragmentManager(), dialogTag(requestCode));
        }

        protected Dialog backgroundLocationDialog() {
            int layoutId = PopinfoUtils.getResourceId(hostActivity, "popinfo_background_location_dialog", "layout");
            LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layoutId, null);

            int positiveBtnId = PopinfoUtils.getResourceId(hostActivity, "popinfo_background_location_positive", "id");
            view.findViewById(positiveBtnId).setOnClickListener(new BackgroundPositiveClickListener());

            int negativeBtnId = PopinfoUtils.getResourceId(hostActivity, "popinfo_background_location_negative", "id");
            // A zero id is treated as absent, so the layout may omit the negative button. The
            // positive button has no such check.
            if (negativeBtnId != 0) {

                view.findViewById(negativeBtnId).setOnClickListener(new BackgroundNegativeClickListener());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            builder.setView(view);
            return builder.create();
        }

        public void showDialogIfNotShown(int requestCode) {
            PLog.i("[DIALOG] showDialog(): requestCode=" + requestCode);

            FragmentManager fragmentManager = hostActivity.getFragmentManager();
            Fragment dialog = fragmentManager.findFragmentByTag(OptinFragment.dialogTag(requestCode));
            if (dialog == null) {
                showForRequest(requestCode);
            }
        }

        protected Dialog pushDialog() {
            String pushMessage;
            // The popup text is chosen only when the popup flag is stored and usesPopup also
            // holds. For example, a stored flag with usesPopup false gives
            // "popinfo_init_push_message_no_popup".
            if (PopinfoPreferences.getFlag(hostActivity, "popinfo_popup_enabled")) {
                pushMessage = "popinfo_init_push_message";
            } else {
                pushMessage = "popinfo_init_push_message_no_popup";
            }
            if (!PopInfoSettings.usesPopup(hostActivity)) {
                pushMessage = "popinfo_init_push_message_no_popup";
            }

            // One listener serves both buttons and tells them apart by its which argument.
            PushClickListener pushClickListener = new PushClickListener();

            return new AlertDialog.Builder(hostActivity)
                    .setTitle(PopinfoUtils.getResourceId(hostActivity, "popinfo_init_push_title", "string"))
                    .setMessage(PopinfoUtils.getFormattedString(hostActivity, pushMessage, new Object[]{PopinfoUtils.getAppLabel(hostActivity)}))
                    .setPositiveButton(android.R.string.ok, pushClickListener)
                    .setNegativeButton(PopinfoUtils.getStringResource(hostActivity, "popinfo_init_dont_allow"), pushClickListener)
                    .create();
        }

        protected Dialog segmentDialog() {
            // Also sets the AlertDialog's own cancelable flag from the same meta value that
            // showForRequest uses.
            return new AlertDialog.Builder(hostActivity).setTitle(PopinfoUtils.getResourceId(hostActivity, "popinfo_init_segment_title", "string")).setMessage(PopinfoUtils.getFormattedString(hostActivity, "popinfo_init_segment_message", new Object[]{PopinfoUtils.getAppLabel(hostActivity)})).setCancelable(PopInfoSettings.getBooleanMeta(hostActivity, "POPINFO_OPTIN_CANCELABLE")).setPositiveButton(android.R.string.ok, new OptinDialogFragment.SegmentOkClickListener()).setNegativeButton(PopinfoUtils.getResourceId(hostActivity, "popinfo_init_skip", "string"), new OptinDialogFragment.SegmentSkipClickListener()).create();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            PLog.i("[DIALOG] onAttach():DialogFragment");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Code 2 has no case here, since location runs only as a permission request, and every
            // code without a case returns null.
            int requestCode = getArguments().getInt("dialog_request_code");

            PLog.i("[DIALOG] onCreateDialog():DialogFragment :" + requestCode);
            switch (requestCode) {
                case 0:
                    return agreementDialog();
                case 1:
                    return pushDialog();
                case 3:
                    return backgroundLocationDialog();
                case 4:
                    return segmentDialog();
                default:
                    break;
            }

            return null;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            PLog.i("[DIALOG] onDetach():DialogFragment");
        }

        // Terms accepted: recorded so the information dialog is not offered again.
        class AgreementClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PopinfoPreferences.putBoolean(hostActivity, "popinfo_optin_information", true);
                PopinfoCallbackDispatcher.dispatchInformationOptInEnded(hostActivity);
                endTransaction(0);
            }
        }

        // The push dialog's answer; the rest is the notification permission result's (code 3).
        class PushClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK enables push and the negative button disables it. The code-3 result call then
                // stores the opt-in flags and closes code 1.
                PopinfoPreferences.setEnabled(hostActivity, which == DialogInterface.BUTTON_POSITIVE);
                // The code-1 fragment must still be found under its tag, or this call dereferences
                // null.
                hostActivity.getFragmentManager().findFragmentByTag(fragmentTag(1))
                        .onRequestPermissionsResult(3, new String[0], new int[0]);
            }
        }

        class BackgroundPositiveClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                dismiss();
                // The tag-3 dialog is dismissed before the prompt, and
                // handleLocationPermissionResult later drops tags 2 and 3 once the code-2 result
                // arrives.
                requestBackgroundLocationPermission();
            }
        }

        class BackgroundNegativeClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                dismiss();
                // Declining skips the background request but still finishes the location flow and
                // drops tags 2 and 3.
                handleLocationPermissionResult();
            }
        }

        class SegmentOkClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both segment buttons store this flag, but only OK opens the segment screen.
                PopinfoPreferences.putBoolean(hostActivity, "popinfo_segment_initialized", true);
                PopinfoNavigator.openSegments(hostActivity);
                endTransaction(4);
            }
        }

        class SegmentSkipClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PopinfoPreferences.putBoolean(hostActivity, "popinfo_segment_initialized", true);
                endTransaction(4);
            }
        }
    }
}
