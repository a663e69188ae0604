/*
 * Runs the opt-in as a chain of steps. An optional terms dialog (type 0) comes first. Then push
 * consent is asked as a dialog (1) or as the notification permission prompt (2). Then come the
 * location permission prompt (3) and an optional background-location dialog (4). The chain ends
 * with the end callback and DailySync.checkStatus. AgreementFragment is the headless host under
 * "DialogV23Fragment": its onCreate starts the chain, every permission request goes through it,
 * and its onRequestPermissionsResult moves the chain on. OptInDialogFragment shows the dialog
 * steps under "popinfo_optin_dialog". Listeners hand control to the next step through optInNext,
 * and all parts share the static activity and requestShowing fields.
 */
package jp.quavalor.popinfo.sdk.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.quavalor.popinfo.sdk.device.DeviceMaintenance;
import jp.quavalor.popinfo.sdk.manager.DailySync;

/**
 * Headless fragment that runs the opt-in sequence and receives the runtime-permission results. The
 * static helpers below reach it through the "DialogV23Fragment" tag, using the static activity
 * field.
 */
@TargetApi(Build.VERSION_CODES.M)
final public class AgreementFragment extends Fragment {

    /**
     * Set in onAttach and read by every static helper and by OptInDialogFragment, so no step can
     * run before this fragment is attached. Because the field is static, it holds the last
     * activity the fragment was attached to.
     */
    static Activity activity;

    /** リクエスト済みフラグ */
    private static boolean requestShowing = false;

    public AgreementFragment() {
    }

    /**
     * The tag check keeps a second instance from being added while one is already attached to this
     * activity.
     */
    public void attachFragment(Activity activity) {
        if(activity != null) {
            FragmentManager manager = activity.getFragmentManager();
            Fragment fragment = manager.findFragmentByTag("DialogV23Fragment");
            if(fragment == null) {
                // commit() is asynchronous, so onAttach and onCreate, and with them the opt-in
                // chain, run after this method returns.
                manager.beginTransaction().add(this,"DialogV23Fragment").commit();
            }
        }
    }

    private void setActivity(Activity act) {
        activity = act;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        PLog.i("[OPTIN] onAttach(Context context)");

        // This runs before onCreate, so a value saved in the bundle can still overwrite this
        // reset.
        resetRequestShowing();

        if(context instanceof Activity) {
            // Only an Activity context is stored; with any other context the static field keeps
            // its previous value.
            setActivity((Activity)context);
        }
    }

    private void setRequestShowing(boolean flag) {
        requestShowing = flag;
    }

