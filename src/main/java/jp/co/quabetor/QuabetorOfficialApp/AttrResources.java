/*
 * Holds no state: a holder that cannot be instantiated and exposes a generated R.styleable array
 * under a nested name for the app's custom views.
 */
package jp.co.quabetor.QuabetorOfficialApp;

/** The attribute sets the app's own views read from their layouts. */
public final class AttrResources {

    private AttrResources() {
    }

    public static final class InvoiceStyleable {

        /** Attributes of the invoice input rows, in their declared order (res/values/attrs_invoice.xml). */
        public static final int[] Ytc = R.styleable.Ytc;

        private InvoiceStyleable() {
        }
    }
}
