/*
 * Lays out a label and a bold value side by side, built in code rather than inflated. setData
 * hides the whole row for a null or empty value, while setPartData always shows it.
 */
package jp.co.quabetor.QuabetorOfficialApp.parcel;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * One labelled value of the parcel detail (label left, value right, id value_text); hidden while
 * the value is empty.
 */
public class ParcelDetailLabelDataView extends LinearLayout {

    private final TextView labelText;
    private final TextView valueText;

    public ParcelDetailLabelDataView(Context context) {
        this(context, null);
    }

    public ParcelDetailLabelDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelText = new TextView(context);
        valueText = new TextView(context);
        // Gives the value view the id value_text so findViewById can reach it.
        valueText.setId(R.id.value_text);
        valueText.setTypeface(Typeface.DEFAULT_BOLD);
        // Width 0 with weights 1 and 2 gives the label one third and the value two thirds of the
        // row.
        addView(labelText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));
    }

    public void setData(int labelRes, String value) {
        labelText.setText(labelRes);
        valueText.setText(value);
        setVisibility(StringUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    /** A part of a multi-part parcel: its label, and its name with the note on a second line. */
    public void setPartData(String label, String name, String note, boolean withNote) {
        labelText.setText(label);
        String value = StringUtils.nullToEmpty(name);
        // The note is appended only when withNote is true and the note is non-empty; for example,
        // name Box, note Fragile and withNote true give "Box\nFragile". A null name becomes empty.
        if (withNote && StringUtils.isNotEmpty(note)) {
            value = value + "\n" + note;
        }
        valueText.setText(value);
        setVisibility(View.VISIBLE);
    }
}
