/*
 * Holds one flash-sale goods entry read from a JSON object. Every field is filled once during
 * construction through the JsonWrapper getters, and the getters here only return those stored
 * values, so later changes to the JSON object are not seen.
 */
package com.belvonor.app.shop.model2;

import org.json.JSONObject;

import com.belvonor.app.tool.JsonWrapper;

public class SeckillGoods extends JsonWrapper {

    /**
     * Initializers run in declaration order after the JsonWrapper constructor, so every read sees
     * the wrapped object; startTime and endTime are kept as long and returned unchanged.
     */
    private long startTime = getLong("startTime");
    private String id = getString("id");
    private int promotionType = getInt("promotionType");
    /**
     * Both prices are read with getDouble, so any fraction in the JSON value is kept.
     */
    private double price = getDouble("price");
    private String commodityImg = getString("commodityImg");
    /**
     * killPrice is stored beside price, and both are read the same way from their own keys.
     */
    private double killPrice = getDouble("killPrice");
    private String skuId = getString("skuId");
    private int saleCount = getInt("saleCount");
    private String commodityName = getString("commodityName");
    private long endTime = getLong("endTime");
    private String productId = getString("productId");

    public SeckillGoods(JSONObject jsonObject) {
        super(jsonObject);
    }

    public long getStartTime() {
        return startTime;
    }

    public String getId() {
        return id;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public double getPrice() {
        return price;
    }

    public String getCommodityImg() {
        return commodityImg;
    }

    public double getKillPrice() {
        return killPrice;
    }

    public String getSkuId() {
        return skuId;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getProductId() {
        return productId;
    }

}
