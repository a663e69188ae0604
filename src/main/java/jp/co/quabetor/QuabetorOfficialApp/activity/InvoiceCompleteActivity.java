/*
 * Shows the result of a booking from the extras that createIntent puts under fixed keys. The
 * screen shows the service name and the reservation number, and it shows the password block only
 * when the password was not generated. Its history button opens the reservation history in place
 * of this screen. All three model extras must be present, because onCreate calls methods on them
 * without checking.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;

/**
 * Shows the number of the reservation just made and, unless it was generated for the user, the
 * password that reads it back; its button opens the reservation history.
 */
public class InvoiceCompleteActivity extends BaseActivity {

    /**
     * Uses the same keys that onCreate reads back; both model objects travel as Serializable
     * extras.
     */
    public static Intent createIntent(Context context, String reservationNumber, ReservationInfo reservationInfo,
                                      BaggageSelectionInfo baggageSelectionInfo, boolean passwordGenerated) {
        Intent intent = new Intent(context, InvoiceCompleteActivity.class);
        intent.putExtra("reservation_number", reservationNumber);
        intent.putExtra("invoice_info", reservationInfo);
        intent.putExtra("invoice_service", baggageSelectionInfo);
        intent.putExtra("password_generated", passwordGenerated);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_complete);
        Intent intent = getIntent();
        // Cast back from the Serializable extras; a missing extra gives null, and the later calls
        // on service or info would throw.
        ReservationInfo info = (ReservationInfo) intent.getSerializableExtra("invoice_info");
        BaggageSelectionInfo service = (BaggageSelectionInfo) intent.getSerializableExtra("invoice_service");
        ((TextView) findViewById(R.id.complete_service)).setText(service.getName(true));
        ((TextView) findViewById(R.id.complete_reservation_number)).setText(intent.getStringExtra("reservation_number"));
        // A missing flag reads as false, so the password is shown unless the caller passed true.
        if (!intent.getBooleanExtra("password_generated", false)) {
            ((TextView) findViewById(R.id.complete_password)).setText(info.reserveInfo.password);
            findViewById(R.id.complete_password_layout).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.complete_history_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(InvoiceIssuanceHistoryActivity.createIntent(InvoiceCompleteActivity.this,
                        InvoiceIssuanceHistoryActivity.Options.create()));
                // Finishing after starting the history keeps this screen off the back stack, so
                // back from the history does not return here.
                finish();
            }
        });
    }
}
