/*
 * Wraps one product list item from JSON. The constructor reads its image, spu id, name, number and
 * a double price once, and the getters expose them.
 */
package com.belvonor.app.main.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * 商品Model
 *
 *
 */

public class ModelItemProduct extends JsonWrapper {
    private String img = "";
    private String spuId = "";
    private double price = 0;
    private String commodityName = "";
    private String commodityNumber = "";

    public ModelItemProduct(JSONObject jsonObject) {
        super(jsonObject);
        img = getString("img");
        spuId = getString("spuId");
        // Price is kept as a double straight from getDouble, so any rounding or currency
        // formatting is left to whoever displays it.
        price = getDouble("price");
        commodityName = getString("commodityName");
        commodityNumber = getString("commodityNumber");

    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityNumber() {
        return commodityNumber;
    }

    public String getImg() {
        return img;
    }

    public double getPrice() {
        return price;
    }

    public String getSpuId() {
        return spuId;
    }
}
