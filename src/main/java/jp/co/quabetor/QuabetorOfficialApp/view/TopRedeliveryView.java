/*
 * A top-screen page with a single redelivery button. A tap marks the button selected and asks
 * TopActivity to show a two-item dialog whose data is the redelivery phone string. The selection
 * is cleared when the call item's answer comes back through handleDialogAction, or when
 * cancelSelection is called from outside.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.TopActivity;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;

/**
 * Redelivery page: asks for a redelivery by phone.
 */
public class TopRedeliveryView extends TopPageView {

    private final View redeliveryButton;

    public TopRedeliveryView(TopActivity activity) {
        super(activity, R.layout.top_redelivery);
        redeliveryButton = findViewById(R.id.redelivery_button);
        redeliveryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state stays on while the dialog is open and is turned off only
                // through cancelSelection.
                v.setSelected(true);
                showSelectDialog();
            }
        });
    }

    /** Call (4, the number as data) or cancel (7); TopActivity answers both. */
    private void showSelectDialog() {
        TopActivity activity = activityRef.get();
        DialogData dialog = new DialogData();
        dialog.setTitle(activity.getString(R.string.str_redelivery));
        dialog.setItems(new String[]{activity.getString(R.string.str_redelivery_call),
                activity.getString(R.string.str_cancel)}, new int[]{4, 7});
        dialog.setCancelId(7);
        dialog.setData(activity.getString(R.string.str_redelivery_tel));
        dialog.setTag("TOP_REDELIVERY_VIEW_SELECT_DIALOG");
        activity.requestShowDialog(dialog);
    }

    public void cancelSelection() {
        redeliveryButton.setSelected(false);
    }

    @Override
    public boolean handleDialogAction(String tag, int action) {
        // The call ends the selection too.
        if ("TOP_REDELIVERY_VIEW_SELECT_DIALOG".equals(tag) && action == 4) {
            cancelSelection();
        }
        // This is always false, even for the call item, so the caller still treats the answer as
        // its own to act on.
        return false;
    }
}
