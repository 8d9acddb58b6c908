/*
 * Holds a delivery-tracking record for an order, read from JSON. The JSON constructor passes the
 * object to JsonWrapper and copies nine string keys through getString, while the no-arg form sets
 * all nine fields to "". Only getters are exposed, so the values stay fixed after construction.
 */
package com.belvonor.app.order.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelOrderExpress extends JsonWrapper {

    private String message;
    private String person;
    private String personPhone;
    private String deliveryTime;
    private String orderNumber;
    private String state;
    private String companyName;
    private String logisticsPhone;
    private String wayBill;

    public ModelOrderExpress() {
        message = "";
        person = "";
        personPhone = "";
        deliveryTime = "";
        orderNumber = "";
        state = "";
        companyName = "";
        logisticsPhone = "";
        wayBill = "";
    }

    /**
     * No "" defaults are set first here, so each field holds exactly what getString returns for
     * its key; how an absent key is handled depends on JsonWrapper.
     */
    public ModelOrderExpress(JSONObject json) {
        super(json);
        message = getString("message");
        person = getString("person");
        personPhone = getString("personPhone");
        deliveryTime = getString("deliveryTime");
        orderNumber = getString("orderNumber");
        state = getString("state");
        companyName = getString("companyName");
        logisticsPhone = getString("logisticsPhone");
        wayBill = getString("wayBill");
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getLogisticsPhone() {
        return logisticsPhone;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPerson() {
        return person;
    }

    public String getPersonPhone() {
        return personPhone;
    }

    public String getState() {
        return state;
    }

    public String getWayBill() {
        return wayBill;
    }
}
