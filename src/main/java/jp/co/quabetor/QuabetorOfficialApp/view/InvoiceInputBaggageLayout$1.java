package jp.co.quabetor.QuabetorOfficialApp.view;

import android.view.View;

/**
 * Toggles a handling button; at most two handlings are kept, as the reservation carries two.
 */
final class InvoiceInputBaggageLayout$1 implements View.OnClickListener {
    final InvoiceInputBaggageLayout layout;

    InvoiceInputBaggageLayout$1(InvoiceInputBaggageLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        if (!view.isActivated() && layout.getSelectedHandlingCount() >= 2) {
            return;
        }
        view.setActivated(!view.isActivated());
        if (layout.listener != null) {
            layout.listener.bindView(layout);
        }
    }
}
