/*
 * Keeps the Button children of a BarView styled as a segmented bar. On each child added or
 * removed, it attaches or detaches one shared BarTouchListener, reassigns every Button's
 * background by position, shortens the changed button's label, and then notifies the BarView.
 * Background ids and the length limit are read from the BarView at each call.
 */
package jp.co.quabetor.QuabetorOfficialApp.bar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.quabetor.QuabetorOfficialApp.view.BarView;

//ボタンリストの先頭・中間・末尾に応じて、背景スタイルを動的に切り替える
public final class BarButtonStyler implements ViewGroup.OnHierarchyChangeListener {

    private BarView barView;
    private BarTouchListener touchListener;

    public BarButtonStyler(BarView barView) {
        this.barView = barView;
        this.touchListener = new BarTouchListener(barView);
    }

    /**
     * With three buttons the result is left, middle, right; with two, left then right; a lone
     * child gets the middle background. Positions count every child, so a non-Button at index 0
     * leaves the first Button with the middle style.
     */
    private void updateButtonStyles() {
        int count = barView.getChildCount();
        int styleToApply;
        switch (count) {
            case 0:
                // ボタン無し
                return;
            case 1:
                // 1個の場合は中間の背景を使う
                View view = barView.getChildAt(0);
                if (view instanceof Button) {
                    ((Button) view).setBackgroundResource(barView.getMiddleState());
                }
                return;
        }
        for (int i = 0; i < count; i++){
            View view = barView.getChildAt(i);
            if (!(view instanceof Button)) continue;
            if (i == 0) styleToApply = barView.getLeftState();
            else if (i == (count - 1)) styleToApply = barView.getRightState();
            else styleToApply = barView.getMiddleState();
            ((Button) view).setBackgroundResource(styleToApply);
        }
    }

    /**
     * Events from a parent whose id differs from the BarView's are ignored, as are non-Button
     * children; each accepted add or remove restyles the whole bar.
     */
    private void handleChildChange(View parent, View child, boolean added) {
        if (parent.getId() != barView.getId()) return;
        if (!(child instanceof Button)) return;
        Button button = (Button) child;
        if (added) button.setOnTouchListener(touchListener);
        else button.setOnTouchListener(null);
        updateButtonStyles();
        ellipsizeText(button);
        barView.notifyChildChanged(null);
    }

    /**
     * With maxLength 10, "Hello World!" (12 chars) becomes "Hello W...", exactly maxLength long;
     * maxLength must be at least 3 or substring receives a negative end.
     */
    private void ellipsizeText(Button button) {
        String text = button.getText().toString();
        int maxLength = barView.getMaxLength();
        if (text.length() > maxLength) {
            button.setText(text.substring(0, maxLength - 3) + "...");
        }
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        handleChildChange(parent, child, true);
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        handleChildChange(parent, child, false);
    }
}
