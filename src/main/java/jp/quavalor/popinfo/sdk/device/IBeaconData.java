/*
 * Represents one parsed iBeacon advertisement and finds the stored content its identifiers and
 * signal strength unlock. parseScanRecord validates a raw scan record and builds an instance.
 * queryBeacons matches that instance against the ibeacon table, excluding content already sent or
 * inside a do-not-retry window. The remaining overrides describe the beacon as a type label, a
 * query string, JSON, or a selection clause for callers elsewhere.
 */
package jp.quavalor.popinfo.sdk.device;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.event.EventDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public final class IBeaconData extends PopinfoDevice {
    public String uuid;
    public int major;
    public int minor;
    public int rssi;
    
    private IBeaconData() {
    }

    @Override
    public final String buildSelection() {
        // The UUID with its suffix passes through sqlEscapeString, so quotes in it cannot break
        // the clause. A row matches when its stored threshold is at or below the measured rssi.
        return String.format("name_type = %s AND rssi <= %d",
                DatabaseUtils.sqlEscapeString(uuid + "_iBeacon"), rssi);
    }
    
    @Override
    public final HashMap<Long, PopinfoDevice> queryBeacons(Context context) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = EventDatabase.getDatabase(context);
            long currentTime = System.currentTimeMillis();
            
            // The ten arguments must stay in the same order as the ten ? placeholders in the query
            // below, or values bind to the wrong columns.
            String[] args = new String[10];
            
            int i=0;
            
            //UUIDのみでのRSSI閾値を検索する
            args[i++] = uuid;
            args[i++] = String.valueOf(rssi);
            
            //UUIDとmajor値だけでのRSSI閾値を検索する
            args[i++] = uuid;
            args[i++] = String.valueOf(major);
            args[i++] = String.valueOf(rssi);
            
            //UUID、major値、minor値でのRSSI閾値を検索する
            args[i++] = uuid;
            args[i++] = String.valueOf(major);
            args[i++] = String.valueOf(minor);
            args[i++] = String.valueOf(rssi);
            
            //現在時刻が再送禁止の区間(start〜end)に含まれないことを検索する
            args[i++] = String.valueOf(currentTime);
            
            // A rule can target the UUID alone, UUID plus major, or all three. "rssi <= ?" means a
            // measured rssi of -70 matches a stored threshold of -80 but not one of -60. The LEFT
            // JOINs with "IS NULL" drop content that already has a row in sent, and content whose
            // do-not-retry window contains the current time.
            String query = "SELECT * FROM ibeacon" +
                " LEFT JOIN sent USING (info_id)" +
                " LEFT JOIN do_not_retry USING (info_id)" +
                " WHERE" +
                " (uuid = ? AND major IS NULL AND minor IS NULL AND rssi <= ?" +
                " OR uuid = ? AND major = ? AND minor IS NULL AND rssi <= ?" +
                " OR uuid = ? AND major = ? AND minor = ? AND rssi <= ?)" +
                " AND sent.info_id IS NULL" +
                " AND (do_not_retry.info_id IS NULL OR ? NOT BETWEEN start AND end)";
            
            cursor = db.rawQuery(query, args);
            HashMap<Long, PopinfoDevice> results = new HashMap<>();
            while (cursor.moveToNext()) {
                long infoId = cursor.getLong(cursor.getColumnIndex("info_id"));
                // Every matched info_id maps to this same instance, and duplicate ids from joined
                // rows collapse into one entry.
                results.put(infoId, this);
            }
            return results;
        } catch (SQLException e) {
            PLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A database error yields an empty map, so the caller sends nothing.
        return new HashMap<>();
    }

    @Override
    public final String getType() {
        return "bluetooth";
    }

    @Override
    public final String toQueryString() {
        try {
            // For example, major 1 and minor 2 give "minor=2&major=1&uuid=<encoded
            // uuid>&type=iBeacon".
            return "minor=" + minor + "&major=" + major + "&uuid="
                    + URLEncoder.encode(uuid, "UTF-8") + "&type=iBeacon";
        } catch (UnsupportedEncodingException e) {
            PLog.e(e);
        }
        // This is reached only if UTF-8 encoding is unsupported, which every Java platform is
        // required to support.
        return null;
    }

    @Override
    public final int getRssi() {
        return rssi;
    }
    
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "iBeacon");
        json.put("uuid", uuid);
        json.put("major", major);
        json.put("minor", minor);
        json.put("rssi", rssi);
        return json;
    }

    public static IBeaconData parseScanRecord(int rssi, byte[] scanRecord) {
        // A length of at least 30 guarantees that indices up to 28 exist. Bytes 0 and 3 through 8
        // must equal fixed values, otherwise the record is rejected with null.
        if (scanRecord.length < 30 || scanRecord[0] != 0x02 || scanRecord[3] != 0x1a) {
            return null;
        }
        if (scanRecord[4] != (byte)0xff) {
            return null;
        }
        if (scanRecord[5] != (byte)0x4c) {
            return null;
        }
        if (scanRecord[6] != 0x00) {
            return null;
        }
        if (scanRecord[7] != 0x02) {
            return null;
        }
        if (scanRecord[8] != 0x15) {
            return null;
        }
        
        StringBuilder uuid = new StringBuilder();
        // Sixteen bytes become 32 hex digits, and the hyphens after bytes 12, 14, 16 and 18 give
        // the 8-4-4-4-12 grouping.
        for (int i = 9; i <= 24; i++) {
            int bt = scanRecord[i] & 0xff;
            uuid.append(Character.forDigit(bt >> 4 & 0x0f, 16));
            uuid.append(Character.forDigit(bt & 0x0f, 16));
            if (i == 12 || i == 14 || i == 16 || i == 18) {
                uuid.append('-');
            }
        }

        IBeaconData device = new IBeaconData();
        device.uuid = uuid.toString().toLowerCase();
        // Major and minor are unsigned big-endian 16-bit values from 0 to 65535. For example,
        // bytes 0x01 and 0x02 give 1*256+2 = 258.
        device.major = (scanRecord[25]&0xff)*0x100+(scanRecord[26]&0xff);
        device.minor = (scanRecord[27]&0xff)*0x100+(scanRecord[28]&0xff);
        device.rssi = rssi;
        return device;
    }

}
