/*
 * Copies one stay_list row into final fields by column name; the updated column is never read, so
 * queries may leave it out.
 */
package jp.quavalor.popinfo.sdk.event;

import android.database.Cursor;

/**
 * One row of stay_list.
 */
final class StayRecord {
    final String value;
    final String category;
    final int maxRssi;
    // The threshold below which the stay ends, stored as rssi_out.
    final int rssiOut;

    /**
     * Throws IllegalArgumentException if the cursor's projection lacks any of the four columns
     * read here.
     */
    StayRecord(Cursor cursor) {
        value = cursor.getString(cursor.getColumnIndexOrThrow("event_value"));
        category = cursor.getString(cursor.getColumnIndexOrThrow("event_category"));
        maxRssi = cursor.getInt(cursor.getColumnIndexOrThrow("max_rssi"));
        rssiOut = cursor.getInt(cursor.getColumnIndexOrThrow("rssi_out"));
    }
}
