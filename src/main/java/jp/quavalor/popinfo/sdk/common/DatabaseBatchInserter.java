package jp.quavalor.popinfo.sdk.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * データベース書き込みのトランザクション制御のためのクラスです。
 */
public final class DatabaseBatchInserter {

    /**
     * 指定された{@link ContentValues}をすべて挿入します。
     *
     * @param db
     *            挿入先のデータベース
     * @param table
     *            挿入先のデータベーステーブル
     * @param values
     *            {@link ContentValues}
     */
    public static void insertAll(SQLiteDatabase db, String table, List<ContentValues> values) {
        // A transaction is opened only for two or more rows when none is active. Inside a caller's
        // transaction the rows join it and are committed or rolled back with the caller's work.
        if (!db.inTransaction() && values.size() > 1) {
            db.beginTransaction();
            try {
                for (ContentValues v : values) {
                    db.insertOrThrow(table, null, v);
                }
                db.setTransactionSuccessful();
                return;
            } finally {
                // If any insertOrThrow throws, setTransactionSuccessful is skipped and
                // endTransaction rolls back every row of the batch before the exception
                // propagates.
                db.endTransaction();
            }
        }
        // Already in a transaction, or at most one value.
        for (ContentValues v : values) {
            // A single row needs no batch transaction. An empty list inserts nothing.
            db.insertOrThrow(table, null, v);
        }
    }
}
