/*
 * Builds one row of the delivery history in code: a thin colored stick on the left and a text that
 * fills the rest. setSeparateStick and setLast set the stick's top and bottom margins to break or
 * end the line of rows. setData fills the text, and a link row passes clicks to the listener.
 */
package jp.co.quabetor.QuabetorOfficialApp.parcel;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelDetail;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * One row of the delivery history: the stick on the left joins the rows (a separate stick starts
 * a new line of rows, the last row ends it), the text tells the event; an event with a link opens
 * it through the listener.
 */
public class ParcelDeliveryView extends LinearLayout {

    public interface Listener {
        void onLinkClick(String url);
    }

    private final android.view.View stick;
    private final TextView text;
    private Listener listener;

    public ParcelDeliveryView(Context context) {
        super(context);
        stick = new android.view.View(context);
        stick.setBackgroundColor(getResources().getColor(R.color.status_safe_blue));
        text = new TextView(context);
        text.setPadding(16, 8, 0, 8);
        // The stick is 8 px wide and as tall as the row; the text has width 0 with weight 1, so it
        // takes the remaining width.
        addView(stick, new LayoutParams(8, LayoutParams.MATCH_PARENT));
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * A separate stick starts 8 px below the top of the row, which leaves a gap from the row
     * above.
     */
    public void setSeparateStick(boolean separate) {
        ((LayoutParams) stick.getLayoutParams()).topMargin = separate ? 8 : 0;
    }

    /** The row of the parent slip of a multi-part parcel. */
    public void setData(String parentSlipNumber) {
        text.setText(PhoneNumberFormatter.formatPhoneNumber(parentSlipNumber));
    }

    public void setData(final ParcelDetail.HistoryEntry entry) {
        // Puts date and time on the first line and the status on the second, and adds the place as
        // a third line only when present; for example, an empty date and time with status X give "
        // \nX", which trim shortens to "X".
        StringBuilder line = new StringBuilder(StringUtils.nullToEmpty(entry.date));
        line.append(' ').append(StringUtils.nullToEmpty(entry.time)).append('\n')
                .append(StringUtils.nullToEmpty(entry.status));
        if (StringUtils.isNotEmpty(entry.place)) {
            line.append('\n').append(entry.place);
        }
        text.setText(line.toString().trim());
        if (StringUtils.isNotEmpty(entry.url)) {
            text.setTextColor(getResources().getColor(R.color.status_safe_blue));
            // The lambda reads listener when clicked, so a listener set after setData still
            // receives the link; only link rows turn blue.
            text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onLinkClick(entry.url);
                }
            });
        }
    }

    /**
     * The last row's stick stops 8 px above the bottom of the row.
     */
    public void setLast(boolean last) {
        ((LayoutParams) stick.getLayoutParams()).bottomMargin = last ? 8 : 0;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
