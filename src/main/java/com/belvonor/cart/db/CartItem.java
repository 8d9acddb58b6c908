/*
 * Plain value object for one cart row, plus the type codes and column name constants that CartDao
 * uses in its queries and mappings.
 */
package com.belvonor.cart.db;

public class CartItem {

    /**
     * Values for skuType; CartDao stores them as integers and filters on them in
     * getSelectedBySkuType.
     */
    public static final int TYPE_GENERAL = 1;
    public static final int TYPE_AGENCY = 2;

    /**
     * These must equal the column names in CartDatabaseHelper.onCreate; otherwise getColumnIndex
     * returns -1 in CartDao's reads.
     */
    public static final String COLUMN_IS_SELECTED = "isSelected";
    public static final String COLUMN_BUY_COUNT = "buyCount";
    public static final String COLUMN_SKU_TYPE = "skuType";
    public static final String COLUMN_AGENCY_ID = "agencyId";
    public static final String COLUMN_AGENCY_NUMBER = "agencyNumber";
    public static final String COLUMN_AGENCY_NAME = "agencyName";
    public static final String COLUMN_SPU_ID = "spuId";
    public static final String COLUMN_SPU_OBJECT = "spuObject";
    public static final String COLUMN_SKU_ID = "skuId";
    public static final String COLUMN_SKU_OBJECT = "skuObject";

    /**
     * Defaults for an item built in code: unselected, count 1, general type and empty strings.
     * CartDao's reads replace every field from the row.
     */
    private boolean selected = false;
    private int buyCount = 1;
    private int skuType = TYPE_GENERAL;
    private String agencyId = "";
    private String agencyNumber = "";
    private String agencyName = "";
    private String spuId = "";
    private String spuObject = "";
    private String skuId = "";
    private String skuObject = "";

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
        return selected;
    }

    /**
     * Saved by CartDao as 1 for true and 0 for false in the isSelected column.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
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
