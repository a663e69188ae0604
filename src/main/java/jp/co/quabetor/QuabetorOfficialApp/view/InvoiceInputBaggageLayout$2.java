package jp.co.quabetor.QuabetorOfficialApp.view;

import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;

/**
 * The note under the handling buttons: a tap shows what the handlings mean.
 */
final class InvoiceInputBaggageLayout$2 implements View.OnClickListener {
    final InvoiceInputBaggageLayout layout;

    InvoiceInputBaggageLayout$2(InvoiceInputBaggageLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        if (layout.listener == null) {
            return;
        }
        DialogData dialogData = new DialogData();
        dialogData.setTitle(view.getContext().getString(R.string.str_handling));
        dialogData.setMessage(view.getContext().getString(R.string.str_handling_annotation));
        dialogData.setPositiveText(view.getContext().getString(R.string.str_ok));
        layout.listener.accept(dialogData);
    }
}
