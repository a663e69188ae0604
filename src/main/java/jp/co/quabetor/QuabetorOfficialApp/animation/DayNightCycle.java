/*
 * Holds one shared day or night phase, chosen from the local hour when first asked for, in a
 * public state field that takes one of the four Phase values.
 */
package jp.co.quabetor.QuabetorOfficialApp.animation;

import java.util.Calendar;

/**
 * Day or night of the parallax scene. A switch that comes while an actor moves waits in a
 * pending phase.
 */
public final class DayNightCycle {

    public static final class Phase {
        public static final int DAY_PENDING = 0;
        public static final int DAY = 1;
        public static final int NIGHT_PENDING = 2;
        public static final int NIGHT = 3;
    }

    private static DayNightCycle instance;

    public int state;

    private DayNightCycle() {
        state = isDayTime() ? Phase.DAY : Phase.NIGHT;
    }

    public static synchronized DayNightCycle getInstance() {
        if (instance == null) {
            instance = new DayNightCycle();
        }
        return instance;
    }

    /** Day from 6:00 to 18:00, local time. */
    public static boolean isDayTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Example: 17:59 counts as day and 18:00 as night, and hour 6 starts the day.
        return hour >= 6 && hour < 18;
    }

    /** What the scene shows: a pending night still shows the day, a pending day the night. */
    public boolean isDay() {
        // Example: NIGHT_PENDING answers true and DAY_PENDING answers false.
        return state == Phase.DAY || state == Phase.NIGHT_PENDING;
    }
}
