/*
 * Attached to a BarView's child buttons, it tells the bar which child was touched when the finger
 * lifts.
 */
package jp.co.quabetor.QuabetorOfficialApp.bar;

import android.view.MotionEvent;
import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.view.BarView;

/** Selects a bar's button when a touch on it ends; the button's own click still runs. */
final class BarTouchListener implements View.OnTouchListener {
    private final BarView barView;

    BarTouchListener(BarView barView) {
        this.barView = barView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            barView.notifyChildChanged(view);
        }
        // Returning false leaves the event unconsumed, so the view's normal click handling still
        // sees the same touch.
        return false;
    }
}
