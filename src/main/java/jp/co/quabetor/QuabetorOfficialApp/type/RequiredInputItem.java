/*
 * Builds the popup text that names the missing required inputs, one localized line per item.
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

import android.content.Context;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

public enum RequiredInputItem {
    ADDRESSEE(R.string.str_popmsg_reqinput_addressee),
    BAGGAGE(R.string.str_popmsg_reqinput_baggage),
    SHIPDATE(R.string.str_popmsg_reqinput_shipdate);

    private int labelResId;

    RequiredInputItem(int labelResId) {
        this.labelResId = labelResId;
    }

    public static String buildRequiredInputMessage(Context context, List<RequiredInputItem> items) {
        StringBuilder message = new StringBuilder();

        // Lines always follow the fixed order addressee, baggage, ship date, whatever the list
        // order is. A duplicate in items still gives one line. Example: [SHIPDATE, ADDRESSEE]
        // gives the addressee label, a newline, then the ship-date label.
        if (items.contains(ADDRESSEE)) {
            message.append(context.getString(ADDRESSEE.labelResId)).append("\n");
        }

        if (items.contains(BAGGAGE)) {
            message.append(context.getString(BAGGAGE.labelResId)).append("\n");
        }

        if (items.contains(SHIPDATE)) {
            message.append(context.getString(SHIPDATE.labelResId)).append("\n");
        }

        String messageValue = message.toString();
        // Cuts off the newline that follows the last appended line.
        return StringUtils.substring(messageValue, 0, messageValue.length() - 1);
    }
}
