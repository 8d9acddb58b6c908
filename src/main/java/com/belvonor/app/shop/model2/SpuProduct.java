/*
 * Holds one product entry read from a JSON object. The fields are filled once by initializers that
 * run after the JsonWrapper constructor has stored the object, and the getters only return them.
 */
package com.belvonor.app.shop.model2;

import org.json.JSONObject;

import com.belvonor.app.tool.JsonWrapper;

public class SpuProduct extends JsonWrapper {
    private String spuId = getString("spuId");
    private String id = getString("id");
    private String productName = getString("prodctName");
    private double price = getDouble("price");
    private String productImg = getString("productImg");

    public SpuProduct(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getSpuId() {
        return spuId;
    }

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public double getPrice() {
        return price;
    }

    public String getProductImg() {
        return productImg;
    }
}
