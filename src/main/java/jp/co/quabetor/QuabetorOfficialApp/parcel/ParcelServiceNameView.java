/*
 * Lays out the parcel's service name and a help label side by side. The constructor builds both
 * views once, and setData only replaces the name text, so it can be called again for each parcel
 * shown.
 */
package jp.co.quabetor.QuabetorOfficialApp.parcel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelDetail;

/**
 * The parcel's service name with its help button (id service_help).
 */
public class ParcelServiceNameView extends LinearLayout {

    private final TextView nameText;

    public ParcelServiceNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameText = new TextView(context);
        nameText.setTextSize(18);
        TextView help = new TextView(context);
        // The id lets the help label be found with findViewById, since no field keeps it.
        help.setId(R.id.service_help);
        help.setText(R.string.parcel_detail_help);
        help.setPadding(24, 0, 24, 0);
        // Zero width with weight 1 gives the name all the room the help label leaves, so a long
        // name wraps instead of pushing the label off the row.
        addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(help, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(ParcelDetail.ParcelInfo info) {
        nameText.setText(info.serviceName);
    }
}
