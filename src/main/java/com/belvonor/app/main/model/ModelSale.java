/*
 * Wraps one sale or promotion entry from JSON. It holds start and end times as longs, three prices
 * (price, killPrice, spPrice) as doubles, and a promotion type and sale count as ints. The id,
 * sku, product id, name, image and putType are strings. The constructor reads all thirteen keys
 * and the getters return them unchanged, leaving any check of the time window or the prices to
 * callers.
 */
package com.belvonor.app.main.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelSale extends JsonWrapper {

    private long startTime = 0l;
    private String id = "";
    private int promotionType = 0;
    private double price = 0;
    private String commodityImg = "";
    private double killPrice = 0;
    private String skuId = "";
    private int saleCount = 0;
    private String commodityName = "";
    private long endTime = 0l;
    private String productId = "";
    private double spPrice = 0;
    /**
     * Has no initializer, so its value is exactly what getString returns for "putType".
     */
    private String putType;

    public ModelSale(JSONObject jsonObject) {
        super(jsonObject);
        startTime = getLong("startTime");
        id = getString("id");
        promotionType = getInt("promotionType");
        price = getDouble("price");
        commodityImg = getString("commodityImg");
        killPrice = getDouble("killPrice");
        skuId = getString("skuId");
        saleCount = getInt("saleCount");
        commodityName = getString("commodityName");
        endTime = getLong("endTime");
        productId = getString("productId");
        // putType is read before spPrice, out of field order. The order has no effect, because
        // each read is independent of the others.
        putType = getString("putType");
        spPrice = getDouble("spPrice");
    }

    public String getCommodityImg() {
        return commodityImg;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public double getKillPrice() {
        return killPrice;
    }

    public String getProductId() {
        return productId;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public String getSkuId() {
        return skuId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getPutType() {
        return putType;
    }

    public double getSpPrice() {
        return spPrice;
    }
}
