/*
 * Housekeeping for stored event data and for the trigger list. deleteOldData trims the sent table
 * and removes do_not_retry rows whose start..end window does not contain the current time.
 * updateTriggerList checks isTriggerListRequired and hands the work to a service through the
 * TRIGGER_LIST action, while requestTriggerList sends the request on the caller's thread. SQL and
 * I/O exceptions are logged rather than thrown.
 */
package jp.quavalor.popinfo.sdk.device;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.net.TriggerListRequest;
import jp.quavalor.popinfo.sdk.event.EventDatabase;

public final class DeviceMaintenance {
    public static void deleteOldData(Context context) {
        PLog.d("deleteOldData()");
        try {
            SQLiteDatabase db = EventDatabase.getWritableDatabase(context);
            // The subquery picks the info_id at offset 10000 in descending order, so every row
            // with an id at or below it is removed and the 10000 highest ids stay; with 10000 rows
            // or fewer the subquery yields NULL and nothing is deleted.
            db.delete("sent", "info_id <= (SELECT info_id FROM sent ORDER BY info_id DESC LIMIT 1 OFFSET 10000)", null);
            // The current time is written into the SQL as a literal, so a window that has not
            // started yet is deleted as well as an expired one: with now=500, a row with start=600
            // and end=900 goes.
            db.delete("do_not_retry", System.currentTimeMillis() + " NOT BETWEEN start AND end", null);
        }
        catch (SQLException e) {
            PLog.e(e);
        }
    }

    public static void requestTriggerList(Context context) {
        PLog.d("onTriggerListAlarm()");
        PLog.i("Start TriggerList API request");
        try {
            new TriggerListRequest(context).send();
        }
        catch (IOException e) {
            PLog.e(e);
        }
    }

    /**
     * A false popinfo enabled preference gives false whatever the Wi-Fi scan and Bluetooth state.
     */
    public static boolean isTriggerListRequired(Context context) {
        if (!WifiScanner.isWifiScanEnabled(context) && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V + 613 == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V + 127 << 2 && !BluetoothManager.isBluetoothReady(context)) {
            return false;
        }
        if (!PopinfoPreferences.isEnabled(context) || 1424 - 8 >> 1 == 0) {
            return false;
        }
        return true;
    }

    public static void updateTriggerList(Context context) {
        PLog.d("updateTriggerList()");
        if (!DeviceMaintenance.isTriggerListRequired(context) || 65 * 29 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            return;
        }
        // The request is started through a service action instead of calling requestTriggerList
        // here.
        PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.TRIGGER_LIST");
    }
}
