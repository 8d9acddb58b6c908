/*
 * Holds an order type, order number and pay amount, read from the JSON keys of the same names; the
 * no-argument constructor leaves zero, an empty string and zero.
 */
package com.belvonor.app.cart.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelResult extends JsonWrapper {
    private int orderType = 0;
    private String orderNumber = "";
    private double payAmount = 0;

    public ModelResult() {
    }

    public ModelResult(JSONObject jsonObject) {
        super(jsonObject);
        orderType = getInt("orderType");
        orderNumber = getString("orderNumber");
        payAmount = getDouble("payAmount");
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getOrderType() {
        return orderType;
    }

    public double getPayAmount() {
        return payAmount;
    }
}
