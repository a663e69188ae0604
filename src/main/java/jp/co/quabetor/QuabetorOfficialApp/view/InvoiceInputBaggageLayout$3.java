package jp.co.quabetor.QuabetorOfficialApp.view;

import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;

/**
 * Opens the list of goods names (string-array listId) for the package; the host receives the
 * dialog under the package's tag.
 */
final class InvoiceInputBaggageLayout$3 implements View.OnClickListener {
    final InvoiceInputBaggageLayout layout;
    final int listId;

    InvoiceInputBaggageLayout$3(InvoiceInputBaggageLayout layout, int listId) {
        this.layout = layout;
        this.listId = listId;
    }

    @Override
    public final void onClick(View view) {
        if (layout.listener == null) {
            return;
        }
        DialogData dialogData = new DialogData();
        dialogData.setTitle(layout.baggageNameLayout.getTitle());
        dialogData.setCancelButtonText(view.getContext().getString(R.string.str_cancel));
        dialogData.setItems(view.getResources().getStringArray(listId));
        dialogData.setTag(InvoiceInputBaggageLayout.baggageNameDialogTags[layout.baggageIndex]);
        dialogData.setType(1);
        layout.listener.accept(dialogData);
    }
}
