/*
 * Provides one shared SQLite helper for the database file popinfoWifi.db at schema version 3.
 * Static methods on it add rows to the events table and delete them again. Each one gets the
 * writable database from the singleton and runs a single statement. It catches any exception from
 * that statement, logs it and returns false, and returns true otherwise. onCreate builds all
 * tables, and onUpgrade adds tables for the two known older versions and rebuilds everything for
 * any other version.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;

public final class PopinfoDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "popinfoWifi.db";
    private static final int DB_VERSION = 3;
    private static PopinfoDbHelper instance = null;

    private PopinfoDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronization makes concurrent first calls create only one helper. The Context passed on
     * that first call is the one the helper keeps.
     */
    public static synchronized PopinfoDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PopinfoDbHelper(context);
        }
        return instance;
    }

    public static boolean addEventTracking(Context context, String name, String value, long timestamp) {
        PLog.d("<ET> DB addEventTracking()");

        PopinfoDbHelper dbutil = getInstance(context);
        SQLiteDatabase db = dbutil.getWritableDatabase();

        String sql = null;
        try {
            // A null value uses the two-column insert, so the row gets the column default ''.
            if (value != null) {
                sql = "INSERT INTO events(name, value, timestamp) VALUES (?, ?, ?);";
                db.execSQL(sql, new Object[]{name, value, timestamp});
            } else {
                sql = "INSERT INTO events(name, timestamp) VALUES (?, ?);";
                db.execSQL(sql, new Object[]{name, timestamp});
            }
        } catch (Exception e) {
            PLog.e(e);
            return false;
        } finally {
            // The finally block also runs after the catch returns false, so failed inserts are
            // logged as well. Placeholders are filled in order: name, then value, then timestamp.
            // With name "open", a null value and timestamp 1000, the log reads "VALUES (open,
            // 1000);". quoteReplacement keeps any $ or \ in the values from being read as group
            // references.
            if (PLog.isDebugSdk(context) && !TextUtils.isEmpty(sql)) {
                String profileStmt = sql.replaceFirst("\\?", Matcher.quoteReplacement(name));
                if (value != null) {
                    profileStmt = profileStmt.replaceFirst("\\?", Matcher.quoteReplacement(value));
                }
                profileStmt = profileStmt.replaceFirst("\\?", String.valueOf(timestamp));
                PLog.d("<ET> addEventTracking() sql=" + profileStmt);
            }
        }

        return true;
    }

    public static boolean clearEventTracking(Context context, List<String> idList) {
        PLog.d("<ET> DB clearEventTracking()");

        // Rows whose ids are in the list are kept, and every other row is deleted. For ["3","7"]
        // the statement is "DELETE FROM events WHERE id NOT IN (3,7);". A null or empty list
        // deletes every row. Ids are appended as given, without quoting.
        StringBuilder condition = new StringBuilder("DELETE FROM events");
        if (idList != null && idList.size() > 0) {
            condition.append(" WHERE id NOT IN (");
            for (int i = 0; i < idList.size(); i++) {
                condition.append(idList.get(i));
                if (i != idList.size() - 1) {
                    condition.append(",");
                }
            }
            condition.append(");");
        }


        PopinfoDbHelper dbutil = getInstance(context);
        SQLiteDatabase db = dbutil.getWritableDatabase();

        try {
            db.execSQL(condition.toString());
        } catch (Exception e) {
            PLog.e(e);
            return false;
        } finally {
            PLog.d("<ET> sql=" + condition);
        }
        return true;
    }

    public static boolean clearEventTrackingLimit(Context context, int count) {
        PLog.d("<ET> DB clearEventTracking()");

        // Deletes the count oldest rows by timestamp; count 5 removes the five earliest. A count
        // of zero or less leaves the bare DELETE, which empties the table.
        StringBuilder condition = new StringBuilder("DELETE FROM events");
        if (count > 0) {
            condition.append(" WHERE id IN");
            condition.append("(");
            condition.append(" SELECT id from events");
            condition.append(" ORDER BY timestamp ASC ");
            condition.append(" LIMIT " + String.valueOf(count));
            condition.append(");");
        }

        PopinfoDbHelper dbutil = getInstance(context);
        SQLiteDatabase db = dbutil.getWritableDatabase();

        try {
            db.execSQL(condition.toString());
        } catch (Exception e) {
            PLog.e(e);
            return false;
        } finally {
            PLog.d("<ET> sql=" + condition);
        }
        return true;
    }

    final void createEventsTable(SQLiteDatabase db) {
        // With AUTOINCREMENT, ids are never reused after rows are deleted, so a kept-id list never
        // matches a newer row by accident.
        db.execSQL("CREATE TABLE if not exists events (id integer PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,value TEXT DEFAULT '',timestamp integer NOT NULL);");
    }

    final void createWifiTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_wifiIn (seqno INTEGER PRIMARY KEY,essid text,bssid text,level integer)");
        // This index is on the events table, so events must already exist. onCreate and the
        // upgrade from version 1 both create events before calling this method.
        db.execSQL("CREATE INDEX events_timestamp_index ON events (timestamp);");
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists tb_ssids (seqno INTEGER PRIMARY KEY AUTOINCREMENT,info_id text,essid text,bssid text,level integer)");
        db.execSQL("create table if not exists tb_periods (seqno INTEGER PRIMARY KEY AUTOINCREMENT,info_id text,start integer,end integer)");
        db.execSQL("create table if not exists tb_sendInfo (info_id text primary key,start integer,end integer)");
        db.execSQL("create table if not exists tb_retryInfo (info_id text primary key, retryaftertime integer)");
        createEventsTable(db);
        createWifiTable(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            // Cases match old versions 1 and 2. Each ends in break, so only the tables that
            // version lacks are created. An upgrade from 2 assumes events already exists.
            case DB_VERSION - 2:
                createEventsTable(db);
                createWifiTable(db);
                break;
            case DB_VERSION - 1:
                createWifiTable(db);
                break;
            default:
                // Any other old version drops all six tables and rebuilds them through onCreate,
                // which discards every stored row.
                db.execSQL("drop table if exists tb_ssids");
                db.execSQL("drop table if exists tb_periods");
                db.execSQL("drop table if exists tb_sendInfo");
                db.execSQL("drop table if exists tb_retryInfo");
                db.execSQL("drop table if exists events");
                db.execSQL("drop table if exists tb_wifiIn");
                onCreate(db);
                break;
        }
    }
}
