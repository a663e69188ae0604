package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * In-app message conditions from the event-action server, their periods and display counts
 * (-1 = unlimited).
 */
public final class ConditionDbHelper extends SQLiteOpenHelper {
    private static ConditionDbHelper instance;

    private ConditionDbHelper(Context context) {
        super(context, "popinfoCondition.db", null, 1);
    }

    private static synchronized ConditionDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConditionDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static SQLiteDatabase getWritableDb(Context context) {
        return getInstance(context).getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDb(Context context) {
        return getInstance(context).getReadableDatabase();
    }

    public static SQLiteDatabase getDatabase(Context context) {
        return getWritableDb(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE condition (condition_id INTEGER PRIMARY KEY, max_total_count INTEGER, max_total_count_per_day INTEGER, category TEXT, target TEXT, is_active INTEGER, event_name TEXT)");
        db.execSQL("CREATE TABLE condition_period (condition_id INTEGER, start_time INTEGER, end_time INTEGER)");
        db.execSQL("CREATE TABLE condition_count (condition_id INTEGER PRIMARY KEY, total_count INTEGER DEFAULT 0, total_count_per_day INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS condition");
        db.execSQL("DROP TABLE IF EXISTS condition_period");
        db.execSQL("DROP TABLE IF EXISTS condition_count");
        onCreate(db);
    }
}
