/*
 * The inquiry page of the top screen. A typed number, or one returned by the scanner under request
 * 257, goes through startInquiry, which opens tracking or asks the activity for an error dialog. A
 * pushed notice waits in pushSlipNumber and pushNoticeType while loginDialogShown is set. It opens
 * after the login dialog's action 9 or an OK result under request 999. Any other answer clears the
 * flag.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.InquiryMultipleInputActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.ParcelTrackingActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.TopActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.WebViewIntents;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;

/**
 * Inquiry page: tracks a typed or scanned slip number and opens the notice of a push message.
 */
public class TopInquiryView extends TopPageView {

    /**
     * Set by other code before showNoticeDetail, which passes both fields to the notice page and
     * then clears them.
     */
    public String pushSlipNumber;
    public String pushNoticeType;
    /** The push notice waits for the answer to the login dialog (and the login). */
    private boolean loginDialogShown = false;
    private final EditText numberEdit;

    public TopInquiryView(TopActivity activity) {
        super(activity, R.layout.top_inquiry);
        numberEdit = (EditText) findViewById(R.id.inquiry_number);
        findViewById(R.id.inquiry_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startInquiry(numberEdit.getText().toString());
            }
        });
        findViewById(R.id.inquiry_multiple_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), InquiryMultipleInputActivity.class));
            }
        });
        // The reader's number comes back under 257 (onViewActivityResult).
        findViewById(R.id.inquiry_scan_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activityRef.get().requestCameraPermission(257);
            }
        });
    }

    public void setLoginDialogShown(boolean shown) {
        loginDialogShown = shown;
    }

    /** Opens the notice page of the pushed slip. */
    public void showNoticeDetail() {
        loginDialogShown = false;
        startActivity(WebViewIntents.informationPageIntent(getContext(), pushSlipNumber, pushNoticeType));
        pushSlipNumber = null;
        pushNoticeType = null;
    }

    /** Tracks the number; a number that fails the check digit gets the error dialog. */
    public void startInquiry(String number) {
        // Writing the number back first keeps the field showing it, including when it came from
        // the scanner.
        numberEdit.setText(number);
        // The check only chooses between tracking and the dialog. Tracking receives the number
        // after normalizeDigits, while the field keeps the raw input.
        if (PhoneNumberFormatter.isValidSlipNumber(number)) {
            startActivity(ParcelTrackingActivity.newIntent(getContext())
                    .putExtra("slip_number", PhoneNumberFormatter.normalizeDigits(number)));
            return;
        }
        TopActivity activity = activityRef.get();
        DialogData dialog = new DialogData();
        dialog.setTitle(activity.getString(R.string.str_poptitle_input_err));
        dialog.setMessage(activity.getString(R.string.str_popmsg_inquiry_number_err));
        dialog.setPositiveText(activity.getString(R.string.str_close));
        // The action numbers 0 and 9 come back under this dialog's tag. handleDialogAction in this
        // view ignores that tag and returns false for it, so other handlers deal with these
        // answers.
        dialog.setPositiveAction(0);
        dialog.setNegativeText(activity.getString(R.string.str_inquiry_history));
        dialog.setNegativeAction(9);
        dialog.setCancelable(true);
        dialog.setTag("TOP_INQUIRY_VIEW_MY_INQUIRY_ERR_DIALOG");
        activity.requestShowDialog(dialog);
    }

    @Override
    public boolean handleDialogAction(String tag, int action) {
        // Only the push login dialog is handled here. Returning false leaves other tags to other
        // handlers.
        if (!"TopInquiryViewFromPUSHToInfoDetailLoginDialog".equals(tag)) {
            return false;
        }
        // Logging in keeps loginDialogShown set, so onViewActivityResult can open the notice when
        // request 999 returns OK.
        if (action == 8) {
            activityRef.get().startLogin();
        } else if (action == 9) {
            showNoticeDetail();
        } else {
            loginDialogShown = false;
        }
        return true;
    }

    @Override
    public void onViewActivityResult(int requestCode, int resultCode, Intent data) {
        super.onViewActivityResult(requestCode, resultCode, data);
        // A cancelled scan is ignored, and data is read only on RESULT_OK.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            startInquiry(data.getStringExtra("slip_number"));
        }
        // The flag limits this to a waiting push: without it, a 999 result is handled by the
        // superclass alone.
        if (requestCode == 999 && loginDialogShown) {
            if (resultCode == Activity.RESULT_OK) {
                showNoticeDetail();
            } else {
                loginDialogShown = false;
            }
        }
    }
}
