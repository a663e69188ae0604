/*
 * Builds and shows the SDK's modal dialogs for an Activity, chosen by an integer id through
 * createDialog, which returns the dialog already on screen. The first-run opt-in runs as a chain:
 * the agreement dialog leads to the push dialog, the push listener opens the location dialog, and
 * the location listener ends the opt-in with a callback and a status check. Any step with nothing
 * to ask skips ahead by calling createDialog for the next id. Listeners write the answers to
 * PopinfoPreferences. The stand-alone prompt variants store the same answers but report them
 * through their own callbacks instead of continuing the chain, and the error dialogs either just
 * close or finish the hosting Activity.
 */
package jp.quavalor.popinfo.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.WindowManager;
import android.widget.EditText;
import jp.quavalor.popinfo.sdk.manager.DailySync;
import jp.quavalor.popinfo.sdk.manager.PopinfoNavigator;

/**
 * Holds only static members. Each nested listener keeps the Activity it was built with, so a click
 * can open the next dialog on that screen or finish it.
 */
public final class PopupDialogs {
    /**
     * Dialog ids passed to createDialog, all distinct, from 0 to 18. Any new id added to the
     * switch needs a value not already used, because duplicate case labels do not compile.
     */
    public final static int DLG_SHOW_TOKEN = 12;
    public final static int DLG_INIT_AGREEMENT = 0;
    public final static int DLG_INIT_PUSH = 1;
    public final static int DLG_INIT_PUSH_PROMPT = 16;
    public final static int DLG_INIT_LOCATION = 2;
    public final static int DLG_INIT_LOCATION_PROMPT = 17;
    public final static int DLG_INIT_SEGMENT = 3;
    public final static int DLG_INIT_SEGMENT_PROMPT = 18;
    public final static int DLG_RECEIVE = 4;
    public final static int DLG_SAVING = 9;
    public final static int DLG_NETWORK_ERROR_OK = 6;
    public final static int DLG_NETWORK_ERROR = 7;
    public final static int DLG_NOT_FOUND_ERROR = 8;
    public final static int DLG_SAVING_FAILED = 10;
    public final static int DLG_NOT_REGISTERED = 11;
    public final static int DLG_WEB_VIEW_ERROR = 13;
    public final static int DLG_NOT_INITIALIZED = 14;
    public final static int DLG_CONNECT = 5;
    public final static int DLG_ANALYTICS_AGREEMENT = 15;

    // Shows the dialog for the given id; returns null for an unknown id or when the window is gone.
    public static AlertDialog createDialog(Activity activity, int id) {
        // show() throws WindowManager.BadTokenException when the Activity's window is no longer
        // valid, for example after the Activity has finished. Catching it here turns that into a
        // null result instead of a crash. Nested steps call createDialog again, so each link of
        // the chain gets the same protection.
        try {
            // An id with no case falls out of the switch to the null return. Callers must also
            // handle null for DLG_INIT_AGREEMENT, DLG_INIT_PUSH and DLG_INIT_LOCATION, because
            // when every step is skipped the chain ends in showLocationDialog, which returns null.
            switch (id) {
                case DLG_INIT_AGREEMENT:
                    return showAgreementDialog(activity);
                case DLG_INIT_PUSH:
                    return showPushDialog(activity);
                case DLG_INIT_PUSH_PROMPT:
                    return showPushPrompt(activity);
                case DLG_INIT_LOCATION:
                    return showLocationDialog(activity);
                case DLG_INIT_LOCATION_PROMPT:
                    return showLocationPrompt(activity);
                case DLG_INIT_SEGMENT:
                    return showSegmentDialog(activity);
                case DLG_INIT_SEGMENT_PROMPT:
                    return showSegmentPrompt(activity);
                case DLG_RECEIVE:
                    // ProgressDialog is a subclass of AlertDialog, so the spinner can be returned
                    // from this method. This show overload makes it untitled and not cancellable,
                    // so it stays until code dismisses it.
                    return ProgressDialog.show(activity,
                            null, PopinfoUtils.getStringResource(activity, "popinfo_receiving"));
                case DLG_CONNECT:
                    return ProgressDialog.show(activity,
                            null, PopinfoUtils.getStringResource(activity, "popinfo_message_connecting"));
                // Compare DLG_NETWORK_ERROR: this variant is cancellable and its OK only closes
                // the dialog, so the Activity stays open.
                case DLG_NETWORK_ERROR_OK:
                    return showNetworkErrorOk(activity);
                case DLG_NETWORK_ERROR:
                    return showNetworkError(activity);
                case DLG_NOT_FOUND_ERROR:
                    return showNotFoundError(activity);
                case DLG_SAVING:
                    return ProgressDialog.show(activity,
                            null, PopinfoUtils.getStringResource(activity, "popinfo_saving"));
                case DLG_SAVING_FAILED:
                    return showSavingFailedError(activity);
                case DLG_NOT_REGISTERED:
                    return showNotRegisteredError(activity);
                case DLG_SHOW_TOKEN:
                    return createTokenDialog(activity);
                case DLG_WEB_VIEW_ERROR:
                    return showWebViewError(activity);
                case DLG_NOT_INITIALIZED:
                    return showNotInitializedError(activity);
                case DLG_ANALYTICS_AGREEMENT:
                    return buildAnalyticsAgreementDialog(activity);
            }
        } catch (WindowManager.BadTokenException ignored) {
        }
        return null;
    }

