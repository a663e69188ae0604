/*
 * A screen with no layout of its own: it only hosts the show-token dialog from PopupDialogs and
 * finishes when that dialog goes away.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.quavalor.popinfo.sdk.common.PopupDialogs;

/**
 * Shows this device's popinfo ID; closing the dialog closes the screen.
 */
public class AboutTokenActivity extends PopinfoActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog dialog = PopupDialogs.createDialog(this, PopupDialogs.DLG_SHOW_TOKEN);
        if (dialog == null) {
            // A null dialog means there is nothing to show, so the screen finishes instead of
            // staying blank.
            finish();
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
    }
}
