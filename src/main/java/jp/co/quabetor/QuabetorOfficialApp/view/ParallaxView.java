/*
 * A SurfaceView that draws a horizontally paged scene of actors on its own render thread, about
 * one frame every 50 ms. Surface callbacks start and stop that thread, and surfaceChanged marks an
 * offscreen bitmap for resizing; the loop renders into that bitmap and then copies it to the
 * surface. After each drawn frame, update() eases currentOffset toward the target page, updates
 * the actors and steps the DayNightCycle phases, rebuilding the actors when day and night switch.
 * Flings and goToPage call scrollToPage, whose fields the render thread reads. The time recorded
 * when the surface is destroyed is used to advance the actors when it comes back.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.animation.Actor;
import jp.co.quabetor.QuabetorOfficialApp.animation.AssetLoader;
import jp.co.quabetor.QuabetorOfficialApp.animation.DayNightCycle;
import jp.co.quabetor.QuabetorOfficialApp.animation.Scene;
import jp.co.quabetor.QuabetorOfficialApp.animation.actor.Car;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.TimeUtils;

public class ParallaxView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {
    static final String tag = ParallaxView.class.getSimpleName();

    /**
     * Eases scroll progress so it starts fast and slows down; with the default factor a fraction
     * of 0.5 becomes 0.75.
     */
    private final TimeInterpolator interpolator = new DecelerateInterpolator();

    private SurfaceHolder holder = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Set by surfaceChanged; run() makes a new bitmap only while this is set and both dimensions
     * are positive.
     */
    private boolean bitmapDirty = false;
    private Thread thread = null;

    // Position
    private float currentOffset = 0.0F;

    // Status while running
    private volatile boolean running = false;
    // Written last by scrollToPage, so the render thread that sees it set sees the scroll's values.
    private volatile boolean scrolling = false;
    /**
     * This field and the ones below describe the scroll in progress; scrollToPage writes them and
     * update() reads them on the render thread.
     */
    private int page;
    private float startOffset;
    private float targetOffset;
    private float offsetDelta;
    /**
     * Milliseconds, 1000 for each screen width travelled.
     */
    private int duration;
    /**
     * Shifted forward by updateActors, so time spent without a surface does not count toward the
     * scroll.
     */
    private long startTime;
    
    private DayNightCycle cycle = null;
    public interface DayNightListener {
        void onDayNightChanged(boolean day);
    }
    private DayNightListener dayNightListener = null;

    /**
     * Built once in surfaceCreated and kept when the surface is recreated.
     */
    Scene scene;

    public ParallaxView(Context context) {
        super(context);
        init();
    }

    public ParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Registers for surface callbacks; assets are loaded here and released in surfaceDestroyed.
     */
    private void init() {
        this.holder = getHolder();
        this.holder.addCallback(this);
        this.cycle = DayNightCycle.getInstance();
        AssetLoader.load(getContext().getApplicationContext());
    }

    /**
     * Called with the time the surface was gone, so an unfinished scroll resumes where it stopped
     * instead of jumping to its end.
     */
    private void updateActors(long delta) {
        this.startTime += delta;
        for (final Actor a : this.scene.getActors()) {
            a.advance(delta);
        }
    }

    /**
     * A positive velocityX (finger moving right) goes to the previous page, any other value to the
     * next; scrollToPage ignores pages out of range.
     */
    private void flingPage(float velocityX) {
        scrollToPage(velocityX > 0.0F ? currentPage() - 1 : currentPage() + 1);
    }

    private void onTap(float x, float y) {
        Logger.log(Log.DEBUG, tag, "tap : x, y = " + x + ", " + y, null);
        final Scene scene = this.scene;
        if (scene != null) {
            for (final Actor a : scene.getActors()) {
            }
        }
    }

    /**
     * Valid pages are 1 to 5. For example, with screenWidth 1080 at offset 0, page 3 gives
     * targetOffset -2160, offsetDelta -2160 and a duration of 2000 ms.
     */
    final void scrollToPage(int page) {

        boolean tooLeft = page <= 0;
        if (tooLeft) {
            Logger.log(Log.VERBOSE, tag, "Now parallax is left marginal, then does not scroll.", null);
            return;
        }
        final int PAGE_COUNT = 5;
        boolean tooRight = page > PAGE_COUNT;
        if (tooRight) {
            Logger.log(Log.VERBOSE, tag,
                    "Now parallax is right marginal, then does not scroll.", null);
            return;
        }

        // Kept so update() can report it to pageState when the scroll ends.
        this.page = page;

        this.startOffset = this.currentOffset;
        this.targetOffset = -this.screenWidth * (page - 1);

        final float delta = this.offsetDelta = this.targetOffset - this.startOffset;

        this.duration = (int) Math.abs(delta / this.screenWidth * 1000);
        this.startTime = System.currentTimeMillis();
        this.scrolling = true;
    }

    private void update() {
        if (this.scrolling) {
            final long elapsed = TimeUtils.elapsedSince(startTime);

            // Elapsed time as a fraction of duration; in the example, 1000 of 2000 ms gives 0.5,
            // eased to 0.75, so x = 0 + (-2160 × 0.75) = -1620.
            float r = elapsed / (float) duration;
            r = interpolator.getInterpolation(r);

            float x = this.startOffset + (this.offsetDelta * r);

            // Once elapsed reaches duration, x snaps exactly to targetOffset and pageState is told
            // the new page.
            final boolean scrolling = elapsed < duration;

            if (!scrolling) {
                this.scrolling = false;
                x = this.targetOffset;
                scene.pageState.onPageChanged(this.page);
            }
            this.currentOffset = x;
        }

        // True if any actor is still animating; this holds a day/night switch back.
        boolean actorAnimating = false;
        for (final Actor a : this.scene.getActors()) {
            a.update();
            if (a.isAnimating()) {
                actorAnimating = true;
            }
        }

        // Switch Day & Night; while an actor is animating the switch waits in a pending phase.
        boolean needsRedraw = false;
        final DayNightCycle cycle = this.cycle;
        // DAY and NIGHT each move to the other phase when isDayTime() disagrees with them; if an
        // actor is animating, they move to the matching pending phase instead, which completes on
        // the first frame with no animation.
        switch (cycle.state) {
            case DayNightCycle.Phase.DAY_PENDING:
                if (!actorAnimating) {
                    cycle.state = DayNightCycle.Phase.DAY;
                    needsRedraw = true;
                }
                break;
            case DayNightCycle.Phase.DAY:
                if (!DayNightCycle.isDayTime()) {
                    if (actorAnimating) {
                        cycle.state = DayNightCycle.Phase.NIGHT_PENDING;
                    } else {
                        cycle.state = DayNightCycle.Phase.NIGHT;
                        needsRedraw = true;
                    }
                }
                break;
            case DayNightCycle.Phase.NIGHT_PENDING:
                if (!actorAnimating) {
                    cycle.state = DayNightCycle.Phase.NIGHT;
                    needsRedraw = true;
                }
                break;
            case DayNightCycle.Phase.NIGHT:
                if (DayNightCycle.isDayTime()) {
                    if (actorAnimating) {
                        cycle.state = DayNightCycle.Phase.DAY_PENDING;
                    } else {
                        cycle.state = DayNightCycle.Phase.DAY;
                        needsRedraw = true;
                    }
                }
                break;
            default:
                break;
        }

        // Runs only on a completed switch, so loadActors rebuilds the actor list for the new
        // phase.
        if (needsRedraw) {
            // Release every actor except cars, then rebuild the actors.
            Scene scene = this.scene;
            for (final Actor a : scene.actors) {
                if (!(a instanceof Car)) {
                    a.release();
                }
            }
            scene.actors.clear();
            scene.loadActors();

            // Called on the render thread, not the UI thread.
            if (this.dayNightListener != null) {
                this.dayNightListener.onDayNightChanged(this.cycle.isDay());
            }
        }
    }

    /**
     * Compares magnitudes with half a pixel of tolerance; for page 2 at width 1080, an offset of
     * -1080.3 counts as there.
     */
    private boolean isAtPage(int page) {
        final float x = -(page - 1) * this.screenWidth;
        return Math.abs(Math.abs(this.currentOffset) - Math.abs(x)) <= 0.5;
    }

    /**
     * Rounds to the nearest page, with halfway going to the next one: offset -2160 at width 1080
     * gives |-2 - 0.5| = 2.5, truncated to 2, so page 3; offset -540 gives page 2. With width 0
     * the NaN casts to 0, giving page 1.
     */
    final int currentPage() {
        final double offset = this.currentOffset / this.screenWidth;
        return ((int) Math.abs(offset - 0.5)) + 1;
    }

    /**
     * Starts a scroll only if the offset is not already at that page.
     */
    public final void goToPage(int page) {
        final boolean already = isAtPage(page);

        if (!already) {
            scrollToPage(page);
        }
    }

    /**
     * Actors are drawn in list order, so later ones cover earlier ones.
     */
    public final void drawActors(Canvas canvas) {
        for (final Actor a : this.scene.getActors()) {
            a.draw(canvas, this.currentOffset);
        }
    }

    private GestureDetector.OnGestureListener gestureListener = null;

    /**
     * Created on first request and then reused; it consumes only single taps and flings.
     */
    public GestureDetector.OnGestureListener getGestureListener() {
        if (this.gestureListener == null) {
            this.gestureListener = new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent p1) {
                    onTap(p1.getX(), p1.getY());
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent p1) {
                }

                @Override
                public boolean onScroll(MotionEvent p1, MotionEvent p2,
                        float distanceX, float distanceY) {
                    // Drags are left unconsumed.
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent p1) {
                }

                @Override
                public boolean onFling(MotionEvent p1, MotionEvent p2,
                        float velocityX, float velocityY) {
                    flingPage(velocityX);
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent p1) {
                    return false;
                }
            };
        }
        return this.gestureListener;
    }

    @Override
    public void run() {
        if (this.dayNightListener != null) {
            this.dayNightListener.onDayNightChanged(this.cycle.isDay());
        }

        Bitmap bmp = null;
        while (this.running) {
            // Replaces the bitmap after a size change; the old one is not recycled here.
            if (this.bitmapDirty && this.screenWidth > 0 && this.screenHeight > 0) {
                bmp = Bitmap.createBitmap(
                        this.screenWidth, this.screenHeight,
                        Bitmap.Config.ARGB_8888);
                this.bitmapDirty = false;
            }

            final long start = System.currentTimeMillis();
            boolean valid = this.holder.getSurface().isValid();
            // Frames wait until the surface is valid and a bitmap exists; update() runs only after
            // a drawn frame, so scrolling and day/night do not advance before then.
            if (valid && bmp != null) {
                Canvas canvas = this.holder.lockCanvas();
                try {
                    Canvas bitmapCanvas = new Canvas(bmp);
                    // A default Paint fills opaque black, which wipes the previous frame.
                    bitmapCanvas.drawRect(0, 0, bitmapCanvas.getWidth(),
                            bitmapCanvas.getHeight(), new Paint());
                    this.drawActors(bitmapCanvas);
                    BitmapDrawable d = new BitmapDrawable(bmp);
                    d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                    if (canvas != null) {
                        d.draw(canvas);
                    }
                } catch (Exception e) {
                    // A failed frame is skipped.
                } finally {
                    // Unlocks only a canvas that was actually locked.
                    if (canvas != null) {
                        this.holder.unlockCanvasAndPost(canvas);
                    }
                }
                update();
            }

            // Wait for the rest of a 50 ms frame, at least 1 ms.
            final long remaining = 50L - TimeUtils.elapsedSince(start);
            // For example, a frame that took 62 ms still sleeps 1 ms.
            long wait = remaining > 0 ? remaining : 1L;
            try {
                // An interrupt is only logged; the loop continues until running is cleared.
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Logger.log(Log.WARN, tag, "Err in sleep.", e);
            }
        }

        // The bitmap is recycled once the loop has stopped using it.
        if (bmp != null) {
            bmp.recycle();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.log(Log.VERBOSE, tag, "surfaceChanged " + width + ", " + height, null);
        this.screenWidth = width;
        this.screenHeight = height;
        this.bitmapDirty = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.log(Log.VERBOSE, tag, "surfaceCreated", null);

        if (this.scene == null) {
            this.scene = new Scene(getContext().getApplicationContext());
            final Scene scene = this.scene;
            List<Actor> actors = scene.actors;
            if (actors != null) {
                for (final Actor a : scene.actors) {
                    a.release();
                }
                scene.actors.clear();
            } else {
                scene.actors = new ArrayList<>();
            }
            scene.loadActors();
            this.scene.pageState.page = this.currentPage();
        } else {
            updateActors(TimeUtils.elapsedSince(pauseTime));
        }

        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    private long pauseTime = 0;
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.log(Log.VERBOSE, tag, "surfaceDestroyed", null);
        this.running = false;
        while (true) {
            try {
                this.thread.join();
                break;
            } catch (InterruptedException e) {
            }
        }
        // Read by the next surfaceCreated to work out how long the view was paused.
        pauseTime = System.currentTimeMillis();
        // Releases assets while the surface is gone.
        AssetLoader.release();
    }

    public void setOnSwitchDayAndNightListener(DayNightListener listener) {
        this.dayNightListener = listener;
    }

    /**
     * Makes the view as high as the content it lies behind; the new height is laid out after the
     * current layout pass.
     */
    public final void setImageHeight(int height) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        // Does nothing without layout params or when the height already matches, so there is no
        // redundant layout.
        if (params != null && params.height != height) {
            params.height = height;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
