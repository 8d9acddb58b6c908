/*
 * A plain data holder for one shopping cart row: whether it is selected, how many units to buy,
 * its sku type, the agency id, number and name, and the spu and sku ids with their object strings.
 * The column constants give the column names that ShoppingCartController uses to write these
 * fields to the shopping_cart table and to read them back. The getters and setters only read and
 * assign fields.
 */
package com.belvonor.controller.cart;

/**
 * 购物车项目单品Model
 *
 */
public class ModelShoppingCart {

    /**
     * ShoppingCartController stores this flag as 1 or 0, and it treats rows holding 1 as the
     * selected ones.
     */
    private boolean isSelected = false;
    /**
     * Defaults to one unit. getTotalCount adds this value across all rows, so it counts units, not
     * rows.
     */
    private int buyCount = 1;
    /**
     * The default of 1 equals PRODUCT_TYPE_YITIAN. The controller's removeBoughtProducts(int) and
     * getSelectedProducts(int) filter on this value.
     */
    private int skuType = 1;
    /**
     * These empty-string defaults hold only for objects built in code. Rows loaded by the
     * controller overwrite every field with what the cursor returns.
     */
    private String agencyId = "";
    private String agencyNumber = "";
    private String agencyName = "";
    private String spuId = "";
    private String spuObject = "";
    private String skuId = "";
    private String skuObject = "";

    /**
     * Each constant must equal a column name in shopping_cart. The controller uses them as
     * ContentValues keys, in where clauses and in getColumnIndex, so renaming one here renames it
     * in every query.
     */
    public static final String columnIsSelected = "isSelected";
    public static final String columnBuyCount = "buyCount";
    public static final String columnSkuType = "skuType";
    public static final String columnAgencyId = "agencyId";
    public static final String columnAgencyNumber = "agencyNumber";
    public static final String columnAgencyName = "agencyName";
    public static final String columnSpuId = "spuId";
    public static final String columnSpuObject = "spuObject";
    public static final String columnSkuId = "skuId";
    public static final String columnSkuObject = "skuObject";

    /**
     * These are the known values for skuType. Nothing in this class checks that skuType holds one
     * of them.
     */
    public static final int PRODUCT_TYPE_YITIAN = 1;
    public static final int PRODUCT_TYPE_CLOUD = 2;

    public ModelShoppingCart() {
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getAgencyNumber() {
        return agencyNumber;
    }

    public void setAgencyNumber(String agencyNumber) {
        this.agencyNumber = agencyNumber;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuObject() {
        return skuObject;
    }

    /**
     * The older cart screens name the sku "product": same column as getSkuId().
     */
    public String getProductId() {
        return skuId;
    }

    /**
     * Same column as getSkuObject(), under the older cart screens' name.
     */
    public String getProductObject() {
        return skuObject;
    }

    public void setSkuObject(String skuObject) {
        this.skuObject = skuObject;
    }

    public int getSkuType() {
        return skuType;
    }

    public void setSkuType(int skuType) {
        this.skuType = skuType;
    }

    public String getSpuId() {
        return spuId;
    }

    public void setSpuId(String spuId) {
        this.spuId = spuId;
    }

    public String getSpuObject() {
        return spuObject;
    }

    public void setSpuObject(String spuObject) {
        this.spuObject = spuObject;
    }

}
