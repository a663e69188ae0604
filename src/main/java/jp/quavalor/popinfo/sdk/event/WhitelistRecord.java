/*
 * Reads only rssi_out from a whitelist row; a query may select other columns but must include this
 * one.
 */
package jp.quavalor.popinfo.sdk.event;

import android.database.Cursor;

/**
 * One row of whitelist.
 */
final class WhitelistRecord {
    final int rssiOut;

    WhitelistRecord(Cursor cursor) {
        rssiOut = cursor.getInt(cursor.getColumnIndexOrThrow("rssi_out"));
    }
}
