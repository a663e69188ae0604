/*
 * Lists the inquiries stored on the device and reloads them from InquiryHistory on every onResume.
 * histories is the same list the adapter rows are built from, so a tapped position maps straight
 * to its entry. A tap either returns the entry to a caller waiting for a result, or opens the
 * stored result in InquiryResultDetailActivity with saving turned off. When the start intent names
 * the result detail screen as its source, a confirmation comes first, and its OK ends the screen
 * with RESULT_OK.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.model.InquiryHistory;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * Saved inquiries (local history). Started for a result, a tap returns the entry's "slip_number"
 * and "inquiry_memo"; otherwise a tap shows the saved result. Started by a result's save button,
 * it asks to confirm the save and answers RESULT_OK.
 */
public class InquiryHistoryActivity extends BaseActivity {

    private List<InquiryHistory> histories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquiry_history);

        query(R.id.close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = findViewById(R.id.history_list);
        // The empty view replaces the list while the adapter has no rows.
        list.setEmptyView(findViewById(R.id.history_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(histories.get(position));
            }
        });
        // Opened by a result's save button: the answer to the confirmation is the result.
        if (InquiryResultDetailActivity.class.getSimpleName().equals(getIntent().getStringExtra("from_class_name"))) {
            DialogData confirm = new DialogData();
            confirm.setMessage(getString(R.string.str_popmsg_save_history));
            confirm.setPositiveLabel(getString(R.string.str_ok));
            // Action 1 is the OK answer that onDialogResponse checks; cancel (action 6) is passed
            // to super.onDialogResponse, and no result is set here.
            confirm.setPositiveAction(1);
            confirm.setNegativeLabel(getString(R.string.str_cancel));
            confirm.setNegativeAction(6);
            // Not cancelable, so the user must pick one of the two buttons.
            confirm.setCancelable(false);
            confirm.setCallbackKey("SAVE_HISTORY_CONFIRM");
            requestShowDialog(confirm);
        }
    }

    @Override
    public boolean onDialogResponse(String key, int action, Object data) {
        // Checking the key keeps action 1 from any other dialog from ending this screen.
        if ("SAVE_HISTORY_CONFIRM".equals(key) && action == 1) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onDialogResponse(key, action, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume, so an entry saved while another screen was in front appears on
        // return.
        histories = InquiryHistory.loadAll(this);
        List<Map<String, String>> rows = new ArrayList<>();
        for (InquiryHistory h : histories) {
            Map<String, String> row = new HashMap<>();
            // The formatter changes only the displayed text; select returns the raw slip number.
            row.put("slip", PhoneNumberFormatter.formatPhoneNumber(h.slipNumber));
            row.put("memo", StringUtils.nullToEmpty(h.inquiryMemo));
            row.put("status", StringUtils.nullToEmpty(h.status));
            row.put("date", DateFormat.format("yyyy/MM/dd HH:mm", h.searchDate).toString());
            rows.add(row);
        }
        ((ListView) findViewById(R.id.history_list)).setAdapter(new SimpleAdapter(this, rows,
                R.layout.inquiry_history_item, new String[]{"slip", "memo", "status", "date"},
                new int[]{R.id.history_slip_number, R.id.history_memo, R.id.history_status, R.id.history_date}));
    }

    final void select(InquiryHistory history) {
        // getCallingActivity is non-null only when this screen was started for a result; a plain
        // start opens the detail screen instead.
        if (getCallingActivity() != null) {
            Intent result = new Intent();
            result.putExtra("slip_number", history.slipNumber);
            result.putExtra("inquiry_memo", history.inquiryMemo);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        Intent intent = new Intent(this, InquiryResultDetailActivity.class);
        intent.putExtra("inquiry_xml", history.response);
        intent.putExtra("inquiry_number", history.slipNumber);
        intent.putExtra("inquiry_memo", history.inquiryMemo);
        // Saving is turned off because this entry is already stored.
        intent.putExtra("enable_save_history", false);
        startActivity(intent);
    }
}
