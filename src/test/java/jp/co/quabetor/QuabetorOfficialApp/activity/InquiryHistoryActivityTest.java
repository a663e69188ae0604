/*
 * Tests the path from the multiple-input screen's history button to a picked history entry. It
 * saves entries directly, opens the history screen from the intent that the input screen started,
 * and sends the picked row's result back to the input row.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.model.InquiryHistory;

@RunWith(RobolectricTestRunner.class)
public class InquiryHistoryActivityTest {

    /**
     * Saves straight to storage with a fixed status, so only slip, memo and date vary.
     */
    private static void save(String slip, String memo, long date) {
        InquiryHistory history = new InquiryHistory();
        history.slipNumber = slip;
        history.inquiryMemo = memo;
        history.status = "Delivered";
        history.searchDate = date;
        history.save();
    }

    @Test
    public void savedInquiryIsPickedIntoMultipleInput() {
        InquiryMultipleInputActivity input = Robolectric.buildActivity(InquiryMultipleInputActivity.class).setup().get();
        // The first and third saves use the same slip, so the list is expected to hold two
        // entries, with the 3000 save on top.
        save("100000000004", "old", 1000L);
        save("123456789013", "gift", 2000L);
        save("100000000004", "books", 3000L);

        input.findViewById(R.id.item3).findViewById(R.id.history).performClick();
        ShadowActivity.IntentForResult request = shadowOf(input).getNextStartedActivityForResult();
        InquiryHistoryActivity history = Robolectric.buildActivity(InquiryHistoryActivity.class, request.intent)
                .setup().get();
        // Without a calling activity the history screen is not treated as started for a result.
        shadowOf(history).setCallingActivity(input.getComponentName());
        ListView list = history.findViewById(R.id.history_list);
        // A slip saved again replaces its entry; newest first.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        Intent result = shadowOf(history).getResultIntent();
        shadowOf(input).receiveResult(request.intent, shadowOf(history).getResultCode(), result);
        TextView number = input.findViewById(R.id.item3).findViewById(R.id.inquiry_number);
        TextView memo = input.findViewById(R.id.item3).findViewById(R.id.inquiry_memo);
        // Row 0 is the newest save, slip "100000000004" with memo "books", which is shown grouped
        // as 4-4-4 digits.
        assertEquals("1000-0000-0004", number.getText().toString());
        assertEquals("books", memo.getText().toString());
    }
}
