/*
 * Summarises one order for list display: id, status number, order number, plate number, paid
 * amount, delivery number and insurance text. The JSON constructor reads each key through the
 * JsonWrapper getters without presence checks. The setters let code build or adjust a summary by
 * hand.
 */
package com.belvonor.app.insurance.model;

import org.json.JSONObject;

import com.belvonor.app.tool.JsonWrapper;

public class OrderBrief extends JsonWrapper {

    private String id;                  // ID
    private int orderStatusId;          // 订单状态ID
    private String orderNumber;         // 订单编号
    private String carLicenseNumber;    // 车牌号
    private double payAmount;           // 支付金额
    private String deliveryNumber;      // 交单号
    private String insuranceInfo;       // 保险信息
    public OrderBrief() {
    }

    /**
     * Reads every key at the top level of the given object, not from a nested baseInfo object as
     * OrderDetail, OrderInfo and OrderParties do, so it expects a flat order record.
     */
    public OrderBrief(JSONObject jsonObject) {
        super(jsonObject);
        this.id = getString("id");
        this.insuranceInfo = getString("insuranceInfo");
        // Only the status is read as an int and the paid amount as a double. The id, order number
        // and delivery number stay strings, so callers compare them as text.
        this.orderStatusId = getInt("orderStatusId");
        this.orderNumber = getString("orderNumber");
        this.carLicenseNumber = getString("carLicenseNumber");
        this.payAmount = getDouble("payAmount");
        this.deliveryNumber = getString("deliveryNumber");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInsuranceInfo() {
        return insuranceInfo;
    }

    public void setInsuranceInfo(String insuranceInfo) {
        this.insuranceInfo = insuranceInfo;
    }

    public int getOrderStatusId() {
        return orderStatusId;
    }

    public void setOrderStatusId(int orderStatusId) {
        this.orderStatusId = orderStatusId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getCarLicenseNumber() {
        return carLicenseNumber;
    }

    public void setCarLicenseNumber(String carLicenseNumber) {
        this.carLicenseNumber = carLicenseNumber;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public String getDeliveryNumber() {
        return deliveryNumber;
    }

    public void setDeliveryNumber(String deliveryNumber) {
        this.deliveryNumber = deliveryNumber;
    }
}
