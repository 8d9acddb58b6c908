/*
 * Immutable row of the member's local-service order list, with every value copied out of its JSON
 * object once in the constructor. The row keeps both the group-buy price and the shop price next
 * to the amounts, so a list item can show both without another request. With no setters, a
 * refreshed list means new rows.
 */
package com.belvonor.app.order.model2;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A row of the member's local-service orders (findServiceOrder). Order type 1 is a service
 * (group-buy) order, type 2 a discount payment (优惠买单). Order state 1 waits for payment,
 * 2 for use, 3 for evaluation, 4 is refunded.
 */
public class OrderListItem extends JsonWrapper {

    private String id;
    private String orderNumber;
    /**
     * One of the states 1 to 4 listed above.
     */
    private int orderState;
    /**
     * 1 for a service order, 2 for a discount payment.
     */
    private int orderType;
    private double payMoney;
    private double totalMoney;
    private double price;
    private double ytPrice;
    private String serviceName;
    private int serviceNum;
    private String supplierName;
    private String firstImage;
    /** Time the order was placed, in milliseconds. */
    private long addDate;
    private boolean evaluated;

    /**
     * All fourteen keys are read here and never written again.
     */
    public OrderListItem(JSONObject object) {
        super(object);
        id = getString("id");
        orderNumber = getString("orderNumber");
        orderState = getInt("orderState");
        orderType = getInt("orderType");
        payMoney = getDouble("payMoney");
        totalMoney = getDouble("totalMoney");
        price = getDouble("price");
        ytPrice = getDouble("ytPrice");
        serviceName = getString("serviceName");
        serviceNum = getInt("serviceNum");
        supplierName = getString("supplierName");
        firstImage = getString("firstImage");
        addDate = getLong("addDate");
        evaluated = getBoolean("evaluated");
    }

    public String getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getOrderState() {
        return orderState;
    }

    public int getOrderType() {
        return orderType;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    /** Group-buy price of the service. */
    public double getPrice() {
        return price;
    }

    /** Shop (门市) price of the service. */
    public double getYtPrice() {
        return ytPrice;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getServiceNum() {
        return serviceNum;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public long getAddDate() {
        return addDate;
    }

    public boolean isEvaluated() {
        return evaluated;
    }
}
