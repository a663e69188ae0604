package jp.co.quabetor.QuabetorOfficialApp.view;

import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;

/**
 * Opens the list of golf club counts (1本 to 14本) for the package; the host receives the dialog
 * under the package's tag.
 */
final class InvoiceInputBaggageLayout$4 implements View.OnClickListener {
    final InvoiceInputBaggageLayout layout;

    InvoiceInputBaggageLayout$4(InvoiceInputBaggageLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        if (layout.listener == null) {
            return;
        }
        String[] counts = new String[14];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = (i + 1) + "本";
        }
        DialogData dialogData = new DialogData();
        dialogData.setTitle(view.getContext().getString(R.string.str_club_num));
        dialogData.setCancelButtonText(view.getContext().getString(R.string.str_cancel));
        dialogData.setItems(counts);
        dialogData.setTag(InvoiceInputBaggageLayout.clubNumberDialogTags[layout.baggageIndex]);
        dialogData.setType(1);
        layout.listener.accept(dialogData);
    }
}
