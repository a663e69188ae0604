/*
 * A TextView with two hooks: a tap listener wrapped into the platform click listener, and a layout
 * listener called after every layout pass. A plain OnLayoutListener gets a single-line flag
 * computed from the line count. An OnLaidOutListener gets the view itself and inspects it on its
 * own.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that reports taps and, once laid out, whether its text fits on one line.
 */
public class AdaptableTextView extends TextView {

    public interface OnClickListener {
        void onClick(View view);
    }

    /** A layout listener that is handed the view itself after each layout. */
    public interface OnLaidOutListener extends OnLayoutListener {
        void onLaidOut(AdaptableTextView view);

        @Override
        default void onLayout(boolean singleLine) {
            // Reached only through onLaidOut: the view calls that one with itself.
        }
    }

    public interface OnLayoutListener {
        void onLayout(boolean singleLine);
    }

    private OnLayoutListener onLayoutListener;

    public AdaptableTextView(Context context) {
        super(context);
    }

    public AdaptableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAdaptableClickListener(final OnClickListener listener) {
        // Passing null clears the click listener instead of wrapping null.
        setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        this.onLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The subtype check must come first because an OnLaidOutListener is also an
        // OnLayoutListener. Its default onLayout is empty, so the other branch would report
        // nothing.
        if (onLayoutListener instanceof OnLaidOutListener) {
            ((OnLaidOutListener) onLayoutListener).onLaidOut(this);
        } else if (onLayoutListener != null) {
            // A count of 0, as before any text layout exists, also counts as one line.
            onLayoutListener.onLayout(getLineCount() <= 1);
        }
    }
}
