/*
 * A footer inflated from its own layout, with five tab buttons that share one click handler. The
 * handler maps the tapped id to one Callback method. setEnabled cascades to all five tabs, and the
 * badge image is exposed so the caller can show or hide it.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.quabetor.QuabetorOfficialApp.R;

/**
 * Footer of the top screen: a tab for each page (inquiry with its notice badge, members, invoice,
 * redelivery, other).
 */
public class TopFooterView extends LinearLayout implements View.OnClickListener {

    public interface Callback {
        void onInquirySelected();

        void onMembersSelected();

        void onInvoiceSelected();

        void onRedeliverySelected();

        void onOtherSelected();
    }

    private static final int[] TAB_IDS = {R.id.footer_inquiry_btn, R.id.footer_members_btn,
            R.id.footer_invoice_btn, R.id.footer_redelivery_btn, R.id.footer_other_btn};

    private Callback callback;
    private final ImageView badgeImageView;

    public TopFooterView(Context context) {
        this(context, null);
    }

    public TopFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.top_footer, this);
        badgeImageView = (ImageView) findViewById(R.id.footer_badge);
        // Every id in TAB_IDS must exist in the inflated layout. Otherwise findViewById returns
        // null and this call fails.
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come before setCallback are ignored.
        if (callback == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.footer_members_btn) {
            callback.onMembersSelected();
        } else if (id == R.id.footer_invoice_btn) {
            callback.onInvoiceSelected();
        } else if (id == R.id.footer_redelivery_btn) {
            callback.onRedeliverySelected();
        } else if (id == R.id.footer_other_btn) {
            callback.onOtherSelected();
        } else {
            // Inquiry is the fallback: any id not matched above, footer_inquiry_btn included,
            // selects the inquiry tab.
            callback.onInquirySelected();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ImageView getBadgeImageView() {
        return badgeImageView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling does not pass down to children by itself, so each tab is switched explicitly.
        // Without this the tabs would stay clickable on a disabled footer.
        super.setEnabled(enabled);
        for (int id : TAB_IDS) {
            findViewById(id).setEnabled(enabled);
        }
    }
}
