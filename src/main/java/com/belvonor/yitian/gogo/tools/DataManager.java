/*
 * Keeps the older screens' cart in an SQLite file through a private SQLiteOpenHelper, each call
 * taking the database from the helper and working on the one table. Checks, updates and deletes
 * all match on product_id, while saveDatas inserts without looking for an existing row;
 * carHasProduct is the check for that. Values go in as given and come back as text whatever the
 * column type, and the writes that touch several rows run in one transaction each.
 */
package com.belvonor.yitian.gogo.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local shopping cart of the older screens: one row per product in the table
 * "product_in_car". product_selected is "0" for a product chosen for the order and "1" otherwise.
 */
public class DataManager {

    /**
     * saveDatas takes its table as an argument; this is the only table the helper creates.
     */
    public static final String TABLE_CAR = "product_in_car";

    private static final String DATABASE_NAME = "gogo.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The order matters: loadProductsInCar reads cursor column i as CAR_COLUMNS[i], and
     * updateCarTable copies only these keys.
     */
    private static final String[] CAR_COLUMNS = {"product_id", "product_count", "product_name",
            "product_selected", "product_price", "product_img", "product_attrid", "product_attr"};

    /**
     * IF NOT EXISTS lets the same statement run from DatabaseHelper.onCreate on a new file and
     * from creatCarTable on a database that already has the table.
     */
    private static final String CREATE_CAR_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CAR + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "product_id TEXT, "
            + "product_count INTEGER, "
            + "product_name TEXT, "
            + "product_selected TEXT, "
            + "product_price TEXT, "
            + "product_img TEXT, "
            + "product_attrid TEXT, "
            + "product_attr TEXT)";

    private final DatabaseHelper helper;

    public DataManager(Context context) {
        // The application context keeps the helper from holding on to an activity.
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    /**
     * Creates the cart table if it is not there yet (opening the database creates it as well).
     */
    public void creatCarTable() {
        helper.getWritableDatabase().execSQL(CREATE_CAR_TABLE);
    }

    /**
     * Inserts every row into the table, all or none.
     */
    public void saveDatas(List<ContentValues> datas, String table) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All rows in one transaction: insertOrThrow throws on the first failing row,
        // setTransactionSuccessful is skipped, and endTransaction in finally rolls back the rows
        // already inserted before the exception reaches the caller.
        db.beginTransaction();
        try {
            for (ContentValues values : datas) {
                db.insertOrThrow(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean carHasProduct(String productId) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE_CAR, new String[]{"product_id"},
                "product_id = ?", new String[]{productId}, null, null, null);
        try {
            // moveToFirst is false on an empty result; several rows with the same product_id still
            // answer true.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Every product in the cart in the order it was added, each value as text.
     */
    public List<ContentValues> loadProductsInCar() {
        List<ContentValues> products = new ArrayList<ContentValues>();
        // Sorted by the autoincrement _id, which gives insertion order.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_CAR, CAR_COLUMNS, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                ContentValues product = new ContentValues();
                for (int i = 0; i < CAR_COLUMNS.length; i++) {
                    // getString turns the INTEGER product_count into text as well, so readers
                    // parse it; a NULL column stays null in the map.
                    product.put(CAR_COLUMNS[i], cursor.getString(i));
                }
                products.add(product);
            }
        } finally {
            cursor.close();
        }
        return products;
    }

    /**
     * Writes back count, selection and the other fields of each given product, found by its
     * product_id.
     */
    public void updateCarTable(List<ContentValues> products) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues product : products) {
                // Only keys from CAR_COLUMNS are copied, each as a string, so extra keys such as
                // _id are ignored and columns missing from the map keep their stored values.
                ContentValues values = new ContentValues();
                for (String column : CAR_COLUMNS) {
                    if (product.containsKey(column)) {
                        values.put(column, product.getAsString(column));
                    }
                }
                // Every row with this product_id gets the values; an id that is not in the table
                // updates nothing and raises no error.
                db.update(TABLE_CAR, values, "product_id = ?", new String[]{product.getAsString("product_id")});
            }
            // Commits the whole list at once; an exception part-way leaves all rows as they were.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteProduct(String productId) {
        // Removes every row with the id; an unknown id deletes nothing.
        helper.getWritableDatabase().delete(TABLE_CAR, "product_id = ?", new String[]{productId});
    }

    /**
     * Opens or creates the database file; onCreate runs only when the file is first created and
     * makes the cart table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_CAR_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
