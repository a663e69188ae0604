/*
 * The invoice page. Both buttons open their screen directly for a logged-in user; otherwise they
 * show a login dialog through showLoginDialog and record the pending SelectedAction. Only the
 * reservation dialog's guest answer, action 9, is handled here: it clears the pending action and
 * opens the input screen. Everything else is left to other handlers.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.InvoiceInputActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.InvoiceIssuanceHistoryActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.TopActivity;
import jp.co.quabetor.QuabetorOfficialApp.model.SelectedAction;

/**
 * Invoice page: a new shipping-label reservation and the reservation history.
 */
public class TopInvoiceView extends TopPageView {

    public TopInvoiceView(TopActivity activity) {
        super(activity, R.layout.top_invoice);
        findViewById(R.id.invoice_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    openInvoice();
                } else {
                    // The guest button of this dialog reports 9, which handleDialogAction below
                    // turns into openInvoice.
                    showLoginDialog("TOP_INVOICE_VIEW_INVOICE_DIALOG", R.string.str_popmsg_invoice_login,
                            SelectedAction.INVOICE, R.string.str_as_guest, 9);
                }
            }
        });
        findViewById(R.id.invoice_history_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    openInvoiceHistory();
                } else {
                    // As a guest (2) the history holds the reservations made on this device.
                    showLoginDialog("TOP_INVOICE_VIEW_HISTORY_DIALOG", R.string.str_popmsg_invoice_login,
                            SelectedAction.INVOICE_HISTORY, R.string.str_as_guest, 2);
                }
            }
        });
    }

    /** The reservation input screen, starting with its list of services. */
    public void openInvoice() {
        startActivity(InvoiceInputActivity.createIntent(getContext(), null, null));
    }

    public void openInvoiceHistory() {
        startActivity(InvoiceIssuanceHistoryActivity.createIntent(getContext(),
                InvoiceIssuanceHistoryActivity.Options.create()));
    }

    @Override
    public boolean handleDialogAction(String tag, int action) {
        // The guest goes on without logging in.
        if ("TOP_INVOICE_VIEW_INVOICE_DIALOG".equals(tag) && action == 9) {
            // Clearing the pending action means a later login result no longer finds INVOICE
            // waiting.
            selectedAction = SelectedAction.NONE;
            openInvoice();
            return true;
        }
        // The history dialog's guest answer (2), and every other tag, return false, so this view
        // does not act on them.
        return false;
    }
}
