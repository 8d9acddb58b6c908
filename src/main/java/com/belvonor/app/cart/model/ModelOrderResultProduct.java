/*
 * Holds one product line of an order, read from the keys "zongjine", "productNum", "productPrice"
 * and "productName"; the no-argument constructor keeps zeros and an empty name.
 */
package com.belvonor.app.cart.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelOrderResultProduct extends JsonWrapper {
    private double zongjine = 0;
    private int productNum = 0;
    private double productPrice = 0;
    private String productName = "";

    public ModelOrderResultProduct() {

    }

    public ModelOrderResultProduct(JSONObject jsonObject) {
        super(jsonObject);
        zongjine = getDouble("zongjine");
        productNum = getInt("productNum");
        productPrice = getDouble("productPrice");
        productName = getString("productName");
    }
}
