/*
 * Preloads the parallax bitmaps on construction and builds the actor list the view draws. It
 * shares one PageState with the airship so that the airship can follow the page shown.
 */
package jp.co.quabetor.QuabetorOfficialApp.animation;

import android.content.Context;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.animation.actor.AirshipAnimation;
import jp.co.quabetor.QuabetorOfficialApp.animation.actor.Car;

/**
 * The actors of the parallax view, back to front, and the page it shows.
 */
public final class Scene {

    /**
     * Every picture an actor may use, decoded by AssetLoader.load; both skies are included because
     * loadActors decides later which one to use.
     */
    static final int[] DRAWABLES = {R.drawable.parallax_sky_day, R.drawable.parallax_sky_night,
            R.drawable.parallax_town, R.drawable.parallax_car, R.drawable.parallax_airship};

    /** The page the view shows; the actors read it. */
    public static final class PageState {
        /**
         * Starts at 1, the page the airship treats as home.
         */
        public int page = 1;

        public void onPageChanged(int page) {
            this.page = page;
        }
    }

    public List<Actor> actors;
    public final PageState pageState = new PageState();
    public Scene(Context context) {
        AssetLoader.load(context);
    }

    public Iterable<Actor> getActors() {
        return actors;
    }

    /** Adds the actors for the time of day: sky, town across the five pages, a car, the airship. */
    public void loadActors() {
        // Day or night is read once here, so the sky stays as chosen until the actors are loaded
        // again.
        boolean day = DayNightCycle.getInstance().isDay();
        actors.add(new Actor(day ? R.drawable.parallax_sky_day : R.drawable.parallax_sky_night,
                0.2f, 0f, 0f, 1.8f, 1f));
        actors.add(new Actor(R.drawable.parallax_town, 0.6f, 0f, 0.55f, 3.4f, 0.35f));
        actors.add(new Car(R.drawable.parallax_car));
        actors.add(new AirshipAnimation(R.drawable.parallax_airship, pageState));
    }
}
