/*
 * Moves one actor along a horizontal range at a fixed speed and sends it back to its start once it
 * passes the far end, so it loops forever.
 */
package jp.co.quabetor.QuabetorOfficialApp.animation.actor;

import jp.co.quabetor.QuabetorOfficialApp.animation.Actor;

/**
 * A car that drives along the road of all five pages and comes round again.
 */
public class Car extends Actor {

    public Car(int drawableId) {
        super(drawableId, 1f, -0.2f, 0.82f, 0.18f, 0.08f);
        speed = 0.15f;
    }

    @Override
    public void advance(long delta) {
        super.advance(delta);
        // Once x passes 5 it is set back to -0.2, the same value the constructor passes as its
        // second argument, so the loop starts again.
        if (x > 5f) {
            x = -0.2f;
        }
    }
}
