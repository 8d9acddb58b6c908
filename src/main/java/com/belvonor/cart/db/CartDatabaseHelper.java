/*
 * Opens shopping_cart.db through SQLiteOpenHelper and creates its single table, whose column names
 * match CartItem's COLUMN constants. CartDao reaches it only through the lazily created shared
 * instance.
 */
package com.belvonor.cart.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CartDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "shopping_cart.db";
    public static final String TABLE_NAME = "shopping_cart";
    private static final int DATABASE_VERSION = 301;
    private static Context context;
    private static CartDatabaseHelper instance;

    /**
     * Must be called before the first getInstance, because the constructor passes this static
     * context to the super constructor.
     */
    public static void setContext(Context context) {
        CartDatabaseHelper.context = context;
    }

    public CartDatabaseHelper() {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static CartDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new CartDatabaseHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an integer primary key that SQLite assigns on insert; CartDao never reads or
        // writes it.
        db.execSQL("create table if not exists " + TABLE_NAME +
                "(" +
                "id integer primary key," +
                "isSelected integer," +
                "buyCount integer," +
                "skuType integer," +
                "agencyId varchar," +
                "agencyNumber varchar," +
                "agencyName varchar," +
                "spuId varchar," +
                "spuObject varchar," +
                "skuId varchar," +
                "skuObject varchar" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When the version number changes, the table is dropped and rebuilt, so all stored cart
        // rows are lost.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }

}