    /**
     * Puts the stored id into an EditText inside the dialog; when the id is empty, the hint text
     * shows instead. OK has no listener, so pressing it only dismisses the dialog.
     */
    private static AlertDialog createTokenDialog(Activity activity) {
        EditText editText = new EditText(activity);
        editText.setText(PopinfoPreferences.getId(activity));
        editText.setHint(PopinfoUtils.getResourceId(activity, "popinfo_about_no_token", "string"));
        // create() is used instead of show() because the spacing form of setView exists on
        // AlertDialog, not on the Builder, and the view has to be set before the dialog is shown.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_about_token_title", "string"))
                .setMessage(PopinfoUtils.getResourceId(activity, "popinfo_about_token_message", "string"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The EditText gets the same left and right spacing from that constant, with zero top and
        // bottom spacing.
        alertDialog.setView(editText, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F, 0,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F, 0);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Shows the same text as the first-run agreement dialog, but on its own. It does not report
     * that opt-in started, ignores the skip and enabled settings, and does not lead to the push
     * step. Its only button is OK; whether Back can close it depends on the
     * POPINFO_OPTIN_CANCELABLE meta value.
     */
    private static AlertDialog buildAnalyticsAgreementDialog(Activity activity) {
        // The key gains a suffix when analytics is used, so popinfo_init_agreement_message becomes
        // popinfo_init_agreement_message_analytics. The string resource is then looked up by that
        // name.
        String message = "popinfo_init_agreement_message";
        if (PopinfoPreferences.usesAnalytics(activity)) {
            message += "_analytics";
        }
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_information", "string"))
                .setMessage(PopinfoUtils.getResourceId(activity, message, "string"))
                .setCancelable(PopInfoSettings.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok,
                        new AnalyticsAgreementClickListener(activity))
                .show();
    }


    /**
     * Entry point of the first-run chain. The opt-in start callback fires each time this runs,
     * even when the agreement is skipped and the chain moves straight on.
     */
    private static AlertDialog showAgreementDialog(Activity activity) {
        PopinfoCallbackDispatcher.dispatchOptInStarted(activity);
        // The dialog appears only when the agreement is not skipped and is enabled. Otherwise the
        // push step opens at once and its result is returned.
        if (!PopInfoSettings.isSkipInitAgreement(activity) && PopInfoSettings.isAgreementEnabled(activity)) {
            String message = "popinfo_init_agreement_message";
            if (PopinfoPreferences.usesAnalytics(activity)) {
                message += "_analytics";
            }
            // If the meta value makes the dialog cancellable and the user closes it with Back, no
            // click listener runs. The chain then stops here and the opt-in end callback is not
            // sent.
            return new AlertDialog.Builder(activity)
                    .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_information", "string"))
                    .setMessage(PopinfoUtils.getResourceId(activity, message, "string"))
                    .setCancelable(PopInfoSettings.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
                    .setPositiveButton(android.R.string.ok,
                            new AgreementClickListener(activity))
                    .show();
        }
        return createDialog(activity, DLG_INIT_PUSH);
    }

    /**
     * Last link of the first-run chain. When no location agreement is needed, it ends the opt-in
     * here with the same callback and status check that LocationClickListener would run. It
     * returns null because no dialog was shown.
     */
    private static AlertDialog showLocationDialog(Activity activity) {
        if (!PopinfoPreferences.needsLocationAgreement(activity)) {
            PopinfoCallbackDispatcher.dispatchOptInEnded(activity);
            DailySync.checkStatus(activity);
            return null;
        }
        // One listener serves both buttons and tells them apart by the which argument. The
        // negative button therefore stores a refusal rather than skipping the step.
        DialogInterface.OnClickListener listener = new LocationClickListener(activity);
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity,
                        "popinfo_init_location_title", "string"))
                .setMessage(PopinfoUtils.getFormattedString(activity,
                        "popinfo_init_location_message",
                        new Object[]{PopinfoUtils.getAppLabel(activity)}))
                .setCancelable(PopInfoSettings.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(PopinfoUtils.getStringResource(activity,
                        "popinfo_init_dont_allow"), listener)
                .show();
    }

    /**
     * Middle link of the chain: with nothing to ask, it goes straight to the location step and
     * returns whatever that step returns.
     */
    private static AlertDialog showPushDialog(Activity activity) {
        if (!PopinfoPreferences.needsPushAgreement(activity)) {
            return createDialog(activity, DLG_INIT_LOCATION);
        }
        // Picks the message key. The base key survives only when the popup flag is set and popups
        // are used. For example, flag true with usesPopup false gives
        // popinfo_init_push_message_no_popup through the override, and flag false gives the same
        // key through the suffix.
        String pushMessage = "popinfo_init_push_message";
        if (!PopinfoPreferences.getFlag(activity, "popinfo_popup_enabled")) {
            pushMessage += "_no_popup";
        }
        if (!PopInfoSettings.usesPopup(activity)) {
            pushMessage = "popinfo_init_push_message_no_popup";
        }
        DialogInterface.OnClickListener listener = new PushClickListener(activity);
        // The app label fills the placeholder in the chosen message resource.
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity,
                        "popinfo_init_push_title", "string"))
                .setMessage(PopinfoUtils.getFormattedString(activity,
                        pushMessage, new Object[]{PopinfoUtils.getAppLabel(activity)}))
                .setCancelable(PopInfoSettings.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(PopinfoUtils.getStringResource(activity,
                        "popinfo_init_dont_allow"), listener)
                .show();
    }

    /**
     * Marks segments as initialized before the dialog appears, so the flag is set even if the user
     * presses skip or closes the dialog without choosing. Skip has no listener and only dismisses;
     * OK opens the segment screen.
     */
    private static AlertDialog showSegmentDialog(Activity activity) {
        PopinfoPreferences.putBoolean(activity, "popinfo_segment_initialized", true);
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity,
                        "popinfo_init_segment_title", "string"))
                .setMessage(PopinfoUtils.getFormattedString(activity,
                        "popinfo_init_segment_message", new Object[]{PopinfoUtils.getAppLabel(activity)}))
                .setCancelable(PopInfoSettings.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok, new SegmentClickListener(activity))
                .setNegativeButton(PopinfoUtils.getResourceId(
                        activity, "popinfo_init_skip", "string"), null)
                .show();
    }

