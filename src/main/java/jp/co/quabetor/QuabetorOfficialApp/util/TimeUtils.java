/*
 * Gives the wall-clock milliseconds that have passed since a given epoch timestamp.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

public final class TimeUtils {

    /** Milliseconds from the given time until now. */
    public static long elapsedSince(long time) {
        return System.currentTimeMillis() - time;
    }
}
