/*
 * Builds one list row for each non-blank entered number and matches it against every inquiry
 * element in the server's XML. The row takes that element's message as its status, and is marked
 * found when the element's ResultCode is "0". The numbers and memos lists are read together by
 * index, so memos must have at least as many entries as numbers. A tap on a found row passes the
 * whole XML, with the row's slip and memo, to the detail screen.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * Results of a multiple inquiry: each entered number ("inquiry_numbers") with its memo
 * ("inquiry_memos") and the status the inquiry server answered ("inquiry_xml"); a tap on a found
 * parcel shows that number's result.
 */
public class InquiryMultipleResultActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquiry_multiple_result);
        final String inquiryXml = getIntent().getStringExtra("inquiry_xml");
        ArrayList<String> numbers = getIntent().getStringArrayListExtra("inquiry_numbers");
        ArrayList<String> memos = getIntent().getStringArrayListExtra("inquiry_memos");
        XmlNode root = XmlNode.parse(inquiryXml);

        final List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < numbers.size(); i++) {
            if (StringUtils.isEmpty(numbers.get(i))) {
                continue;
            }
            // The normalized digits, not the raw entry, are compared with TrackingNumber and
            // formatted for the displayed slip.
            String digits = PhoneNumberFormatter.normalizeDigits(numbers.get(i));
            Map<String, String> row = new HashMap<>();
            row.put("slip", PhoneNumberFormatter.formatPhoneNumber(digits));
            row.put("memo", StringUtils.nullToEmpty(memos.get(i)));
            // The status starts empty, so a number with no matching element still gets a row, with
            // a blank status.
            row.put("status", "");
            // When parse returned null the loop runs over an empty list, so every row keeps an
            // empty status and is never found.
            for (XmlNode inquiry : root == null ? new ArrayList<XmlNode>() : root.findNodes("inquiry")) {
                // Every element is visited. If several share the number, the last one's message
                // wins, but "found" stays set once any of them had ResultCode 0.
                if (digits.equals(inquiry.findText("TrackingNumber"))) {
                    row.put("status", StringUtils.nullToEmpty(inquiry.findText("LastDescriptionMessage")));
                    // Only ResultCode "0" adds the "found" key; otherwise the key is absent, which
                    // is what the click handler tests.
                    if ("0".equals(inquiry.findText("ResultCode"))) {
                        row.put("found", "1");
                    }
                }
            }
            rows.add(row);
        }
        ListView list = findViewById(R.id.result_list);
        // The row maps feed the adapter directly; "found" is not bound to any view and only steers
        // the click handler.
        list.setAdapter(new SimpleAdapter(this, rows,
                R.layout.inquiry_history_item, new String[]{"slip", "memo", "status"},
                new int[]{R.id.history_slip_number, R.id.history_memo, R.id.history_status}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A number not found or with a bad check digit has no parcel to show: its row only
                // shows the message.
                if (rows.get(position).get("found") == null) {
                    return;
                }
                Intent intent = new Intent(InquiryMultipleResultActivity.this, InquiryResultDetailActivity.class);
                intent.putExtra("inquiry_xml", inquiryXml);
                // The detail screen gets the formatted slip from the row, not the normalized
                // digits.
                intent.putExtra("inquiry_number", rows.get(position).get("slip"));
                intent.putExtra("inquiry_memo", rows.get(position).get("memo"));
                startActivity(intent);
            }
        });
        query(R.id.close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
