/*
 * Relays a tapped push notice to the app's launcher screen by copying every extra of its own
 * intent onto the launch intent and starting it. It finishes at once, and it also finishes when
 * the package has no launch intent and nothing is started.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tapped push notice: starts the app as its launcher does, handing on the notice's
 * extras (is_push, push_slip_number, push_notice_type, push_alert_title, notification_id), which
 * the start screen passes to the top screen.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (start != null) {
            start.putExtras(getIntent());
            startActivity(start);
        }
        finish();
    }
}
