/*
 * Moves the airship up out of view when the shown page leaves 1 and back down when page 1 returns,
 * as a small state machine advanced each frame. advance reads the shared PageState, looks up the
 * state's case in StateSwitchMap and moves y by a climb step. isAnimating reports the two moving
 * states, and release ends the animation for good.
 */
package jp.co.quabetor.QuabetorOfficialApp.animation.actor;

import android.graphics.Canvas;

import jp.co.quabetor.QuabetorOfficialApp.animation.Actor;
import jp.co.quabetor.QuabetorOfficialApp.animation.Scene;

/**
 * The airship over the first page: it flies up out of sight when another page is shown and
 * comes back down with the first page.
 */
public class AirshipAnimation extends Actor {

    static final class State {
        static final int INITIAL = 1;
        static final int LEAVING = 2;
        static final int HIDDEN = 3;
        static final int APPEARING = 4;
        static final int STAYING = 5;
        static final int FINISHED = 6;

        static int[] values() {
            return new int[]{INITIAL, LEAVING, HIDDEN, APPEARING, STAYING, FINISHED};
        }
    }

    // Maps each airship animation state (1-based int constant) to its switch case index
    static final class StateSwitchMap {
        /**
         * Six slots, one per state, each holding the case number that advance switches on.
         */
        static final int[] switchMap = new int[AirshipAnimation.State.values().length];

        static {
            // The slot is the state constant minus one, so a value of 1 lands in slot 0. A constant
            // above values().length throws ArrayIndexOutOfBoundsException, which these catches do not
            // handle.
            try {
                switchMap[AirshipAnimation.State.INITIAL - 1] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                switchMap[AirshipAnimation.State.LEAVING - 1] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                switchMap[AirshipAnimation.State.HIDDEN - 1] = 3;
            } catch (NoSuchFieldError e) {}
            try {
                switchMap[AirshipAnimation.State.APPEARING - 1] = 4;
            } catch (NoSuchFieldError e) {}
            try {
                switchMap[AirshipAnimation.State.STAYING - 1] = 5;
            } catch (NoSuchFieldError e) {}
            try {
                switchMap[AirshipAnimation.State.FINISHED - 1] = 6;
            } catch (NoSuchFieldError e) {}
        }
    }

    private static final float HOME_Y = 0.12f;
    private static final float HIDDEN_Y = -0.3f;
    /** Parts of the view height per second. */
    private static final float CLIMB = 0.6f;

    private final Scene.PageState pageState;
    private int state = State.INITIAL;

    public AirshipAnimation(int drawableId, Scene.PageState pageState) {
        // Depth 1 makes it move fully with the page offset; it starts at HOME_Y, 0.55 of the width
        // across, and is 0.3 wide and 0.12 high.
        super(drawableId, 1f, 0.55f, HOME_Y, 0.3f, 0.12f);
        this.pageState = pageState;
    }

    @Override
    public void advance(long delta) {
        super.advance(delta);
        // Example: a 500 ms frame gives a step of 0.3, so leaving from 0.12 reaches -0.18, and the
        // next frame clamps it to -0.3 and sets HIDDEN.
        float step = CLIMB * delta / 1000f;
        boolean home = pageState.page == 1;
        switch (StateSwitchMap.switchMap[state - 1]) {
            case 1:
            // A staying airship behaves like the initial one and starts leaving as soon as another
            // page is shown.
            case 5:
                if (!home) {
                    state = State.LEAVING;
                }
                break;
            case 2:
                // Clamped so the airship stops exactly at HIDDEN_Y; a return to page 1 while it is
                // leaving does not turn it round until it is hidden.
                y = Math.max(HIDDEN_Y, y - step);
                if (y <= HIDDEN_Y) {
                    state = State.HIDDEN;
                }
                break;
            case 3:
                if (home) {
                    state = State.APPEARING;
                }
                break;
            case 4:
                // Coming down from HIDDEN_Y to HOME_Y covers 0.42, which takes about 0.7 s at
                // CLIMB.
                y = Math.min(HOME_Y, y + step);
                if (y >= HOME_Y) {
                    state = State.STAYING;
                }
                break;
            // FINISHED has no case of its own and lands here, so a released airship never moves or
            // changes state again.
            default:
                break;
        }
    }

    @Override
    public boolean isAnimating() {
        return state == State.LEAVING || state == State.APPEARING;
    }

    @Override
    public void release() {
        super.release();
        state = State.FINISHED;
    }

    @Override
    public void draw(Canvas canvas, float offset) {
        // Not drawn while hidden or after release; at HIDDEN_Y its bottom edge would already be
        // above the view.
        if (state != State.FINISHED && state != State.HIDDEN) {
            super.draw(canvas, offset);
        }
    }
}
