/*
 * Registers the parcels passed in by newIntent as the member's own, all marked either received or
 * sent by the radio choice. onCreate lists each parcel by its destination label and wires the
 * close and register buttons. register normalizes each slip number, sends one MyParcelAddRequest
 * for the whole list behind a spinner, and on success shows a dialog whose OK action closes the
 * screen. The spinner is dismissed on both the success and the error path before any dialog is
 * shown.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.api.request.MyParcelAddRequest;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ProgressDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.TrackingResult;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;

/**
 * Saves tracked parcels to the member's "My parcel" list, as received or as sent.
 */
public class MyParcelRegisterActivity extends BaseActivity {

    /**
     * register changes these same objects in place before sending them, so a second press sends
     * them again with the latest choice.
     */
    private ArrayList<TrackingResult> targets;

    public static Intent newIntent(Context context, List<TrackingResult> targets) {
        Intent intent = new Intent(context, MyParcelRegisterActivity.class);
        // Copied into an ArrayList whatever List the caller passes, because onCreate casts the
        // extra back to ArrayList.
        intent.putExtra("targets", new ArrayList<>(targets));
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_parcel_register);
        // Expects the extra written by newIntent, because the label loop below reads it without a
        // null check.
        targets = (ArrayList<TrackingResult>) getIntent().getSerializableExtra("targets");

        List<String> labels = new ArrayList<>();
        for (TrackingResult target : targets) {
            labels.add(target.getDestinationLabel());
        }
        ((ListView) findViewById(R.id.register_list)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        query(R.id.close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        query(R.id.btn_register).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than the receive button being checked registers the parcels as
                // sent.
                register(((RadioButton) findViewById(R.id.register_receive)).isChecked());
            }
        });
    }

    final void register(boolean isReceive) {
        for (TrackingResult target : targets) {
            // The slip number sent is derived from the displayed one with
            // PhoneNumberFormatter.normalizeDigits, overwriting any value it held.
            target.slipNumber = PhoneNumberFormatter.normalizeDigits(target.displaySlipNumber);
            target.isReceive = isReceive;
        }
        // Created before the request so that both callbacks can close it; each one dismisses it
        // before showing its dialog.
        final ProgressDialog progress = ProgressDialogFactory.createProgressDialog(this, ProgressDialog.STYLE_SPINNER);
        progress.show();
        ApiCall.create(new MyParcelAddRequest(targets), new ApiCall.SuccessCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                dismissDialogSafely(progress);
                DialogData data = new DialogData();
                data.setMessage(getString(R.string.my_parcel_registered));
                data.setPositiveLabel(getString(R.string.str_ok));
                // 6 closes the screen (BaseActivity.onDialogResponse).
                data.setPositiveAction(6);
                requestShowDialog(data);
            }
        }, new ApiCall.ApiErrorListener() {
            @Override
            public void onError(ApiConstants.ApiName apiName, ApiConstants.ConnectionErrorType errorType, int status,
                                String message, List<ApiErrorInfo.InfoItem> items) {
                dismissDialogSafely(progress);
                requestShowDialog(ErrorDialogFactory.createErrorDialog(MyParcelRegisterActivity.this, apiName,
                        errorType, status, message, items));
            }
        }).execute();
    }
}
