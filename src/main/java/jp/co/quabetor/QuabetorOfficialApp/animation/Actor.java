/*
 * Draws one bitmap of the parallax scene at a place given in fractions of the canvas. The bitmap
 * is shifted by the page offset times depth and moved on by speed over time. update is called each
 * frame and turns the clock into advance calls, which subclasses extend with their own moves.
 */
package jp.co.quabetor.QuabetorOfficialApp.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * One picture of the parallax scene. Its place is given in parts of the view (x, y, width,
 * height); depth is how far it moves with the pages (1 with the page, 0 not at all), and speed
 * moves it on its own, in view widths per second.
 */
public class Actor {

    protected final int drawableId;
    protected final float depth;
    protected float x;
    protected float y;
    protected final float width;
    protected final float height;
    protected float speed = 0f;
    private Bitmap bitmap;
    private long lastUpdate = 0L;

    public Actor(int drawableId, float depth, float x, float y, float width, float height) {
        this.drawableId = drawableId;
        this.depth = depth;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Moves the actor on by the given time, e.g. the time the view was paused. */
    public void advance(long delta) {
        // Example: a speed of 0.05 and a delta of 2000 ms move x by 0.1, a tenth of the view
        // width.
        x += speed * delta / 1000f;
    }

    /** Called once a frame: moves the actor by the time since the last frame. */
    public void update() {
        long now = System.currentTimeMillis();
        // The first update only records the time, so the actor does not jump by the whole clock
        // value.
        if (lastUpdate > 0L) {
            advance(now - lastUpdate);
        }
        lastUpdate = now;
    }

    /** True while a move that the day/night switch must wait for runs. */
    public boolean isAnimating() {
        return false;
    }

    public void release() {
        bitmap = null;
    }

    public void draw(Canvas canvas, float offset) {
        // After AssetLoader.release the kept picture is recycled and is loaded again.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = AssetLoader.get(drawableId);
        }
        if (bitmap == null) {
            return;
        }
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        // Example on a 1080 by 1920 canvas: the sky (x 0, width 1.8, depth 0.2) at offset -1000
        // spans from left -200 to right 1744 and covers the full height.
        float left = x * w + offset * depth;
        canvas.drawBitmap(bitmap, null, new RectF(left, y * h, left + width * w, (y + height) * h), null);
    }
}
