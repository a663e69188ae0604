/*
 * Keeps the widget state in the default SharedPreferences: one tracked slip number and the last
 * status fetched for it, shared by every widget. setSlipNumber stores the normalized slip and
 * clears the old status. saveStatus later fills the status from the inquiry server's XML, only
 * from an entry whose number matches. getWidgetItems reads it all back, one item per placed
 * InqStatusWidgetProvider widget, and the status's own slip number is kept formatted for display.
 */
package jp.co.quabetor.QuabetorOfficialApp.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import jp.co.quabetor.QuabetorOfficialApp.appwidget.model.WidgetItem;
import jp.co.quabetor.QuabetorOfficialApp.appwidget.model.WidgetStatusInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * The widgets placed on the home screen, the slip they track and its last status (preferences).
 */
public final class WidgetStore {
    private static final String KEY_SLIP = "appwidget_slip_number";
    private static final String KEY_STATUS_SLIP = "appwidget_status_slip_number";
    private static final String KEY_STATUS_TEXT = "appwidget_status_text";
    private static final String KEY_ARRIVAL_TIME = "appwidget_arrival_time";
    private static final String KEY_ARRIVAL_LABEL = "appwidget_arrival_label";

    private WidgetStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Ids come from the widget manager, not the preferences, so a removed widget drops out at
     * once.
     */
    private static int[] getWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, InqStatusWidgetProvider.class));
    }

    public static WidgetItem[] getWidgetItems(Context context) {
        SharedPreferences prefs = prefs(context);
        int[] ids = getWidgetIds(context);
        WidgetItem[] items = new WidgetItem[ids.length];
        // Every item gets the same slip and status values and only appWidgetId differs; with no
        // widgets the array is empty.
        for (int i = 0; i < ids.length; i++) {
            WidgetStatusInfo status = new WidgetStatusInfo();
            status.slipNumber = prefs.getString(KEY_STATUS_SLIP, "");
            status.statusText = prefs.getString(KEY_STATUS_TEXT, "");
            status.arrivalTime = prefs.getString(KEY_ARRIVAL_TIME, "");
            status.arrivalLabel = prefs.getString(KEY_ARRIVAL_LABEL, "");
            items[i] = new WidgetItem();
            items[i].appWidgetId = ids[i];
            items[i].slipNumber = prefs.getString(KEY_SLIP, "");
            items[i].status = status;
        }
        return items;
    }

    /** True while a widget is on the home screen. */
    public static boolean isTracking(Context context) {
        return getWidgetIds(context).length > 0;
    }

    /** Puts a slip on the widgets; its status is shown once fetched. */
    public static void setSlipNumber(Context context, String slipNumber) {
        // Removing the four status keys makes the widgets show empty fields until saveStatus runs,
        // so no status from the previous slip is shown beside the new one.
        prefs(context).edit().putString(KEY_SLIP, PhoneNumberFormatter.normalizeDigits(slipNumber))
                .remove(KEY_STATUS_SLIP).remove(KEY_STATUS_TEXT)
                .remove(KEY_ARRIVAL_TIME).remove(KEY_ARRIVAL_LABEL).apply();
    }

    /** Keeps the status the inquiry server answered (XML) for the tracked slip. */
    static void saveStatus(Context context, String inquiryXml) {
        XmlNode root = XmlNode.parse(inquiryXml);
        String slip = prefs(context).getString(KEY_SLIP, "");
        // Unparsable XML leaves the stored status as it was.
        if (root == null) {
            return;
        }
        for (XmlNode inquiry : root.findNodes("inquiry")) {
            // Both sides go through normalizeDigits, so formatting differences in the answer's
            // number don't stop a match.
            String number = PhoneNumberFormatter.normalizeDigits(text(inquiry, "number"));
            // If several entries match, the last one written wins; if none matches, nothing is
            // stored.
            if (slip.equals(number)) {
                prefs(context).edit()
                        .putString(KEY_STATUS_SLIP, PhoneNumberFormatter.formatPhoneNumber(number))
                        .putString(KEY_STATUS_TEXT, text(inquiry, "LastDescriptionMessage"))
                        .putString(KEY_ARRIVAL_TIME, text(inquiry, "DeliveryDate"))
                        .putString(KEY_ARRIVAL_LABEL, text(inquiry, "DeliveryDateLabel")).apply();
            }
        }
    }

    /**
     * Absent elements become empty strings, like the defaults getWidgetItems reads.
     */
    private static String text(XmlNode node, String name) {
        String value = node.findText(name);
        return value == null ? "" : value;
    }
}
