/*
 * Wraps one recommended product from JSON: its id, spu id, name, image and a double price. All are
 * read in the constructor and returned unchanged by the getters.
 */
package com.belvonor.app.main.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelRecommend extends JsonWrapper {

    private String id = "";
    private String spuId = "";
    private String commodityName = "";
    private String productImg = "";
    private double price = 0;

    public ModelRecommend(JSONObject jsonObject) {
        super(jsonObject);
        // Both ids are read as Strings. spuId uses the same key and type as the spuId in
        // ModelItemProduct.
        id = getString("id");
        spuId = getString("spuId");
        commodityName = getString("commodityName");
        productImg = getString("productImg");
        price = getDouble("price");
    }

    public String getId() {
        return id;
    }

    public String getSpuId() {
        return spuId;
    }

    public double getPrice() {
        return price;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getProductImg() {
        return productImg;
    }

}
