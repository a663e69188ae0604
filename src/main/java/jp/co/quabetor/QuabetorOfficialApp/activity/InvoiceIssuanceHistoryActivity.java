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
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceIssuanceHistory;

/**
 * History of the shipping-label reservations made on this device, newest first.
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
        listView = (ListView) findViewById(R.id.history_list);
        listView.setEmptyView(findViewById(R.id.history_empty));
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<InvoiceIssuanceHistory> histories =
                new Select().from(InvoiceIssuanceHistory.class).orderBy("id DESC").execute();
        listView.setAdapter(new InvoiceHistoryAdapter(this, histories, false));
    }
}
