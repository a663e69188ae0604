/*
 * A horizontal LinearLayout drawn as a segmented bar. A BarButtonStyler, attached as the
 * hierarchy-change listener, is told whenever children are added or removed. The public getters
 * expose the left, middle and right drawables and the text length limit. notifyChildChanged keeps
 * at most one child selected.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.bar.BarButtonStyler;

/**
 * A row of buttons drawn as one segmented bar: the ends and the middle get their own shapes, and
 * the touched button is the selected one.
 */
public class BarView extends LinearLayout {

    /** Longest button text shown before it is cut with "...". */
    private static final int MAX_LENGTH = 12;

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setOnHierarchyChangeListener(new BarButtonStyler(this));
    }

    public int getLeftState() {
        return R.drawable.bar_left;
    }

    public int getMiddleState() {
        return R.drawable.bar_middle;
    }

    public int getRightState() {
        return R.drawable.bar_right;
    }

    public int getMaxLength() {
        return MAX_LENGTH;
    }

    /** Marks the child as the selected one; null leaves none selected. */
    public void notifyChildChanged(View selected) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are compared by identity, so passing null or a view that is not a child
            // deselects all of them.
            child.setSelected(child == selected);
        }
    }
}
