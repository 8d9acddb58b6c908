package com.belvonor.app.shop.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A goods row of a shop's product list or search (keys "id", "commodityName", "commodityImg",
 * "price"); the id is the spu id that opens the product detail.
 */
public class ShopProductModel extends JsonWrapper {

    private String id;
    private String commodityName;
    private String commodityImg;
    private double price;

    public ShopProductModel() {
        super();
    }

    public ShopProductModel(JSONObject object) {
        super(object);
        id = getString("id");
        commodityName = getString("commodityName");
        commodityImg = getString("commodityImg");
        price = getDouble("price");
    }

    public String getId() {
        return id;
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
}
