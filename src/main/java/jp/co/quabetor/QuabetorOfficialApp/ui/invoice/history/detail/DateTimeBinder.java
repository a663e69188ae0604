/*
 * Sets a label and a date-time value in a row's content view, using the str_empty_date string when
 * the value is null.
 */
package jp.co.quabetor.QuabetorOfficialApp.ui.invoice.history.detail;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.util.DateUtils;

public final class DateTimeBinder {
    /**
     * Hour is 24-hour and space-padded, while minutes are zero-padded: hour 9 and minute 5 give "
     * 9時05分".
     */
    private static String formatDateTime(Date date) {
        if (date == null) {
            return "";
        }

        Calendar calendar = DateUtils.toCalendar(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return String.format(
                Locale.JAPANESE,
                "%d年%2d月%2d日 %2d時%02d分",
                year,
                month,
                day,
                hour,
                minute);
    }

    public static void bindDateTime(View view, int labelId, Date dateTime) {
        ((TextView) view.findViewById(R.id.label)).setText(labelId);

        String text = dateTime != null
                ? formatDateTime(dateTime)
                : view.getResources().getString(R.string.str_empty_date);

        ((TextView) view.findViewById(R.id.content)).setText(text);
    }
}
