/*
 * Serves one SQLite table of messages through a ContentProvider, reachable at the package name
 * plus ".popinfo", with "messages" for the whole table or "messages/<id>" for one row. The nested
 * DatabaseHelper creates the table and migrates older schema versions by adding columns, falling
 * back to dropping the table. Each write method notifies observers of the URI, and query registers
 * its cursor for those notifications. The static helpers limitMessages, updateReadFlag and
 * updateVisible act only through the ContentResolver, so they pass through the same URI matching
 * and notifications.
 */
package jp.quavalor.popinfo.sdk;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import jp.quavalor.popinfo.sdk.common.MessageContract;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.manager.MessageLimit;

/**
 * popinfo用のContentProvider実装
 */
public final class PopinfoMessageProvider extends ContentProvider {

    /**
     * Shared by all provider instances and built lazily by getUriMatcher; code 1 is the whole
     * table, code 2 a single row by numeric id.
     */
    private static volatile UriMatcher uriMatcher;

    private static final String DATABASE_NAME = "popinfo.db";
    /**
     * Raising this triggers onUpgrade, whose switch handles old versions 1 through 4, so a new
     * version needs a matching case there.
     */
    private static final int DATABASE_VERSION = 5;

    private DatabaseHelper dbHelper;

    /**
     * A race may build two matchers, but both hold the same mappings, so whichever is published
     * answers the same.
     */
    private UriMatcher getUriMatcher() {
        if (uriMatcher == null) {
            String baseUri = getContext().getPackageName() + ".popinfo";
            // Filled before it is published, so another thread never sees it without its URIs.
            UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
            matcher.addURI(baseUri, "messages", 1);
            // The # wildcard matches only digits, so the id segment later pasted into SQL text is
            // numeric.
            matcher.addURI(baseUri, "messages/#", 2);
            uriMatcher = matcher;
        }
        return uriMatcher;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Loses every stored message; onCreate then builds the current schema.
         */
        private void recreateTable(SQLiteDatabase db) {// drop and recreate
            db.execSQL("DROP TABLE IF EXISTS messages");
            onCreate(db);
        }

        /**
         * Each add...Column helper returns true on success; on failure it has already dropped and
         * recreated the table, and the false result stops further migration steps.
         */
        private boolean addCategoryColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE messages ADD COLUMN category TEXT DEFAULT ''");
                return true;
            } catch (Exception e) {
                PLog.e(e);
                recreateTable(db);
                return false;
            }
        }

        private boolean addReadColumn(SQLiteDatabase db) {
            try {
                // Existing rows receive the default 1, so messages stored before this column count
                // as read.
                db.execSQL("ALTER TABLE messages ADD COLUMN read INTEGER DEFAULT 1");
                return true;
            } catch (Exception e) {
                PLog.e(e);
                recreateTable(db);
                return false;
            }
        }

        private boolean addVisibleColumn(SQLiteDatabase db) {
            try {
                // Rows that predate the column take the default 1 and stay visible.
                db.execSQL("ALTER TABLE messages ADD COLUMN visible INTEGER DEFAULT 1");
                return true;
            } catch (Exception e) {
                PLog.e(e);
                recreateTable(db);
                return false;
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The fresh schema already has every column that onUpgrade adds step by step, so a new
            // install never runs those ALTERs.
            db.execSQL("CREATE TABLE messages (" +
                    "_id INTEGER PRIMARY KEY," +
                    "type TEXT," +
                    "test INTEGER," +
                    "shop TEXT," +
                    "icon TEXT," +
                    "title TEXT," +
                    "content_type TEXT," +
                    "content TEXT," +
                    "url TEXT," +
                    "sent INTEGER," +
                    "category TEXT," +
                    "created INTEGER," +
                    "read INTEGER," +
                    "visible INTEGER" +
                    ");");
            // Serves the default sort order in query and the ORDER BY sent DESC subquery in
            // limitMessages.
            db.execSQL("CREATE INDEX messages_sent_index ON messages (sent DESC);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each case adds the columns introduced after that version; e.g. oldVersion 3 adds
            // read, then visible, and returns.
            switch (oldVersion) {
                case 1:
                    PLog.w("Upgrading database from version " + oldVersion + " to " + newVersion);
                    // If any of these three ALTERs throws, the transaction is rolled back and the
                    // error logged, yet the column steps after it still run.
                    db.beginTransaction();
                    try {
                        db.execSQL("ALTER TABLE messages ADD COLUMN type TEXT");
                        db.execSQL("ALTER TABLE messages ADD COLUMN test INTEGER");
                        db.execSQL("ALTER TABLE messages ADD COLUMN content_type TEXT");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        PLog.e(e);
                    } finally {
                        db.endTransaction();
                    }
                    // The nested ifs stop at the first helper returning false; only a full run
                    // reaches return, otherwise break leads to the recreate below.
                    if (addCategoryColumn(db)) if (addReadColumn(db)) if (addVisibleColumn(db)) return;
                    break;
                case 2:
                    if (addCategoryColumn(db)) if (addReadColumn(db)) if (addVisibleColumn(db)) return;
                    break;
                case 3:
                    if (addReadColumn(db)) if (addVisibleColumn(db)) return;
                    break;
                case 4:
                    if (addVisibleColumn(db)) return;
                    break;
                // Any old version outside 1 to 4 is not migrated and loses its data.
                default:
                    PLog.w("Upgrading database from version " + oldVersion + " to " + newVersion + ", " +
                            "which will destroy all old data");
                    recreateTable(db);
                    return;
            }
            // 念のため
            recreateTable(db);
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or upgraded on the first
        // getWritableDatabase or getReadableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (getUriMatcher().match(uri)) {
            // The whole-table URI passes the caller's where unchanged, so a null where deletes
            // every row.
            case 1:
                break;
            case 2:
                final String id = uri.getPathSegments().get(1);
                StringBuilder whereBuilder = new StringBuilder();
                // E.g. messages/7 with where "read=0" becomes "_id=7 AND (read=0)"; the
                // parentheses keep an OR in the caller's clause inside the id restriction.
                whereBuilder.append("_id=").append(id);
                where = whereBuilder.append(TextUtils.isEmpty(where) ? "" : " AND (" + where +
                        ")").toString();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = db.delete("messages", where, whereArgs);
        // Observers of the given URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are accepted only on the whole-table URI; the row id comes from the database.
        if (getUriMatcher().match(uri) != 1)
            throw new IllegalArgumentException("Unknown URI " + uri);
        // Copied so the created stamp is not written into the caller's values object.
        ContentValues newValues = values != null ? new ContentValues(values) : new ContentValues();
        Long now = System.currentTimeMillis();
        if (!newValues.containsKey("created"))
            newValues.put("created", now);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // replace runs INSERT OR REPLACE, so values carrying an existing _id overwrite that row;
        // "shop" is the null-column hack that lets empty values still insert a row.
        long rowId = db.replace("messages", "shop", newValues);
        if (rowId >= 0) {
            // The returned and notified URI is built from MessageContract plus the new row id, not
            // from the incoming uri.
            Uri messageUri = ContentUris.withAppendedId(MessageContract.getMessagesUri(
                    getContext()), rowId);
            getContext().getContentResolver().notifyChange(messageUri, null);
            return messageUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int matchUri = getUriMatcher().match(uri);
        switch (matchUri) {
            case 1:
                qb.setTables("messages");
                break;
            case 2:
                qb.setTables("messages");
                String id = uri.getPathSegments().get(1);
                // The builder ANDs this id restriction with the caller's selection.
                qb.appendWhere("_id=" + id);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (TextUtils.isEmpty(sortOrder))
            sortOrder = "sent DESC";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor learn of the notifyChange calls that the write methods make on this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (getUriMatcher().match(uri)) {
            case 1:
                count = db.update("messages", values, where, whereArgs);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);
                StringBuilder whereBuilder = new StringBuilder();
                whereBuilder.append("_id=").append(id);
                where = whereBuilder.append(TextUtils.isEmpty(where) ? "" : " AND (" + where +
                        ")").toString();
                count = db.update("messages", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * カテゴリ毎に、新しい順で上限件数を超えたメッセージを削除する
     * @param context Context
     */
    public static void limitMessages(Context context) {
        // Placing DISTINCT inside the projection makes the query return one row per category.
        Cursor cursor = context.getContentResolver().query(MessageContract.getMessagesUri(context),
                new String[]{"DISTINCT category"},
                null, null, null);
        if (cursor == null) {
            PLog.e("limitMessages() failed. (Cursor is null)");
            return;
        }
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // sqlEscapeString quotes the value for the SQL text; a NULL category becomes the
                // text 'null', so rows whose category is NULL are not matched.
                String category = DatabaseUtils.sqlEscapeString(String.valueOf(cursor.getString(0)));
                // Deletes rows whose sent is at or below that of the (limit+1)th newest row in the
                // category; e.g. with limit 3, sent 50,40,30,20,10 gives a cutoff of 20 and
                // deletes 20 and 10. With limit or fewer rows the subquery is NULL and nothing is
                // deleted; rows tied with the cutoff all go, so 50,40,20,20 keeps only two.
                String where = String.format("%s=%s AND %s <= " +
                        "(SELECT %s FROM %s " +
                        "WHERE %s=%s " +
                        "ORDER BY %s DESC LIMIT 1 OFFSET %d)",
                        "category", category,
                        "sent", "sent",
                        "messages",
                        "category", category,
                        "sent", MessageLimit.getLimit(context));
                context.getContentResolver().delete(MessageContract.getMessagesUri(context), where, null);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * メッセージの既読フラグを更新
     * @param context Context
     * @param messages_id メッセージID
     * @param flg 既読フラグ
     * @return 常時false
     */
    public static boolean updateReadFlag(Context context, String messages_id, int flg) {
        PLog.d("<MessageProvider> updateReadFlag()");

        // messages_id is bound as an argument rather than pasted into SQL; an id matching no row
        // updates nothing.
        String where = "_id=?";
        String[] whereArgs = {messages_id};
        ContentValues values = new ContentValues();
        values.put("read", flg);
        context.getContentResolver().update(MessageContract.getMessagesUri(context), values, where, whereArgs);
        // The result is false whether or not a row changed, so it cannot signal success.
        return false;
    }

    /**
     * メッセージの表示/非表示を更新
     * @param context Context
     * @param cursor 更新前のCursor
     * @param visibleFlags 更新内容(0:非表示、1:表示)
     * @return 処理した場合true、引数が不正な場合false
     */
    public static boolean updateVisible(Context context, Cursor cursor, int[] visibleFlags) {
        PLog.d("<MessageProvider> updateVisible()");

        //同じサイズの配列でないとダメ
        if (cursor==null || cursor.getCount()==0 || visibleFlags==null || visibleFlags.length!=cursor.getCount()) return false;
        int pos = cursor.getPosition();
        cursor.moveToFirst();
        // The cursor must contain _id and visible columns; flags are matched by row position, e.g.
        // flags {1,0} against stored 1,1 updates only the second row.
        do {
            long visible = cursor.getLong(cursor.getColumnIndex("visible"));
            if (visible!=visibleFlags[cursor.getPosition()]) {
                //visibleに変更がある場合、DBに反映
                String where = "_id=?";
                // Each changed row is updated by its own _id through the whole-table URI, so each
                // change sends its own notification.
                String[] whereArgs = {String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")))};
                ContentValues values = new ContentValues();
                values.put("visible", visibleFlags[cursor.getPosition()]);
                context.getContentResolver().update(MessageContract.getMessagesUri(context), values, where, whereArgs);
            }
        } while (cursor.moveToNext());

        //Cursorのポジションを更新前の位置に戻しておく
        cursor.moveToPosition(pos);
        // True means the arguments were valid, not that any row changed.
        return true;
    }
}
