/*
 * Lists the reservation history again on every onResume. For a guest the rows come from the local
 * InvoiceIssuanceHistory table through ActiveAndroid, and for a member from an InvoiceListRequest.
 * The adapter's third argument tells it which source the rows came from. Options travels as the
 * "options" extra but holds no fields here.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.adapter.InvoiceHistoryAdapter;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.InvoiceListRequest;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceIssuanceHistory;

/**
 * History of the shipping-label reservations, newest first: a guest's as kept on this device, a
 * member's as the server keeps them.
 */
public class InvoiceIssuanceHistoryActivity extends BaseActivity {

    /** How the history is opened; carried in the extra "options". */
    public static final class Options implements Serializable {

        public static Options create() {
            return new Options();
        }
    }

    private ListView listView;

    public static Intent createIntent(Context context, Options options) {
        Intent intent = new Intent(context, InvoiceIssuanceHistoryActivity.class);
        intent.putExtra("options", options);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_issuance_history);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.history_list);
        // ListView shows this view whenever its adapter is missing or empty, which includes the
        // time before the first adapter is set.
        listView.setEmptyView(findViewById(R.id.history_empty));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes the list each time the screen comes back to the front, not
        // only when it is created.
        if (!isLoggedIn()) {
            List<InvoiceIssuanceHistory> histories =
                    new Select().from(InvoiceIssuanceHistory.class).orderBy("id DESC").execute();
            listView.setAdapter(new InvoiceHistoryAdapter(this, histories, false));
            return;
        }
        // A member's reservations are kept by the server.
        ApiCall.create(new InvoiceListRequest(), (apiName, apiResponse) -> {
            @SuppressWarnings("unchecked")
            List<InvoiceIssuanceHistory> histories = (List<InvoiceIssuanceHistory>) apiResponse.result;
            listView.setAdapter(new InvoiceHistoryAdapter(this, histories, true));
        }, (apiName, errorType, status, message, items) ->
                requestShowDialog(ErrorDialogFactory.createErrorDialog(this, apiName, errorType, status, message, items)))
                .execute();
    }
}
