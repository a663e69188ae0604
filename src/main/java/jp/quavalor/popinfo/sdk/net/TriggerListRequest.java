/*
 * Fetches with a GET and then, in onLoaded, swaps the stored trigger tables inside one
 * transaction: wifi, ibeacon and do_not_retry are emptied and refilled from the JSON arrays of the
 * same names. If any row fails to parse or insert, the transaction is never marked successful, so
 * endTransaction rolls it back and the previous triggers stay. send() is the entry point.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.event.EventDatabase;
import jp.quavalor.popinfo.sdk.exception.PopinfoApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the location triggers (Wi-Fi and iBeacon) and the do-not-retry windows, replacing the
 * stored ones.
 */
public class TriggerListRequest extends ApiClient {

    public TriggerListRequest(Context context) {
        super(context);
    }

    @Override
    protected Object createData(Context context) throws IOException {
        String url = String.format(UrlDomainResolver.resolveDomainUrl(context, "https://users.api.example/api/3.0/trigger/list/android/%s/%s/"), PopInfoSettings.getStringMeta(context, "POPINFO_APP_ID"), PopinfoPreferences.getId(context));
        return getJson(url);
    }

    @Override
    protected void onLoaded(Context context, Object result) throws PopinfoApiException {
        JSONObject json = (JSONObject) result;
        SQLiteDatabase db = EventDatabase.getDatabase(context);
        // Deletes and inserts share this transaction, so a failure partway through restores the
        // previous rows.
        db.beginTransaction();
        try {
            db.delete("wifi", null, null);
            db.delete("ibeacon", null, null);
            db.delete("do_not_retry", null, null);
            insert(db, "wifi", json.optJSONArray("wifi"), "info_id", "essid", "bssid", "rssi");
            insert(db, "ibeacon", json.optJSONArray("ibeacon"), "info_id", "uuid", "major", "minor", "rssi");
            insert(db, "do_not_retry", json.optJSONArray("do_not_retry"), "info_id", "start", "end");
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            // Wrapped so that the failure travels as an IOException; a SQLException from
            // insertOrThrow is not caught here, but the finally block still rolls back before it
            // propagates.
            throw new PopinfoApiException(e);
        } finally {
            db.endTransaction();
        }
    }

    // Names and UUIDs are stored in lower case, as scans report them; absent fields stay NULL.
    private static void insert(SQLiteDatabase db, String table, JSONArray rows, String... columns) throws JSONException {
        // A missing array arrives as null and inserts nothing, so that table ends up empty after
        // the deletes above.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (String column : columns) {
                // isNull is true both for an absent key and for an explicit JSON null; either way
                // the column is stored as NULL.
                if (row.isNull(column)) {
                    values.putNull(column);
                } else if (row.get(column) instanceof String) {
                    // Lower-cased with the default locale, except essid, which keeps its case; for
                    // example a uuid ABCD is stored as abcd.
                    String text = row.getString(column);
                    values.put(column, column.equals("essid") ? text : text.toLowerCase());
                } else {
                    // Any other value is read as a long, so -65.7 is stored as -65, while a
                    // boolean or a nested object makes getLong throw JSONException and rolls back
                    // the whole swap.
                    values.put(column, row.getLong(column));
                }
            }
            db.insertOrThrow(table, null, values);
        }
    }

    public void send() throws IOException {
        load();
    }
}
