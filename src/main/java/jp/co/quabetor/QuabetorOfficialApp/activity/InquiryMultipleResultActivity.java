package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.os.Bundle;
import android.view.View;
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
 * ("inquiry_memos") and the status the inquiry server answered ("inquiry_xml").
 */
public class InquiryMultipleResultActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquiry_multiple_result);
        ArrayList<String> numbers = getIntent().getStringArrayListExtra("inquiry_numbers");
        ArrayList<String> memos = getIntent().getStringArrayListExtra("inquiry_memos");
        XmlNode root = XmlNode.parse(getIntent().getStringExtra("inquiry_xml"));

        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < numbers.size(); i++) {
            if (StringUtils.isEmpty(numbers.get(i))) {
                continue;
            }
            String digits = PhoneNumberFormatter.normalizeDigits(numbers.get(i));
            Map<String, String> row = new HashMap<>();
            row.put("slip", PhoneNumberFormatter.formatPhoneNumber(digits));
            row.put("memo", StringUtils.nullToEmpty(memos.get(i)));
            row.put("status", "");
            for (XmlNode inquiry : root == null ? new ArrayList<XmlNode>() : root.findNodes("inquiry")) {
                if (digits.equals(inquiry.findText("TrackingNumber"))) {
                    row.put("status", StringUtils.nullToEmpty(inquiry.findText("LastDescriptionMessage")));
                }
            }
            rows.add(row);
        }
        ((ListView) findViewById(R.id.result_list)).setAdapter(new SimpleAdapter(this, rows,
                R.layout.inquiry_history_item, new String[]{"slip", "memo", "status"},
                new int[]{R.id.history_slip_number, R.id.history_memo, R.id.history_status}));
        query(R.id.close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
