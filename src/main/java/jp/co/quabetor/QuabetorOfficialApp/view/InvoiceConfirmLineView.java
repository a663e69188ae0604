/*
 * A horizontal row of a label and a value. The label text comes from android:text in the layout or
 * from setLabel, and the value comes from setText. applyLayoutMode sets the label column to 100 or
 * 140 dp.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the confirm screen: a label (android:text in the layout) and its value beside it.
 */
public class InvoiceConfirmLineView extends LinearLayout {

    private final TextView labelView;
    private final TextView textView;

    public InvoiceConfirmLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        labelView = new TextView(context);
        textView = new TextView(context);
        // The attribute array has one entry, so index 0 is android:text. recycle hands the
        // TypedArray back once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        labelView.setText(a.getText(0));
        a.recycle();
        addView(labelView);
        // A width of 0 with weight 1 lets the value take whatever width the fixed label column
        // leaves.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        applyLayoutMode(false);
    }

    /** A wide label column for the longer labels (round trip, golf clubs). */
    public void applyLayoutMode(boolean wideLabel) {
        // Example: at display density 2.0 the wide mode gives 280 pixels and the normal mode 200.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, wideLabel ? 140 : 100,
                getResources().getDisplayMetrics());
        labelView.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(int labelRes) {
        labelView.setText(labelRes);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void updateLayout() {
        requestLayout();
    }
}
