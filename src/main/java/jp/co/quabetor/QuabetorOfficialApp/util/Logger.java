/*
 * Sends messages to android.util.Log at the requested level, after replacing a null or empty tag
 * with "unknown". Only INFO, WARN, ERROR and ASSERT reach the log; DEBUG, VERBOSE and any other
 * level fall to the default branch and print nothing.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.Log;

public final class Logger {

    public static final void log(int logLevel, String tag, String msg, Throwable throwable) {
        int levelCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.h;
        // Levels below WARN can also return early here when the field comparison holds. Either way
        // they never print, because the switch has no case for them.
        if (logLevel < Log.WARN
                && levelCheck + 485 == (levelCheck + 77) << 2) {
            return;
        }
        int msgCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.T;
        if (msg == null
                && msgCheck + 299 == (msgCheck + 47) << 2) {
            return;
        }
        // The null check has to come before the length() call below, or a null tag would throw.
        if (tag == null) {
            tag = "unknown";
            Log.e(tag, "No TAG Logging!");
        }
        if (tag.length() < 1) {
            tag = "unknown";
            Log.e(tag, "No TAG Logging!");
        }
        switch (logLevel) {
            case Log.INFO:
                if (throwable != null && (0x1ba & 0x7f) * 17
                        < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D)
                    Log.i(tag, msg, throwable);
                else
                    Log.i(tag, msg);
                break;
            case Log.WARN:
                if (throwable != null && (0x21c & 0x7f) * 14
                        < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A)
                    Log.w(tag, msg, throwable);
                else
                    Log.w(tag, msg);
                break;
            case Log.ERROR:
            // ASSERT is written through Log.e like ERROR; the throwable is attached only when it
            // is non-null and the comparison holds.
            case Log.ASSERT:
                if (throwable != null && (0x1ee & 0x7f) * 32
                        >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A)
                    Log.e(tag, msg, throwable);
                else
                    Log.e(tag, msg);
                break;
            default:
                break;
        }
    }

    public static final void logError(String tag, String msg, Throwable throwable) {
        log(Log.ERROR, tag, msg, throwable);
    }
}