    /**
     * Same text as the chain's location dialog. Its listener stores the answer, sends the user
     * status and reports the location opt-in, without touching the first-run chain.
     */
    private static AlertDialog showLocationPrompt(Activity activity) {
        DialogInterface.OnClickListener listener = new LocationRetryClickListener(activity);
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity,
                        "popinfo_init_location_title", "string"))
                .setMessage(PopinfoUtils.getFormattedString(activity,
                        "popinfo_init_location_message", new Object[]{PopinfoUtils.getAppLabel(activity)}))
                .setCancelable(PopInfoSettings.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(PopinfoUtils.getStringResource(activity,
                        "popinfo_init_dont_allow"), listener)
                .show();
    }

    /**
     * Not cancellable, so OK is the only way out, and NotFoundClickListener finishes the Activity.
     */
    private static AlertDialog showNotFoundError(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_error", "string"))
                .setMessage(PopinfoUtils.getResourceId(activity,
                        "popinfo_message_not_found", "string"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new NotFoundClickListener(activity))
                .show();
    }

    /**
     * Finishes the Activity the same way as the not-found error, through the subclass
     * NetworkErrorClickListener.
     */
    private static AlertDialog showNetworkError(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_error", "string"))
                .setMessage(PopinfoUtils.getResourceId(activity,
                        "popinfo_message_error_network", "string"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new NetworkErrorClickListener(activity))
                .show();

    }

    private static AlertDialog showNetworkErrorOk(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_error", "string"))
                .setMessage(PopinfoUtils.getResourceId(activity,
                        "popinfo_message_error_network", "string"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A single OK with no listener only dismisses, so the Activity stays open. The same holds for
     * the not-registered and saving-failed dialogs.
     */
    private static AlertDialog showNotInitializedError(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_information", "string"))
                .setMessage(PopinfoUtils.getResourceId(activity,
                        "popinfo_not_initialized", "string"))
                .setPositiveButton(android.R.string.ok, null)
                .show();

    }

    private static AlertDialog showNotRegisteredError(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_information", "string"))
                .setMessage(PopinfoUtils.getResourceId(activity,
                        "popinfo_not_registered", "string"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Push question outside the first-run chain. It is shown without checking needsPushAgreement,
     * and its answer does not lead on to the location step.
     */
    private static AlertDialog showPushPrompt(Activity activity) {
        // Same key choice as in showPushDialog: the base key only when the popup flag is set and
        // popups are used.
        String pushMessage = "popinfo_init_push_message";
        if (!PopinfoPreferences.getFlag(activity, "popinfo_popup_enabled")) {
            pushMessage += "_no_popup";
        }
        if (!PopInfoSettings.usesPopup(activity)) {
            pushMessage = "popinfo_init_push_message_no_popup";
        }
        DialogInterface.OnClickListener listener = new PushVariantClickListener(activity);
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity,
                        "popinfo_init_push_title", "string"))
                .setMessage(PopinfoUtils.getFormattedString(activity,
                        pushMessage, new Object[]{PopinfoUtils.getAppLabel(activity)}))
                .setCancelable(PopInfoSettings.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(PopinfoUtils.getStringResource(activity,
                        "popinfo_init_dont_allow"), listener)
                .show();
    }

    private static AlertDialog showSavingFailedError(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_error", "string"))
                .setMessage(PopinfoUtils.getResourceId(activity,
                        "popinfo_saving_failed", "string"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Unlike showSegmentDialog, this does not set popinfo_segment_initialized. Its OK listener
     * behaves the same, opening the segment screen.
     */
    private static AlertDialog showSegmentPrompt(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity,
                        "popinfo_init_segment_title", "string"))
                .setMessage(PopinfoUtils.getFormattedString(activity,
                        "popinfo_init_segment_message", new Object[]{PopinfoUtils.getAppLabel(activity)}))
                .setCancelable(PopInfoSettings.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok, new SegmentVariantClickListener(activity))
                .setNegativeButton(PopinfoUtils.getResourceId(
                        activity, "popinfo_init_skip", "string"), null)
                .show();
    }

    /**
     * Not cancellable. OK finishes the Activity through WebViewErrorClickListener.
     */
    private static AlertDialog showWebViewError(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_error", "string"))
                .setMessage(PopinfoUtils.getResourceId(activity,
                        "popinfo_webview_error", "string"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new WebViewErrorClickListener(activity))
                .show();
    }

    // Terms accepted: the chain goes on to the push step.
    static class AgreementClickListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        AgreementClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Goes through createDialog, so the push step can still skip on to location, and a
            // window that is gone yields null instead of an exception.
            createDialog(activity, DLG_INIT_PUSH);
        }
    }

    /**
     * Stores the push answer. enabled is true only for the positive button, while both the
     * agreement and opt-in flags are set to true whichever button was pressed.
     */
    static void acceptPush(Activity activity, boolean enabled) {
        PopinfoPreferences.setEnabled(activity, enabled);
        PopinfoPreferences.putBoolean(activity, "popinfo_agreement_push", true);
        PopinfoPreferences.putBoolean(activity, "popinfo_optin_push", true);
    }

    /**
     * Stores the location answer the same way as acceptPush. When the location feature is enabled,
     * the bluetooth agreement and opt-in flags are also set to true, even though no bluetooth
     * question is shown.
     */
    static void acceptLocation(Activity activity, boolean enabled) {
        PopinfoPreferences.setLocationEnabled(activity, enabled);
        PopinfoPreferences.putBoolean(activity, "popinfo_agreement_location", true);
        PopinfoPreferences.putBoolean(activity, "popinfo_optin_location", true);
        if (PopinfoUtils.isLocationFeatureEnabled(activity)) {
            PopinfoPreferences.putBoolean(activity, "popinfo_agreement_bluetooth", true);
            PopinfoPreferences.putBoolean(activity, "popinfo_optin_bluetooth", true);
        }
    }

    // Push answered in the first-run chain: the location step follows.
    static class PushClickListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        PushClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2. Comparing with BUTTON_POSITIVE
            // turns OK into true and the don't-allow button into false.
            acceptPush(activity, which == DialogInterface.BUTTON_POSITIVE);
            createDialog(activity, DLG_INIT_LOCATION);
        }
    }

    // Location answered in the first-run chain: opt-in ends.
    static class LocationClickListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        LocationClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Storing the answer, then the end callback, then DailySync.checkStatus matches the
            // skip path in showLocationDialog, so both ways out of the chain finish alike.
            acceptLocation(activity, which == DialogInterface.BUTTON_POSITIVE);
            PopinfoCallbackDispatcher.dispatchOptInEnded(activity);
            DailySync.checkStatus(activity);
        }
    }

    // The stand-alone push prompt: the answer is stored and reported.
    static class PushVariantClickListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        PushVariantClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            acceptPush(activity, which == DialogInterface.BUTTON_POSITIVE);
            // Unlike the chain's PushClickListener, this asks the service to send the user status
            // right away. It fires the push-specific callback instead of the general opt-in end,
            // and opens no further dialog.
            PopinfoUtils.startServiceWithAction(activity, "jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS");
            PopinfoCallbackDispatcher.dispatchPushOptInEnded(activity);
        }
    }

    // The stand-alone location prompt: the answer is stored and reported.
    static class LocationRetryClickListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        LocationRetryClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Same sequence as the push prompt listener but for location, including the bluetooth
            // flags that acceptLocation may set.
            acceptLocation(activity, which == DialogInterface.BUTTON_POSITIVE);
            PopinfoUtils.startServiceWithAction(activity, "jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS");
            PopinfoCallbackDispatcher.dispatchLocationOptInEnded(activity);
        }
    }

    /**
     * Ignores which button was pressed, because only the OK button is given this listener; the
     * skip button gets null.
     */
    static class SegmentClickListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        SegmentClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            PopinfoNavigator.openSegments(activity);
        }
    }

    /**
     * Adds nothing to SegmentClickListener, so OK on the segment prompt opens the segment screen
     * exactly as in the chain's segment dialog.
     */
    static class SegmentVariantClickListener extends SegmentClickListener {
        SegmentVariantClickListener(Activity activity) {
            super(activity);
        }
    }

    // The information (terms) agreement is recorded so it is not offered again.
    static class AnalyticsAgreementClickListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        AnalyticsAgreementClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button carries this listener, so the flag and callback happen on
            // OK alone. Closing the dialog with Back, when it is cancellable, leaves the flag
            // unset.
            PopinfoPreferences.putBoolean(activity, "popinfo_optin_information", true);
            PopinfoCallbackDispatcher.dispatchInformationOptInEnded(activity);
        }
    }

    // The error dialogs of the message screens close the screen.
    static class NotFoundClickListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        NotFoundClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the screen that hosted the dialog. Not-found, network and web view errors all
            // behave this way, since the other two classes only inherit this method.
            activity.finish();
        }
    }

    static class NetworkErrorClickListener extends NotFoundClickListener {
        NetworkErrorClickListener(Activity activity) {
            super(activity);
        }
    }

    static class WebViewErrorClickListener extends NotFoundClickListener {
        WebViewErrorClickListener(Activity activity) {
            super(activity);
        }
    }
}
