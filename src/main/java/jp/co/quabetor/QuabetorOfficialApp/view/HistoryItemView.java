/*
 * Plain holder for one history row and the optional thread and timer tied to it. The constructor
 * only changes the row when it is the last one, giving it the closing background.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.Timer;

import jp.co.quabetor.QuabetorOfficialApp.R;

/**
 * Holds one row of the delivery history list; the last row gets the closing background. The
 * screen stops the row's thread and timer, when it has them, as it closes.
 */
public class HistoryItemView {

    public final LinearLayout row;

    public Thread thread;

    public Timer timer;

    public HistoryItemView(Activity activity, LinearLayout row, boolean last) {
        this.row = row;
        if (last) {
            row.setBackgroundResource(R.drawable.list_bg_w_last);
        }
    }
}
