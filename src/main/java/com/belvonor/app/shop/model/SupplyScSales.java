package com.belvonor.app.shop.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A promoted product of a supplier's page, used for both the "sale" and the "seckill" rows:
 * "price" is the regular price, "killPrice" the promotion price and "saleCount" the quantity
 * left for the promotion.
 */
public class SupplyScSales extends JsonWrapper {

    private String productId;
    private String commodityName;
    private String commodityImg;
    private double price;
    private double killPrice;
    private int saleCount;

    public SupplyScSales() {
        super();
    }

    public SupplyScSales(JSONObject object) {
        super(object);
        productId = getString("productId");
        commodityName = getString("commodityName");
        commodityImg = getString("commodityImg");
        price = getDouble("price");
        killPrice = getDouble("killPrice");
        saleCount = getInt("saleCount");
    }

    public String getProductId() {
        return productId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityImg() {
        return commodityImg;
    }

    public double getPrice() {
        return price;
    }

    public double getKillPrice() {
        return killPrice;
    }

    public int getSaleCount() {
        return saleCount;
    }
}
