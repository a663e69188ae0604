/*
 * Keeps one SQLite file behind a single helper that is created lazily and shared by the whole
 * process, and defines its nine tables. Callers never construct the helper. They use the static
 * accessors, which all go through the same instance, so every thread shares its connections. Only
 * schema version 1 exists, and any upgrade drops every table and recreates it, which loses stored
 * stays, triggers, sent marks and counts.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's location and event-action data: stays in progress (stay_list) and the whitelist of
 * devices that start one; location triggers (wifi, ibeacon), the triggers already sent and the
 * windows in which one must not be sent again; in-app message conditions, their periods and
 * display counts (-1 = unlimited).
 */
public final class EventDatabase extends SQLiteOpenHelper {
    private static EventDatabase instance;

    private EventDatabase(Context context) {
        super(context, "popinfoEvent.db", null, 1);
    }

    /**
     * Synchronized so that two threads racing on first use cannot build two helpers for the same
     * file; the application context is kept so that a passed-in Activity is not held by the static
     * field.
     */
    private static synchronized EventDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EventDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public static SQLiteDatabase getWritableDatabase(Context context) {
        return getInstance(context).getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase(Context context) {
        return getInstance(context).getReadableDatabase();
    }

    /**
     * Another name for the writable handle, which the request classes use when they replace or add
     * rows.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        return getWritableDatabase(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // event_value is the primary key, so each device value has at most one stay in progress.
        db.execSQL("CREATE TABLE stay_list (event_value TEXT PRIMARY KEY, event_category TEXT, rssi_out INTEGER, max_rssi INTEGER, updated INTEGER)");
        db.execSQL("CREATE TABLE whitelist (name_type TEXT, rssi INTEGER, rssi_out INTEGER)");
        db.execSQL("CREATE TABLE wifi (info_id INTEGER, essid TEXT, bssid TEXT, rssi INTEGER)");
        db.execSQL("CREATE TABLE ibeacon (info_id INTEGER, uuid TEXT, major INTEGER, minor INTEGER, rssi INTEGER)");
        // sent and do_not_retry are keyed on info_id, so each holds at most one row per trigger;
        // inserting a repeat must name a conflict strategy or it fails.
        db.execSQL("CREATE TABLE sent (info_id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE do_not_retry (info_id INTEGER PRIMARY KEY, start INTEGER, end INTEGER)");
        db.execSQL("CREATE TABLE condition (condition_id INTEGER PRIMARY KEY, max_total_count INTEGER, max_total_count_per_day INTEGER, category TEXT, target TEXT, is_active INTEGER, event_name TEXT)");
        db.execSQL("CREATE TABLE condition_period (condition_id INTEGER, start_time INTEGER, end_time INTEGER)");
        // Both counts default to 0, so a new row for a condition starts as never shown.
        db.execSQL("CREATE TABLE condition_count (condition_id INTEGER PRIMARY KEY, total_count INTEGER DEFAULT 0, total_count_per_day INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs on any version increase; this list must name every table from onCreate, because
        // CREATE TABLE without IF NOT EXISTS fails on a table that is left behind.
        for (String table : new String[]{"stay_list", "whitelist", "wifi", "ibeacon", "sent", "do_not_retry",
                "condition", "condition_period", "condition_count"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
