/*
 * Keeps tracking results on the device in one SQLite table keyed by slip number, through a private
 * open helper kept per application object. save writes one instance as a row, and loadAll reads
 * every row back into instances ordered by search time. The slip number is the key and inserts
 * replace on conflict, so saving a slip twice leaves only the newest row.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;

/**
 * One saved inquiry result (local history, SQLite): the slip, its memo, the status shown and the
 * server's whole answer. A slip saved again replaces its earlier entry.
 */
public class InquiryHistory {
    private static final String TABLE = "inquiry_history";

    public String status;
    public boolean isDelivered;
    public String serviceTypeCode;
    public String productName;
    public String inquiryMemo;
    public String slipNumber;
    public String response;
    /**
     * Stored as an integer and used as the sort key of loadAll, so larger values come first.
     */
    public long searchDate;

    private static final class Db extends SQLiteOpenHelper {
        private static Db instance;
        private final Context context;

        private Db(Context context) {
            // This is version 1 of the file inquiry_history.db; onCreate builds the table the
            // first time the database is opened.
            super(context, "inquiry_history.db", null, 1);
            this.context = context;
        }

        /**
         * Synchronized so two threads can't each build a helper; a new helper replaces the cached
         * one when the application context differs from the one it was made with.
         */
        static synchronized Db get(Context context) {
            // One per application object.
            if (instance == null || instance.context != context.getApplicationContext()) {
                instance = new Db(context.getApplicationContext());
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (slip_number TEXT PRIMARY KEY, status TEXT,"
                    + " is_delivered INTEGER, service_type_code TEXT, product_name TEXT, inquiry_memo TEXT,"
                    + " response TEXT, search_date INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("slip_number", slipNumber);
        values.put("status", status);
        // SQLite has no boolean type, so the flag is stored as 1 or 0, and loadAll reads any
        // nonzero value back as true.
        values.put("is_delivered", isDelivered ? 1 : 0);
        values.put("service_type_code", serviceTypeCode);
        values.put("product_name", productName);
        values.put("inquiry_memo", inquiryMemo);
        values.put("response", response);
        values.put("search_date", searchDate);
        // Takes its context from RequestManager, so no Context needs to be passed in.
        // CONFLICT_REPLACE deletes the row with the same slip_number before inserting, so the new
        // status and memo overwrite the old entry.
        Db.get(RequestManager.getInstance().getContext()).getWritableDatabase()
                .insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The saved entries, newest search first. */
    public static List<InquiryHistory> loadAll(Context context) {
        List<InquiryHistory> list = new ArrayList<>();
        // try-with-resources closes the cursor even when a column lookup throws;
        // getColumnIndexOrThrow throws if the table lacks a named column.
        try (Cursor c = Db.get(context).getReadableDatabase().query(TABLE, null, null, null, null, null,
                "search_date DESC")) {
            while (c.moveToNext()) {
                InquiryHistory h = new InquiryHistory();
                h.slipNumber = c.getString(c.getColumnIndexOrThrow("slip_number"));
                h.status = c.getString(c.getColumnIndexOrThrow("status"));
                h.isDelivered = c.getInt(c.getColumnIndexOrThrow("is_delivered")) != 0;
                h.serviceTypeCode = c.getString(c.getColumnIndexOrThrow("service_type_code"));
                h.productName = c.getString(c.getColumnIndexOrThrow("product_name"));
                h.inquiryMemo = c.getString(c.getColumnIndexOrThrow("inquiry_memo"));
                h.response = c.getString(c.getColumnIndexOrThrow("response"));
                h.searchDate = c.getLong(c.getColumnIndexOrThrow("search_date"));
                list.add(h);
            }
        }
        return list;
    }
}
