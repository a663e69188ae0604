/*
 * Reads one row of a query that joins a condition with its counts and copies every column into
 * final fields when constructed, so the cursor can move on or close afterwards.
 */
package jp.quavalor.popinfo.sdk.event;

import android.database.Cursor;

/**
 * One condition joined with its period and counts.
 */
final class ConditionInfo {
    final long conditionId;
    final String eventName;
    final int totalCount;
    final int maxTotalCount;
    final int totalCountPerDay;
    final int maxTotalCountPerDay;

    /**
     * Looks each column up by name, so the query must alias its columns exactly as written here;
     * if any one is missing, getColumnIndexOrThrow throws IllegalArgumentException rather than
     * reading a wrong index.
     */
    ConditionInfo(Cursor cursor) {
        conditionId = cursor.getLong(cursor.getColumnIndexOrThrow("condition_id"));
        eventName = cursor.getString(cursor.getColumnIndexOrThrow("event_name"));
        totalCount = cursor.getInt(cursor.getColumnIndexOrThrow("total_count"));
        maxTotalCount = cursor.getInt(cursor.getColumnIndexOrThrow("max_total_count"));
        totalCountPerDay = cursor.getInt(cursor.getColumnIndexOrThrow("total_count_per_day"));
        maxTotalCountPerDay = cursor.getInt(cursor.getColumnIndexOrThrow("max_total_count_per_day"));
    }
}
