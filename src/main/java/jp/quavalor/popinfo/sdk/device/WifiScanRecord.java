/*
 * A Wi-Fi access point seen in a scan, treated as a PopinfoDevice. It takes the SSID, the
 * lower-cased BSSID and the signal level from a ScanResult, and turns them into SQL matching, a
 * URL query string and JSON. queryScanRecords finds stored wifi info rows that this reading
 * satisfies and that are neither in sent nor inside an active do_not_retry window.
 */
package jp.quavalor.popinfo.sdk.device;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.wifi.ScanResult;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.event.EventDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiScanRecord
extends PopinfoDevice {
    public String bssid;
    public String essid;
    public int rssi;

    public WifiScanRecord() {
    }

    public WifiScanRecord(ScanResult scanResult) {
        this.essid = scanResult.SSID;
        // Lower-cased so the SQL comparisons in getWhereClause and queryScanRecords always see one
        // case, whatever case the platform reports.
        this.bssid = scanResult.BSSID.toLowerCase();
        this.rssi = scanResult.level;
    }

    @Override
    public String getWhereClause() {
        // The _ESSID and _BSSID suffixes let both identifiers be matched against the single
        // name_type column. sqlEscapeString quotes them, and %d inserts rssi as a bare number, so
        // a stored rssi of -70 matches a reading of -60.
        return String.format("(name_type = %s OR name_type = %s) AND rssi <= %d", DatabaseUtils.sqlEscapeString(this.essid + "_ESSID"), DatabaseUtils.sqlEscapeString(this.bssid + "_BSSID"), this.rssi);
    }

    @Override
    public HashMap<Long, PopinfoDevice> queryScanRecords(Context context) {
        Cursor cursor = null;
        HashMap<Long, PopinfoDevice> result;
        queryFailed: {
            try {
                try {
                    long now = System.currentTimeMillis();
                    // Slots 0 to 7 are filled for the eight placeholders of the query below, in
                    // the order they appear.
                    String[] selectionArgs = new String[MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F];
                    selectionArgs[0] = this.essid;
                    selectionArgs[1] = String.valueOf(this.rssi);
                    selectionArgs[2] = this.bssid;
                    selectionArgs[3] = String.valueOf(this.rssi);
                    selectionArgs[4] = this.essid;
                    selectionArgs[5] = this.bssid;
                    selectionArgs[6] = String.valueOf(this.rssi);
                    selectionArgs[7] = String.valueOf(now);
                    // A row matches on ESSID alone, BSSID alone or both, and in each case only if
                    // its stored rssi is at or below the observed level: a stored -75 qualifies
                    // for a -60 reading, a stored -50 does not. The LEFT JOINs with IS NULL drop
                    // ids already in sent, and a do_not_retry row excludes an id only while now
                    // lies between start and end.
                    cursor = EventDatabase.getReadableDatabase(context).rawQuery("SELECT * FROM wifi LEFT JOIN sent USING (info_id) LEFT JOIN do_not_retry USING (info_id) WHERE (essid = ? AND bssid IS NULL AND rssi <= ? OR essid IS NULL AND bssid = ? AND rssi <= ? OR essid = ? AND bssid = ? AND rssi <= ?) AND sent.info_id IS NULL AND (do_not_retry.info_id IS NULL OR ? NOT BETWEEN start AND end)", selectionArgs);
                    result = new HashMap<Long, PopinfoDevice>();
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(cursor.getColumnIndex("info_id"));
                        // Every id maps to this same record, so when uploadScanResults merges the
                        // maps of several records, the last record seen wins for a shared id.
                        result.put(id, this);
                    }
                }
                catch (SQLException e) {
                    // On SQL failure an empty map is returned after the cursor is closed below, so
                    // callers see a failed query as no matches.
                    PLog.e(e);
                    result = new HashMap<Long, PopinfoDevice>();
                    break queryFailed;
                }
            }
            catch (Throwable e) {
                if (cursor != null && 54 * 29 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
                    cursor.close();
                }
                // Any other exception closes the cursor and is rethrown unchanged.
                throw e;
            }
            cursor.close();
            return result;
        }
        if (cursor != null && 104 * 55 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            cursor.close();
        }
        return result;
    }

    @Override
    public String getType() {
        return "wifi";
    }

    @Override
    public String toQueryString() {
        try {
            // Returns null only when UTF-8 encoding raises UnsupportedEncodingException.
            return "bssid=" + URLEncoder.encode(this.bssid, "UTF-8") + "&essid=" + URLEncoder.encode(this.essid, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            PLog.e(e);
            return null;
        }
    }

    @Override
    public int getRssi() {
        return this.rssi;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The JSON type label is "WiFi", which differs in case from the "wifi" returned by
        // getType.
        json.put("type", "WiFi");
        json.put("essid", this.essid);
        json.put("bssid", this.bssid);
        json.put("rssi", this.rssi);
        return json;
    }
}
