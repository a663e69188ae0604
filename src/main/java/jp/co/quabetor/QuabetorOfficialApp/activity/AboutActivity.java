/*
 * Fills the about layout's version line from the app's version name and shows or hides the close
 * button from an intent extra; the close button only finishes the screen.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.os.Bundle;
import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;

/**
 * About this app: its name and version. The close button is hidden unless the caller asks for it
 * with hide_close_button = false.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        query(R.id.about_version).text(getString(R.string.str_about_version, PopinfoUtils.getAppVersionName(this)));
        // The default of true means a plain start, with no extra, hides the button.
        boolean hideClose = getIntent().getBooleanExtra("hide_close_button", true);
        query(R.id.close).visibility(hideClose ? View.GONE : View.VISIBLE).clicked(v -> finish());
    }
}
