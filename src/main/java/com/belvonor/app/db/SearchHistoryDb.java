/*
 * Keeps a search history in one SQLite table of names keyed by an autoincrement _id. Rows are
 * added through insert, read newest first through query, and removed by id, by name or all at
 * once. The delete methods share the db field, and close() closes and clears it so the next delete
 * can open a fresh handle.
 */
package com.belvonor.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryDb extends SQLiteOpenHelper {

    public static final String TBL_NAME = "T_SearchHistory";
    private static final String DB_NAME = "SearchHistoryDb.db";
    private static final String CREATE_TBL = "create table " + TBL_NAME + "(" +
            "_id integer primary key autoincrement," +
            "name text" +
            ")";
    private SQLiteDatabase db;

    public SearchHistoryDb(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The create-time handle is not kept; del and delString open their own handle.
        db.execSQL(CREATE_TBL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query() {
        SQLiteDatabase db = getWritableDatabase();
        // Sorting by _id descending returns the newest first, e.g. ids 1, 2, 3 come back as 3, 2,
        // 1; the handle stays open so the cursor can be read.
        Cursor cursor = db.query(TBL_NAME, null, null, null, null, null, "_id desc");
        return cursor;
    }

    public void insert(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBL_NAME, null, values);
        // Only this local handle is closed; the shared db field is untouched.
        db.close();
    }

    public void del(int key) {
        // Runs only while db is null; close() resets db, so later calls here or in delString run.
        if (db == null) {
            db = getWritableDatabase();
            db.delete(TBL_NAME, "_id=?", new String[]{String.valueOf(key)});
            close();
        }
    }

    public void delString(String key) {
        if (db == null) {
            db = getWritableDatabase();
            // Every row whose name equals key is removed, so duplicate names all go.
            db.delete(TBL_NAME, "name=?", new String[]{String.valueOf(key)});
            close();
        }
    }

    @Override
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public void delTab() {
        try {
            db = getWritableDatabase();
            // A null where clause deletes all rows; failures are printed and swallowed.
            db.delete(TBL_NAME, null, null);
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
