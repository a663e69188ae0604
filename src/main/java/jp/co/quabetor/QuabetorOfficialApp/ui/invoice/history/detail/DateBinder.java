/*
 * Binds a labeled row whose value sits in the right-hand text view, for a date or a time slot.
 * Both methods set the label, put the text into right_content, make it visible and hide the
 * content view, so only the right column shows. A missing value shows a fixed string: no-select
 * for a date, unspecified for a time slot.
 */
package jp.co.quabetor.QuabetorOfficialApp.ui.invoice.history.detail;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.type.TimeSlot;
import jp.co.quabetor.QuabetorOfficialApp.util.DateUtils;

public final class DateBinder {
    /**
     * Calendar.MONTH counts from zero, hence the +1. %2d pads month and day with a space, so month
     * 3 and day 5 give " 3月" and " 5日".
     */
    private static String formatDate(Date date) {
        // bindDate only calls this with a non-null date; this check guards any other caller.
        if (date == null) {
            return "";
        }

        Calendar calendar = DateUtils.toCalendar(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        return String.format(
                Locale.JAPANESE,
                "%d年%2d月%2d日",
                year,
                month,
                day);
    }

    public static void bindDate(View view, int labelId, Date date) {
        ((TextView) view.findViewById(R.id.label)).setText(labelId);

        String text = date != null ?
                formatDate(date) :
                view.getContext().getString(R.string.str_no_select);

        TextView rightContentView = (TextView) view.findViewById(R.id.right_content);
        rightContentView.setText(text);
        rightContentView.setVisibility(View.VISIBLE);

        view.findViewById(R.id.content).setVisibility(View.GONE);
    }

    public static void bindLabeledValue(View view, int labelId, TimeSlot timeSlot) {
        ((TextView) view.findViewById(R.id.label)).setText(labelId);

        String text = timeSlot != null ?
                timeSlot.getDisplayText(view.getContext()) :
                view.getContext().getString(R.string.str_unspecified);

        TextView rightContentView = (TextView) view.findViewById(R.id.right_content);
        rightContentView.setText(text);
        rightContentView.setVisibility(View.VISIBLE);

        view.findViewById(R.id.content).setVisibility(View.GONE);
    }
}
