/*
 * Keeps the shopping cart in the SQLite table shopping_cart through a single shared instance.
 * Every method opens the database from CartDatabaseHelper and stores the handle in the db field.
 * hasProduct and the insert and delete methods end with close(); the list and count methods close
 * only their own cursor. saveChangedShoppingCart rewrites the whole cart by deleting every row and
 * then inserting the given list one item at a time. The read methods rebuild ModelShoppingCart
 * objects by looking up each column by its name.
 */
package com.belvonor.controller.cart;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvonor.cart.db.CartDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车Controller
 */
public class ShoppingCartController {

    /**
     * Both fields are overwritten by each call that sets them, so close() releases whatever the
     * latest call stored. Only hasProduct assigns the cursor field.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static ShoppingCartController instance;

    /**
     * 获取单例
     *
     * @return ShoppingCartController
     */
    public static ShoppingCartController getInstance() {
        if (instance == null) {
            instance = new ShoppingCartController();
        }
        return instance;
    }

    /**
     * Closes the database handle and then the cursor field, skipping whichever is null. hasProduct
     * and the insert and delete methods call it as their last step.
     */
    private void close() {
        if (db != null) {
            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 检查是否包含指定类型指定商品
     *
     * @param skuType 类型
     * @param skuId   商品sku id
     * @return 是否存在
     */
    public boolean hasProduct(int skuType, String skuId) {
        // selectionArgs must be strings, so skuType is converted with String.valueOf; for example,
        // 2 becomes "2". A row matches only when both skuType and skuId are equal.
        db = CartDatabaseHelper.getInstance().getReadableDatabase();
        cursor = db.query("shopping_cart", null, ModelShoppingCart.columnSkuType + "=? and " + ModelShoppingCart.columnSkuId + "=?", new String[]{String.valueOf(skuType), skuId}, null, null, null);
        // moveToFirst is true when at least one row matched. It must be read before close() closes
        // the cursor.
        boolean hasProduct = cursor.moveToFirst();
        close();
        return hasProduct;
    }

    /**
     * 添加商品到购物车
     *
     * @param isSelected    是否选中
     * @param buyCount      数量
     * @param skuType       skuType
     * @param agencyId      经销商ID
     * @param agencyNumber  经销商Number
     * @param agencyName    经销商名称
     * @param spuId         spuId
     * @param spuObject     spuObject
     * @param skuId         skuId
     * @param skuObject     skuObject
     */
    public void addProduct(boolean isSelected, int buyCount, int skuType, String agencyId, String agencyNumber, String agencyName,
                           String spuId, String spuObject, String skuId, String skuObject) {
        db = CartDatabaseHelper.getInstance().getReadableDatabase();
        ContentValues values = new ContentValues();
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The read methods turn
        // 1 back into true.
        values.put(ModelShoppingCart.columnIsSelected, isSelected ? 1 : 0);
        values.put(ModelShoppingCart.columnBuyCount, buyCount);
        values.put(ModelShoppingCart.columnSkuType, skuType);
        values.put(ModelShoppingCart.columnAgencyId, agencyId);
        values.put(ModelShoppingCart.columnAgencyNumber, agencyNumber);
        values.put(ModelShoppingCart.columnAgencyName, agencyName);
        values.put(ModelShoppingCart.columnSpuId, spuId);
        values.put(ModelShoppingCart.columnSpuObject, spuObject);
        values.put(ModelShoppingCart.columnSkuId, skuId);
        values.put(ModelShoppingCart.columnSkuObject, skuObject);
        // The row is inserted without looking for an existing row with the same skuType and skuId;
        // hasProduct is the way to check for one first.
        db.insert("shopping_cart", null, values);
        close();
    }

    /**
     * 保存改变后的购物车
     *
     * @param shoppingCarts 购物车列表
     */
    public void saveChangedShoppingCart(List<ModelShoppingCart> shoppingCarts) {
        // Everything is deleted first, so the table ends up holding exactly the list's items in
        // list order; an empty list leaves the cart empty. Each addProduct call opens and closes
        // the database on its own.
        removeAllProduct();
        for (int i = 0; i < shoppingCarts.size(); i++) {
            // The arguments follow addProduct's parameter order: isSelected, buyCount, skuType,
            // the three agency fields, spuId, spuObject, skuId, skuObject.
            addProduct(shoppingCarts.get(i).isSelected(), shoppingCarts.get(i).getBuyCount(), shoppingCarts.get(i).getSkuType(), shoppingCarts.get(i).getAgencyId(), shoppingCarts.get(i).getAgencyNumber(), shoppingCarts.get(i).getAgencyName(), shoppingCarts.get(i).getSpuId(),
                    shoppingCarts.get(i).getSpuObject(), shoppingCarts.get(i).getSkuId(), shoppingCarts.get(i).getSkuObject());
        }
    }

    /**
     * 删除购物车所有商品
     */
    public void removeAllProduct() {
        db = CartDatabaseHelper.getInstance().getReadableDatabase();
        // A null whereClause deletes every row.
        db.delete("shopping_cart", null, null);
        close();
    }

    /**
     * 删除购物车已购商品
     */
    public void removeBoughtProducts() {
        db = CartDatabaseHelper.getInstance().getReadableDatabase();
        // Removes every row whose stored flag is 1, whatever its skuType; unselected rows stay.
        db.delete("shopping_cart", ModelShoppingCart.columnIsSelected + "=?", new String[]{"1"});
        close();
    }

    /**
     * 删除购物车指定类型已购商品
     *
     * @param skuType skuType
     */
    public void removeBoughtProducts(int skuType) {
        db = CartDatabaseHelper.getInstance().getReadableDatabase();
        // Both conditions must hold. With skuType 2, selected rows of type 2 are deleted, while
        // selected rows of type 1 and all unselected rows are kept.
        db.delete("shopping_cart", ModelShoppingCart.columnIsSelected + "=? and " + ModelShoppingCart.columnSkuType + "=?", new String[]{"1", String.valueOf(skuType)});
        close();
    }

    /**
     * 从数据库加载全部购物商品
     *
     * @return List<ModelShoppingCart>
     */
    public List<ModelShoppingCart> getAllProducts() {
        db = CartDatabaseHelper.getInstance().getReadableDatabase();
        List<ModelShoppingCart> shoppingCarts = new ArrayList<>();
        // This local cursor hides the field of the same name. It is closed directly below rather
        // than through close().
        Cursor cursor = db.query("shopping_cart", null, null, null, null, null, null);
        // On an empty table moveToFirst is false and an empty list is returned, never null.
        if (cursor.moveToFirst()) {
            do {
                ModelShoppingCart shoppingCart = new ModelShoppingCart();
                // A stored 1 maps to true, and any other integer maps to false. Columns are found
                // by name, so their order in the table does not matter.
                shoppingCart.setSelected(cursor.getInt(cursor.getColumnIndex(ModelShoppingCart.columnIsSelected)) == 1);
                shoppingCart.setBuyCount(cursor.getInt(cursor.getColumnIndex(ModelShoppingCart.columnBuyCount)));
                shoppingCart.setSkuType(cursor.getInt(cursor.getColumnIndex(ModelShoppingCart.columnSkuType)));
                shoppingCart.setAgencyId(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnAgencyId)));
                shoppingCart.setAgencyNumber(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnAgencyNumber)));
                shoppingCart.setAgencyName(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnAgencyName)));
                shoppingCart.setSpuId(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSpuId)));
                shoppingCart.setSpuObject(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSpuObject)));
                shoppingCart.setSkuId(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSkuId)));
                shoppingCart.setSkuObject(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSkuObject)));
                shoppingCarts.add(shoppingCart);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return shoppingCarts;
    }

    /**
     * 从数据库加载选中的购物车商品
     *
     * @return List<ModelShoppingCart>
     */
    public List<ModelShoppingCart> getSelectedProducts() {
        db = CartDatabaseHelper.getInstance().getReadableDatabase();
        List<ModelShoppingCart> shoppingCarts = new ArrayList<>();
        // Only rows holding 1 are returned, so every object built here has isSelected true.
        Cursor cursor = db.query("shopping_cart", null, ModelShoppingCart.columnIsSelected + "=?", new String[]{"1"}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                ModelShoppingCart shoppingCart = new ModelShoppingCart();
                shoppingCart.setSelected(cursor.getInt(cursor.getColumnIndex(ModelShoppingCart.columnIsSelected)) == 1);
                shoppingCart.setBuyCount(cursor.getInt(cursor.getColumnIndex(ModelShoppingCart.columnBuyCount)));
                shoppingCart.setSkuType(cursor.getInt(cursor.getColumnIndex(ModelShoppingCart.columnSkuType)));
                shoppingCart.setAgencyId(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnAgencyId)));
                shoppingCart.setAgencyNumber(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnAgencyNumber)));
                shoppingCart.setAgencyName(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnAgencyName)));
                shoppingCart.setSpuId(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSpuId)));
                shoppingCart.setSpuObject(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSpuObject)));
                shoppingCart.setSkuId(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSkuId)));
                shoppingCart.setSkuObject(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSkuObject)));
                shoppingCarts.add(shoppingCart);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return shoppingCarts;
    }

    /**
     * 从数据库加载指定类型选中的购物车商品
     *
     * @param skuType skuType
     * @return List<ModelShoppingCart>
     */
    public List<ModelShoppingCart> getSelectedProducts(int skuType) {
        db = CartDatabaseHelper.getInstance().getReadableDatabase();
        List<ModelShoppingCart> shoppingCarts = new ArrayList<>();
        // Combines the selected filter with a type filter. With skuType 1, only selected rows of
        // type 1 come back.
        Cursor cursor = db.query("shopping_cart", null, ModelShoppingCart.columnIsSelected + "=? and " + ModelShoppingCart.columnSkuType + "=?", new String[]{"1", String.valueOf(skuType)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                ModelShoppingCart shoppingCart = new ModelShoppingCart();
                shoppingCart.setSelected(cursor.getInt(cursor.getColumnIndex(ModelShoppingCart.columnIsSelected)) == 1);
                shoppingCart.setBuyCount(cursor.getInt(cursor.getColumnIndex(ModelShoppingCart.columnBuyCount)));
                shoppingCart.setSkuType(cursor.getInt(cursor.getColumnIndex(ModelShoppingCart.columnSkuType)));
                shoppingCart.setAgencyId(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnAgencyId)));
                shoppingCart.setAgencyNumber(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnAgencyNumber)));
                shoppingCart.setAgencyName(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnAgencyName)));
                shoppingCart.setSpuId(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSpuId)));
                shoppingCart.setSpuObject(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSpuObject)));
                shoppingCart.setSkuId(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSkuId)));
                shoppingCart.setSkuObject(cursor.getString(cursor.getColumnIndex(ModelShoppingCart.columnSkuObject)));
                shoppingCarts.add(shoppingCart);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return shoppingCarts;
    }

    /**
     * 获取购物车中全部商品的数量
     *
     * @return totalCount
     */
    public int getTotalCount() {
        int totalCount = 0;
        db = CartDatabaseHelper.getInstance().getReadableDatabase();
        // Only the buyCount column is fetched. Rows with counts 2 and 3 give a total of 5, and an
        // empty table gives 0.
        Cursor cursor = db.query("shopping_cart", new String[]{ModelShoppingCart.columnBuyCount}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                totalCount = totalCount + cursor.getInt(cursor.getColumnIndex(ModelShoppingCart.columnBuyCount));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return totalCount;
    }

}
