/*
 * Holds the three values the payment screen needs after an order is placed. They are copied once
 * from the reply's JSON object and cannot change afterwards.
 */
package com.belvonor.app.order.model2;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * The reply of placing a local-service order (addServiceOrder dataMap): what the payment screen
 * needs to pay it.
 */
public class OrderPayInfo extends JsonWrapper {

    private String orderId;
    private String orderNumber;
    private double payMoney;

    /**
     * The order id and order number are both kept, because the reply carries each of them
     * separately.
     */
    public OrderPayInfo(JSONObject object) {
        super(object);
        orderId = getString("orderId");
        orderNumber = getString("orderNumber");
        payMoney = getDouble("payMoney");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public double getPayMoney() {
        return payMoney;
    }
}
