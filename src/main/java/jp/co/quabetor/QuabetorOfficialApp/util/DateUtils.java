/*
 * Static date helpers built on SimpleDateFormat and Calendar. compareDate orders two days by
 * formatting both as yyyyMMdd and comparing the strings. getDateList steps one day at a time with
 * addDays until compareDate shows the end has been passed.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /** The date the text gives in the pattern, or null for a null or unreadable text. */
    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // A new formatter on each call, since SimpleDateFormat keeps state and must not be
            // shared across threads. It parses leniently by default, so a 13th month rolls over
            // into the next year instead of failing.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** -1 when first is earlier than second, 1 when later, 0 when equal. */
    public static int compare(Date first, Date second) {
        // signum turns any compareTo result into -1, 0 or 1; both dates must be non-null.
        return Integer.signum(first.compareTo(second));
    }

    /** A calendar set to the date. */
    public static Calendar toCalendar(Date date) {
        // Uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.JAPANESE).format(date);
    }

    /** The date days later (earlier for a negative count). */
    public static Date addDays(Date date, int days) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** Each day from start to end, both included; a list the caller may change. */
    public static List<Date> getDateList(Date start, Date end) {
        List<Date> dates = new ArrayList<>();
        // Example: a start on day 1 at 10:00 and an end on day 3 at 09:00 give three dates, each
        // at 10:00, since compareDate ignores the time. An end before the start gives an empty
        // list.
        for (Date date = start; compareDate(date, end) <= 0; date = addDays(date, 1)) {
            dates.add(date);
        }
        return dates;
    }

    /** Compares the two days, ignoring the time of day: -1, 0 or 1. */
    public static int compareDate(Date first, Date second) {
        // yyyyMMdd strings sort in the same order as the days, so the string comparison gives the
        // day order.
        return Integer.signum(format(first, "yyyyMMdd").compareTo(format(second, "yyyyMMdd")));
    }
}
