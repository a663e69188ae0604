/*
 * Loads the memo from the "msg" extra into the field; the OK button sends the field's current text
 * back as a result, and the close button finishes without setting any result.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jp.co.quabetor.QuabetorOfficialApp.R;

/**
 * Memo for one inquiry number: shows the memo given as "msg" and returns the edited text as
 * "inquiry_memo".
 */
public class InquiryMemoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquiry_memo);
        final EditText memo = findViewById(R.id.memo_text);
        // A missing "msg" extra gives null, and setText shows null as an empty field.
        memo.setText(getIntent().getStringExtra("msg"));
        query(R.id.close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult here, so the caller receives RESULT_CANCELED with no data.
                finish();
            }
        });
        query(R.id.memo_ok).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read from the field when the button is tapped, so it includes every
                // edit made since onCreate.
                setResult(RESULT_OK, new Intent().putExtra("inquiry_memo", memo.getText().toString()));
                finish();
            }
        });
    }
}
