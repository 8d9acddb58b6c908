/*
 * Keeps shopping cart rows in the SQLite table managed by CartDatabaseHelper and turns them into
 * CartItem values. Each method gets the database from the helper singleton and runs one query,
 * insert or delete. Rows are keyed on sku type, sku id or the selected flag. hasItem, findItem and
 * the write methods keep their handles in the shared fields and release them through
 * closeResources. The list and count reads use a local cursor and close only that cursor.
 * CartDatabaseHelper.setContext has to be called before the first use.
 */
package com.belvonor.cart.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CartDao {

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static CartDao instance;
    /**
     * Hold the handles from the latest call so closeResources can release them; each call
     * overwrites them.
     */
    private SQLiteDatabase database;
    private Cursor cursor;

    public static CartDao getInstance() {
        if (instance == null) {
            instance = new CartDao();
        }
        return instance;
    }

    /**
     * Closes the database, then the cursor if one is set. The write methods never assign cursor,
     * so the null check covers a DAO that has only written.
     */
    private void closeResources() {
        if (database != null) {
            database.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public boolean hasItem(int skuType, String skuId) {
        database = CartDatabaseHelper.getInstance().getReadableDatabase();
        // Matches rows on both sku type and sku id; the type is passed as text to fill the
        // placeholder.
        cursor = database.query(CartDatabaseHelper.TABLE_NAME,
                null,
                CartItem.COLUMN_SKU_TYPE + "=? and " + CartItem.COLUMN_SKU_ID + "=?",
                new String[]{String.valueOf(skuType), skuId},
                null,
                null,
                null);
        // moveToFirst is true when at least one row matches. The result is read before
        // closeResources because the cursor can't be used after it is closed.
        boolean result = cursor.moveToFirst();
        closeResources();
        return result;
    }

    /**
     * Returns the first matching row as a CartItem, or null when none matches. If several rows
     * match, only the first is read.
     */
    public CartItem findItem(int skuType, String skuId) {
        CartItem cartItem = null;
        database = CartDatabaseHelper.getInstance().getReadableDatabase();
        cursor = database.query(
                CartDatabaseHelper.TABLE_NAME,
                null,
                CartItem.COLUMN_SKU_TYPE + "=? and " + CartItem.COLUMN_SKU_ID + "=?",
                new String[]{String.valueOf(skuType), skuId},
                null,
                null,
                null
        );
        if (cursor.moveToFirst()) {
            cartItem = new CartItem();
            // The selected flag is stored as an integer; only 1 reads as true, and any other value
            // reads as false.
            cartItem.setSelected(cursor.getInt(cursor.getColumnIndex(CartItem.COLUMN_IS_SELECTED)) == 1);
            cartItem.setBuyCount(cursor.getInt(cursor.getColumnIndex(CartItem.COLUMN_BUY_COUNT)));
            cartItem.setSkuType(cursor.getInt(cursor.getColumnIndex(CartItem.COLUMN_SKU_TYPE)));
            cartItem.setAgencyId(cursor.getString(cursor.getColumnIndex(CartItem.COLUMN_AGENCY_ID)));
            cartItem.setAgencyNumber(cursor.getString(cursor.getColumnIndex(CartItem.COLUMN_AGENCY_NUMBER)));
            cartItem.setAgencyName(cursor.getString(cursor.getColumnIndex(CartItem.COLUMN_AGENCY_NAME)));
            cartItem.setSpuId(cursor.getString(cursor.getColumnIndex(CartItem.COLUMN_SPU_ID)));
            cartItem.setSpuObject(cursor.getString(cursor.getColumnIndex(CartItem.COLUMN_SPU_OBJECT)));
            cartItem.setSkuId(cursor.getString(cursor.getColumnIndex(CartItem.COLUMN_SKU_ID)));
            cartItem.setSkuObject(cursor.getString(cursor.getColumnIndex(CartItem.COLUMN_SKU_OBJECT)));
        }
        closeResources();
        return cartItem;
    }

    /**
     * Adds a new row without looking for an existing one with the same type and id, so two calls
     * make two rows. The id column is left for SQLite to assign.
     */
    public void insertItem(boolean isSelected, int buyCount, int skuType, String agencyId, String agencyNumber
            , String agencyName, String spuId, String spuObject, String skuId, String skuObject) {
        database = CartDatabaseHelper.getInstance().getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        // Stored as 1 or 0, which is the form deleteSelected and the selected queries match on.
        contentValues.put(CartItem.COLUMN_IS_SELECTED, isSelected ? 1 : 0);
        contentValues.put(CartItem.COLUMN_BUY_COUNT, buyCount);
        contentValues.put(CartItem.COLUMN_SKU_TYPE, skuType);
        contentValues.put(CartItem.COLUMN_AGENCY_ID, agencyId);
        contentValues.put(CartItem.COLUMN_AGENCY_NUMBER, agencyNumber);
        contentValues.put(CartItem.COLUMN_AGENCY_NAME, agencyName);
        contentValues.put(CartItem.COLUMN_SPU_ID, spuId);
        contentValues.put(CartItem.COLUMN_SPU_OBJECT, spuObject);
        contentValues.put(CartItem.COLUMN_SKU_ID, skuId);
        contentValues.put(CartItem.COLUMN_SKU_OBJECT, skuObject);
        database.insert(CartDatabaseHelper.TABLE_NAME, null, contentValues);
        closeResources();
    }

    /**
     * Empties the table, then inserts each list item in order through insertItem; each insert
     * opens and closes its own handles. An empty list leaves the cart empty.
     */
    public void replaceAll(List<CartItem> list) {
        clearAll();
        for (int i = 0; i < list.size(); i++) {
            insertItem(
                    list.get(i).isSelected(),
                    list.get(i).getBuyCount(),
                    list.get(i).getSkuType(),
                    list.get(i).getAgencyId(),
                    list.get(i).getAgencyNumber(),
                    list.get(i).getAgencyName(),
                    list.get(i).getSpuId(),
                    list.get(i).getSpuObject(),
                    list.get(i).getSkuId(),
                    list.get(i).getSkuObject()
            );
        }
    }

    public void clearAll() {
        database = CartDatabaseHelper.getInstance().getReadableDatabase();
        // A null where clause removes every row.
        database.delete(CartDatabaseHelper.TABLE_NAME, null, null);
        closeResources();
    }

    /**
     * Removes every row that matches both type and id, including duplicates left by insertItem.
     */
    public void deleteItem(int skuType, String skuId) {
        database = CartDatabaseHelper.getInstance().getReadableDatabase();
        database.delete(CartDatabaseHelper.TABLE_NAME,
                CartItem.COLUMN_SKU_TYPE + "=? and " + CartItem.COLUMN_SKU_ID + "=?",
                new String[]{String.valueOf(skuType), skuId});
        closeResources();
    }

    /**
     * Removes the rows whose isSelected column holds 1.
     */
    public void deleteSelected() {
        database = CartDatabaseHelper.getInstance().getReadableDatabase();
        database.delete(CartDatabaseHelper.TABLE_NAME,
                CartItem.COLUMN_IS_SELECTED + "=?",
                new String[]{"1"});
        closeResources();
    }

    /**
     * Runs one delete per id and matches on sku id only, so rows of any sku type with that id are
     * removed. An empty list deletes nothing.
     */
    public void deleteBySkuIds(List<String> skuIds) {
        database = CartDatabaseHelper.getInstance().getReadableDatabase();
        for (int i = 0; i < skuIds.size(); i++) {
            database.delete(CartDatabaseHelper.TABLE_NAME,
                    CartItem.COLUMN_SKU_ID + "=?",
                    new String[]{skuIds.get(i)});
        }
        closeResources();
    }

    /**
     * Returns every row mapped field by field like findItem. No order clause is given, and an
     * empty table gives an empty list.
     */
    public List<CartItem> getAll() {
        database = CartDatabaseHelper.getInstance().getReadableDatabase();
        List<CartItem> list = new ArrayList<>();
        Cursor c = database.query(
                CartDatabaseHelper.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null
        );
        if (c.moveToFirst()) {
            do {
                CartItem item = new CartItem();
                item.setSelected(c.getInt(c.getColumnIndex(CartItem.COLUMN_IS_SELECTED)) == 1);
                item.setBuyCount(c.getInt(c.getColumnIndex(CartItem.COLUMN_BUY_COUNT)));
                item.setSkuType(c.getInt(c.getColumnIndex(CartItem.COLUMN_SKU_TYPE)));
                item.setAgencyId(c.getString(c.getColumnIndex(CartItem.COLUMN_AGENCY_ID)));
                item.setAgencyNumber(c.getString(c.getColumnIndex(CartItem.COLUMN_AGENCY_NUMBER)));
                item.setAgencyName(c.getString(c.getColumnIndex(CartItem.COLUMN_AGENCY_NAME)));
                item.setSpuId(c.getString(c.getColumnIndex(CartItem.COLUMN_SPU_ID)));
                item.setSpuObject(c.getString(c.getColumnIndex(CartItem.COLUMN_SPU_OBJECT)));
                item.setSkuId(c.getString(c.getColumnIndex(CartItem.COLUMN_SKU_ID)));
                item.setSkuObject(c.getString(c.getColumnIndex(CartItem.COLUMN_SKU_OBJECT)));
                list.add(item);
            } while (c.moveToNext());
        }
        // Only the local cursor is closed here; closeResources is not called.
        c.close();
        return list;
    }

    /**
     * Same mapping as getAll, restricted to rows whose isSelected is 1.
     */
    public List<CartItem> getSelected() {
        database = CartDatabaseHelper.getInstance().getReadableDatabase();
        List<CartItem> list = new ArrayList<>();
        Cursor c = database.query(
                CartDatabaseHelper.TABLE_NAME,
                null,
                CartItem.COLUMN_IS_SELECTED + "=?",
                new String[]{"1"},
                null,
                null,
                null
        );
        if (c.moveToFirst()) {
            do {
                CartItem item = new CartItem();
                item.setSelected(c.getInt(c.getColumnIndex(CartItem.COLUMN_IS_SELECTED)) == 1);
                item.setBuyCount(c.getInt(c.getColumnIndex(CartItem.COLUMN_BUY_COUNT)));
                item.setSkuType(c.getInt(c.getColumnIndex(CartItem.COLUMN_SKU_TYPE)));
                item.setAgencyId(c.getString(c.getColumnIndex(CartItem.COLUMN_AGENCY_ID)));
                item.setAgencyNumber(c.getString(c.getColumnIndex(CartItem.COLUMN_AGENCY_NUMBER)));
                item.setAgencyName(c.getString(c.getColumnIndex(CartItem.COLUMN_AGENCY_NAME)));
                item.setSpuId(c.getString(c.getColumnIndex(CartItem.COLUMN_SPU_ID)));
                item.setSpuObject(c.getString(c.getColumnIndex(CartItem.COLUMN_SPU_OBJECT)));
                item.setSkuId(c.getString(c.getColumnIndex(CartItem.COLUMN_SKU_ID)));
                item.setSkuObject(c.getString(c.getColumnIndex(CartItem.COLUMN_SKU_OBJECT)));
                list.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Selected rows of one type only; for example, skuType 2 (TYPE_AGENCY) returns just the
     * selected agency rows.
     */
    public List<CartItem> getSelectedBySkuType(int skuType) {
        database = CartDatabaseHelper.getInstance().getReadableDatabase();
        List<CartItem> list = new ArrayList<>();
        Cursor c = database.query(
                CartDatabaseHelper.TABLE_NAME,
                null,
                CartItem.COLUMN_IS_SELECTED + "=? and " + CartItem.COLUMN_SKU_TYPE + "=?",
                new String[]{"1", String.valueOf(skuType)},
                null,
                null,
                null
        );
        if (c.moveToFirst()) {
            do {
                CartItem item = new CartItem();
                item.setSelected(c.getInt(c.getColumnIndex(CartItem.COLUMN_IS_SELECTED)) == 1);
                item.setBuyCount(c.getInt(c.getColumnIndex(CartItem.COLUMN_BUY_COUNT)));
                item.setSkuType(c.getInt(c.getColumnIndex(CartItem.COLUMN_SKU_TYPE)));
                item.setAgencyId(c.getString(c.getColumnIndex(CartItem.COLUMN_AGENCY_ID)));
                item.setAgencyNumber(c.getString(c.getColumnIndex(CartItem.COLUMN_AGENCY_NUMBER)));
                item.setAgencyName(c.getString(c.getColumnIndex(CartItem.COLUMN_AGENCY_NAME)));
                item.setSpuId(c.getString(c.getColumnIndex(CartItem.COLUMN_SPU_ID)));
                item.setSpuObject(c.getString(c.getColumnIndex(CartItem.COLUMN_SPU_OBJECT)));
                item.setSkuId(c.getString(c.getColumnIndex(CartItem.COLUMN_SKU_ID)));
                item.setSkuObject(c.getString(c.getColumnIndex(CartItem.COLUMN_SKU_OBJECT)));
                list.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Sums buyCount over all rows, fetching only that column. For example, rows holding 2 and 3
     * give 5, and an empty table gives 0.
     */
    public int getTotalBuyCount() {
        int count = 0;
        database = CartDatabaseHelper.getInstance().getReadableDatabase();
        Cursor c = database.query(
                CartDatabaseHelper.TABLE_NAME,
                new String[]{CartItem.COLUMN_BUY_COUNT},
                null,
                null,
                null,
                null,
                null
        );
        if (c.moveToFirst()) {
            do {
                count += c.getInt(c.getColumnIndex(CartItem.COLUMN_BUY_COUNT));
            } while (c.moveToNext());
        }
        c.close();
        return count;
    }


}
