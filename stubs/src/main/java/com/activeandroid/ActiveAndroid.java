/*
 * Opens one database under a fixed name, and its helper creates no tables, unlike ActiveAndroid,
 * which reads the name from the manifest and creates every table up front.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for ActiveAndroid (not served by Maven Central): one SQLite database per application,
 * opened by {@link #initialize(Context)}. Tables are made from the model classes on first use.
 */
public final class ActiveAndroid {

    private static final String DB_NAME = "Application.db";

    private static SQLiteOpenHelper helper;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        Model.createdTables.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize not called");
        }
        return helper.getWritableDatabase();
    }
}