    private void resetRequestShowing() {
        requestShowing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PLog.i("[OPTIN] onCreate()");

        // After recreation, the restored flag stops a second dialog or request from opening while
        // a permission prompt is still pending.
        if(savedInstanceState != null) {
            // getBoolean gives false when the key is missing, so a bundle saved without the flag
            // starts the chain again.
            setRequestShowing(savedInstanceState.getBoolean("request_showing"));
            PLog.d("[OPTIN] restore data: request_showing=" + requestShowing);
        }

        if(!requestShowing) {
            // showNextDialog returns early if an opt-in dialog is already present under its tag,
            // so a recreated activity whose dialog was restored does not get a second one.
            showDialog();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        PLog.i("[OPTIN] onSaveInstanceState()");
        PLog.d("[OPTIN] save data: request_showing=" + requestShowing);

        savedInstanceState.putBoolean("request_showing", requestShowing);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        PLog.i("[OPTIN] onDetach()");

    }

    /**
     * Each fragment is detached first and then removed. Each step finds the fragment again by tag
     * and commits its own transaction.
     */
    public void endTransaction() {

        PLog.i("[OPTIN] endTransaction()");

        detachFragment("popinfo_optin_dialog");
        detachFragment("DialogV23Fragment");

        removeFragment("popinfo_optin_dialog");
        removeFragment("DialogV23Fragment");
    }

    private static void detachFragment(String tag) {
        if(activity != null) {
            FragmentManager manager = activity.getFragmentManager();
            Fragment fragment = manager.findFragmentByTag(tag);
            if(fragment != null) {
                manager.beginTransaction().detach(fragment).commit();
            }
        }
    }

    private static void removeFragment(String tag) {
        if(activity != null) {
            FragmentManager manager = activity.getFragmentManager();
            Fragment fragment = manager.findFragmentByTag(tag);
            if(fragment != null) {
                manager.beginTransaction().remove(fragment).commit();
            }
        }
    }

    public void showDialog() {

        // A new, unattached instance is enough here because OptInDialogFragment's methods read the
        // outer static activity, not their own host. The instance is attached only when show() is
        // called.
        OptInDialogFragment dialog = new OptInDialogFragment();
        dialog.showNextDialog();
    }

    public static class OptInDialogFragment extends DialogFragment {

        /**
         * The step type travels in the arguments so that onCreateDialog can rebuild the right
         * dialog after the fragment is recreated.
         */
        private Bundle createArguments(int requestCode) {
            Bundle args = new Bundle();
            args.putInt("request_code",requestCode);
            return args;
        }

        private boolean needsPushAgreement() {
            return PopinfoPreferences.needsPushAgreement(activity);
        }

        private boolean needsLocationAgreement() {
            return PopinfoPreferences.needsLocationAgreement(activity);
        }

        private boolean needsInitAgreement() {

            // The terms step applies only when settings do not skip it, a location source is in
            // use, and no location agreement is stored. acceptLocationAgreement stores that
            // agreement, so once a flow reaches it the terms dialog is not offered again.
            if(PopInfoSettings.isSkipInitAgreement(activity)) {
                return false;
            }

            if(!PopInfoSettings.usesLocationSource(activity)) {
                return false;
            }

            return !PopinfoPreferences.getFlag(activity,"popinfo_agreement_location");
        }

        /**
         * Dialog types are 1 for the push dialog, 2 for the notification permission (target R and
         * above) and 3 for location permissions. -1 means nothing is left to ask. showNextDialog
         * can override the result with 0.
         */
        final int getDialogType() {

            // Push comes before location. For example, push pending on an app targeting R or later
            // gives 2, and on an older target gives 1. With push done and location pending the
            // result is 3, and with both done it is -1. The result is never 0 or 4.
            if(needsPushAgreement()) {
                if(PopinfoUtils.isTargetSdkAtLeastR(activity)) {
                    return 2;
                } else {
                    return 1;
                }
            } else if(needsLocationAgreement()) {
                return 3;
            }

            return -1; // 該当なし
        }

        /**
         * If a dialog is already showing under the tag, this returns without doing anything.
         */
        public void showNextDialog() {

            Fragment dialog = activity.getFragmentManager().findFragmentByTag("popinfo_optin_dialog");
            if(dialog != null) {
                // すでにダイアログがある
                return;
            }

            int requestType = getDialogType();
            // The agreement dialog takes priority over any type computed above.
            if(needsInitAgreement()) {
                // For example, on a first run with push and location both pending, the computed 1,
                // 2 or 3 is replaced by 0. The terms OK button later recomputes the type through
                // getDialogType.
                requestType = 0;
            }

            showOptInDialog(requestType);
        }

        public void showOptInDialog(int requestCode) {

            PLog.i("[OPTIN] showOptInDialog(): requestCode=" +
                    requestCode);

            // With nothing left to show, the flow ends here and daily sync starts.
            if(requestCode == -1) {
                // 対象外
                PopinfoCallbackDispatcher.dispatchOptInEnded(activity);
                // checkStatus runs here and in acceptLocationAgreement, the two points where the
                // chain ends.
                DailySync.checkStatus(activity);
                return;
            }

            // Type 2 is only acted on when the target SDK is R or above. Otherwise it falls
            // through and is shown as a dialog.
            if(PopinfoUtils.isTargetSdkAtLeastR(activity)) {
                if(requestCode == 2) {
                    // 通知許諾ダイアログをリクエスト
                    AgreementFragment.requestNotificationPermission();
                    return;
                }
            }

            // Type 3 shows no dialog of its own and goes straight to the system prompt.
            if(requestCode == 3) {
                requestLocationPermissions();
                return;
            }

            // From the shown callers only types 0, 1 and 4 get this far. getDialogType returns 2
            // only for targets of R or later, which the branch above already handles.
            Bundle args = createArguments(requestCode);

            this.setArguments(args);
            // The manifest meta-data value decides whether back or an outside tap can dismiss the
            // dialog.
            this.setCancelable(PopInfoSettings.getBooleanMeta(activity,"POPINFO_OPTIN_CANCELABLE"));

            // This tag is what showNextDialog and optInNext look up to detect or remove the
            // current step.
            show(activity.getFragmentManager(), "popinfo_optin_dialog");
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            PLog.i("[OPTIN] onAttach():DialogFragment");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            PLog.i("[OPTIN] onCreateDialog():DialogFragment");

            Bundle args = getArguments();
            // showOptInDialog sets the arguments before show(), so they are present on first
            // creation and after recreation alike.
            int dialogType = args.getInt("request_code");
            if(dialogType == 0) {
                return createAgreementDialog();
            } else if(dialogType == 1) {
                return createPermissionDialog();
            } else if(dialogType == 4) {
                return createBackgroundLocationDialog();
            }

            // Types not listed here produce no dialog.
            return null;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            PLog.i("[OPTIN] onDetach():DialogFragment");
        }

        protected Dialog createAgreementDialog() {
            // The started callback fires whenever the terms dialog is built, so it fires again if
            // the dialog is rebuilt after recreation.
            PopinfoCallbackDispatcher.dispatchOptInStarted(activity);

            String keySuffix = "";
            // With analytics enabled, the message key becomes e.g.
            // "popinfo_init_agreement_message_analytics".
            if(PopinfoPreferences.usesAnalytics(activity)) {
                keySuffix = "_analytics";
            }

            String messageKey = "popinfo_init_agreement_message" + keySuffix;
            // Only a positive button is added, so OK is the only button that leads on from this
            // step.
            AgreementClickListener listener = new AgreementClickListener(this);

            return new AlertDialog.Builder(activity)
                    .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_information","string"))
                    .setMessage(PopinfoUtils.getResourceId(activity, messageKey, "string"))
                    .setPositiveButton(android.R.string.ok, listener)
                    .create();
        }

        private Dialog createPermissionDialog() {

            String keySuffix;

            // For example, a stored popup flag of true with usesPopup true gives
            // "popinfo_init_push_message"; if either one is false the key is
            // "popinfo_init_push_message_no_popup".
            if(PopinfoPreferences.getFlag(activity, "popinfo_popup_enabled")) {
                keySuffix = "";
            } else {
                keySuffix = "_no_popup";
            }

            // If the settings turn popups off, the "_no_popup" message is used whatever the stored
            // flag says.
            if(!PopInfoSettings.usesPopup(activity)) {
                keySuffix = "_no_popup";
            }

            String messageKey = "popinfo_init_push_message" + keySuffix;

            // Both buttons share one listener, which tells them apart by its which argument.
            PermissionDialogClickListener listener = new PermissionDialogClickListener(this);

            // The message resource is formatted with the app label as its argument.
            return new AlertDialog.Builder(activity)
                    .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_init_push_title", "string"))
                    .setMessage(PopinfoUtils.getFormattedString(activity, messageKey,
                            PopinfoUtils.getAppLabel(activity)))
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(PopinfoUtils.getStringResource(activity,"popinfo_init_dont_allow"), listener)
                    .create();
        }

        protected Dialog createBackgroundLocationDialog() {
            // Inflated with a null parent because the builder's setView supplies the container;
            // the layout is looked up by name through getResourceId.
            @SuppressLint("InflateParams") View dialogView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(PopinfoUtils.getResourceId(activity,
                            "popinfo_background_location_dialog", "layout"),null);

            // Clicks are wired on the custom views rather than on builder buttons, so each
            // listener dismisses the dialog itself.
            dialogView.findViewById(PopinfoUtils.getResourceId(activity, "popinfo_background_location_positive", "id"))
                    .setOnClickListener(new BackgroundLocationPositiveListener(this));

            // The negative button is optional in the layout. A result of 0 means the id was not
            // found, so no listener is set. The positive button is always looked up.
            int resourceId = PopinfoUtils.getResourceId(activity, "popinfo_background_location_negative", "id");
            if(resourceId != 0) {
                dialogView.findViewById(resourceId)
                        .setOnClickListener(new BackgroundLocationNegativeListener(this));
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setView(dialogView);

            return alertDialogBuilder.create();
        }

        private void requestLocationPermissions(){
            AgreementFragment.requestLocationPermissions();
        }
    }

    /**
     * Removes the current dialog before building the next step, so the tag check in showNextDialog
     * does not block it.
     */
    private static void optInNext(int requestCode) {
        PLog.i("[OPTIN] optInNext: " + requestCode);
        removeFragment("popinfo_optin_dialog");
        OptInDialogFragment dialog = new OptInDialogFragment();
        // Calling showOptInDialog directly skips the needsInitAgreement check in showNextDialog,
        // so the terms step is not chosen again. For example, after the terms OK gives 2, the
        // notification prompt is requested from a fresh instance.
        dialog.showOptInDialog(requestCode);
    }

    private static void acceptPushAgreement() {

        // The push agreement is stored whatever the answer. Whether push is on is stored
        // separately, through setEnabled, by the caller before this method runs.
        PopinfoPreferences.putBoolean(activity, "popinfo_agreement_push", true);
        PopinfoPreferences.putBoolean(activity, "popinfo_optin_push", true);

        // The location step comes next only when still needed. Otherwise type -1 ends the flow.
        if(PopinfoPreferences.needsLocationAgreement(activity)) {
            optInNext(3);
        } else  {
            OptInDialogFragment dialog = new OptInDialogFragment();
            // Type -1 ends the chain through dispatchOptInEnded and DailySync.checkStatus, and no
            // dialog is shown.
            dialog.showOptInDialog(-1);
        }
    }

    static void acceptLocationAgreement() {

        // This is reached after a grant, a denial, the background prompt's answer or the negative
        // button. These flags therefore mark the location step as done, not as granted, and
        // needsInitAgreement reads the first of them.
        PopinfoPreferences.putBoolean(activity, "popinfo_agreement_location", true);
        PopinfoPreferences.putBoolean(activity, "popinfo_optin_location", true);

        // Bluetooth agreement is recorded together with location, but only when the location
        // feature is enabled.
        if(PopinfoUtils.isLocationFeatureEnabled(activity)) {
            PopinfoPreferences.putBoolean(activity, "popinfo_agreement_bluetooth", true);
            PopinfoPreferences.putBoolean(activity, "popinfo_optin_bluetooth", true);
        }

        // Trigger lists are refreshed only when location is on, which the code-1 result sets after
        // a fine or coarse grant.
        if(PopinfoPreferences.isLocationEnabled(activity)) {
            DeviceMaintenance.updateTriggerList(activity);
        }

        PopinfoCallbackDispatcher.dispatchOptInEnded(activity);

        DailySync.checkStatus(activity);
    }

    private static void requestLocationPermissions(){

        PLog.i("[OPTIN] requestPermissionLocation");

        // Location Permissionリクエスト表示済みフラグ
        requestShowing = true;

        // For example, take an Android S device, an app targeting S, no stored agreement and the
        // location feature on. FINE, COARSE and BLUETOOTH_SCAN are requested, and background
        // location is left for the later type-4 step.
        ArrayList<String> permList = new ArrayList<>();

        // Fine and coarse location are only requested while location agreement is not yet stored.
        // On S and above both are asked for.
        if(!PopinfoPreferences.getFlag(activity,"popinfo_agreement_location")) {
            permList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if(PopinfoUtils.isAndroidSAndAbove()) {
                permList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        // Background location goes in the same request on Q, and on R and above when the app
        // targets below R. Other cases use the separate code-2 request.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                        PopinfoUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.R)) {
            permList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        if(PopinfoUtils.isLocationFeatureEnabled(activity)) {
            permList.add(Manifest.permission.BLUETOOTH_SCAN);
        }

        // Permissions are requested through the host fragment so that the answer arrives in its
        // onRequestPermissionsResult; attachFragment must already have added that fragment.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("DialogV23Fragment");

        String[] permissions = permList.toArray(new String[0]);

        // Request code 1 is handled as the location result in onRequestPermissionsResult.
        fragment.requestPermissions(permissions, 1);
    }

    public static void requestNotificationPermission() {

        // Marks a system prompt as pending so that, if the activity is recreated while the prompt
        // is open, onCreate does not start the chain a second time.
        requestShowing = true;

        Fragment fragment = activity.getFragmentManager().findFragmentByTag("DialogV23Fragment");
        // Request code 3 is the notification result. Push is enabled or disabled by the answer,
        // and the flow continues either way.
        fragment.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 3);
    }

    // 許諾を得る ( 必要な権限があればリクエストする )
    static void requestBackgroundLocationPermission() {

        PLog.i("[OPTIN] requestPermissionBackgroundLocation");

        ArrayList<String> permList = new ArrayList<>();
        // Only background location is asked for here, because the code-1 request that led to the
        // type-4 dialog already granted fine or coarse location.
        permList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        Fragment fragment = activity.getFragmentManager().findFragmentByTag("DialogV23Fragment");
        String[] permissions = permList.toArray(new String[0]);
        // Code 2 falls through in onRequestPermissionsResult to acceptLocationAgreement without
        // any grant check.
        fragment.requestPermissions(permissions, 2);
    }

    /**
     * 許諾取得結果を受け取る
     * @param requestCode リクエストコード
     * @param permissions リクエストしたパーミッション(String型文字列で指定)
     * @param grantResults 許諾ステータス(int型)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        PLog.i("[OPTIN] onRequestPermissionsResult()");

        // This stays false for every code except 1, so the code-2 answer never opens the type-4
        // dialog again.
        boolean locationGranted = false;

        if(requestCode == 3) {

            // Only the first result is read, because this request carries a single permission.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The single result decides push: a grant turns push on, and anything else,
                // including an empty result, turns it off.
                PopinfoPreferences.setEnabled(activity, true);
            } else {
                PopinfoPreferences.setEnabled(activity, false);
            }
            acceptPushAgreement();
            return;
        }

        // 許可された権限をチェックする
        if(requestCode == 1) {
            // The loop is bounded by both arrays, so a shorter results array is never read past
            // its end.
            for(int index = 0; index < permissions.length && index < grantResults.length; index++) {
                String string = permissions[index];

                if (string.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                        string.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        // 許諾が取れていれば端末の位置情報フラグをtrueにする
                        if (!PopinfoPreferences.getFlag(activity, "popinfo_agreement_location")) {
                            // The enabled flag is turned on only while no location agreement is
                            // stored; after that it keeps whatever value it already has.
                            PopinfoPreferences.setLocationEnabled(activity, true);
                        }
                        // A grant of either fine or coarse location is enough to count as granted.
                        locationGranted = true;
                    }
                }
            }
        }

        if(locationGranted) {
            // After a location grant, the background-location dialog (type 4) is shown before
            // agreement is recorded. The flag is cleared because the next step is a dialog, not a
            // system prompt.
            if(PopinfoUtils.isTargetSdkSupported(activity)
                    && !PopInfoSettings.isSkipInitBackgroundLocation(activity)
                    && PopinfoUtils.hasBackgroundLocationPermission(activity)) {
                // For example, a fine-location grant on a supported target, with the background
                // step not skipped, shows the type-4 dialog. That dialog's buttons lead to
                // acceptLocationAgreement later, which is why the call is skipped here.
                optInNext(4);
                requestShowing = false;
                return;
            }
        }

        PLog.d("[OPTIN] location app permission: " + requestCode + "," + locationGranted);

        // 次の同意ステータスに移る
        acceptLocationAgreement();
    }

    // Terms accepted: on to the first step that is still pending.
    private static class AgreementClickListener implements DialogInterface.OnClickListener {
        private final OptInDialogFragment fragment;

        AgreementClickListener(OptInDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // getDialogType is recomputed when OK is pressed, not when the dialog was built, so it
            // reflects the flags as they are at that moment.
            optInNext(fragment.getDialogType());
        }
    }

    private static class PermissionDialogClickListener implements DialogInterface.OnClickListener {
        /**
         * The fragment is accepted but not kept, because this listener needs only the static
         * activity.
         */
        PermissionDialogClickListener(OptInDialogFragment fragment) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The positive button turns push on, and any other button turns it off. Either way the
            // push step is then recorded as done.
            PopinfoPreferences.setEnabled(activity, which == DialogInterface.BUTTON_POSITIVE);
            acceptPushAgreement();
        }
    }

    private static class BackgroundLocationPositiveListener implements View.OnClickListener {
        private final OptInDialogFragment fragment;

        BackgroundLocationPositiveListener(OptInDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the system prompt is requested; the prompt's answer
            // arrives as code 2.
            fragment.dismiss();
            requestBackgroundLocationPermission();
        }
    }

    private static class BackgroundLocationNegativeListener implements View.OnClickListener {
        private final OptInDialogFragment fragment;

        BackgroundLocationNegativeListener(OptInDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.dismiss();
            // Declining background location still completes the location step and ends the chain.
            acceptLocationAgreement();
        }
    }
}
