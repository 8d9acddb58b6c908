/*
 * Models an order summary read from JSON: scalar fields come from keys of the same name, and the
 * "mapinfo" array becomes a list of ModelOrderResultProduct in array order. Both constructors
 * first set every field to the same empty values, so an object built either way starts from blank
 * strings, zeros and an empty product list before any JSON is applied. Values are read once at
 * construction, and the getters return them without further work.
 */
package com.belvonor.app.cart.model;

import com.belvonor.app.tool.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelOrderResult extends JsonWrapper {
    private String spName;
    /**
     * orderType and orderTYPE come from two distinct JSON keys that differ only in letter case,
     * and they are stored separately.
     */
    private int orderType;
    private int orderTYPE;
    private String deliveryType;
    private String paymentType;
    private String ordernumber;
    private double postagePrice;
    private double totalIntegral;
    private double discount;
    private double discounted;
    private String spPhone;
    private String spLandline;
    private String addTime;
    private double totalPrice;
    private List<ModelOrderResultProduct> products;

    public ModelOrderResult() {
        spName = "";
        orderType = 0;
        orderTYPE = 0;
        deliveryType = "";
        paymentType = "";
        ordernumber = "";
        postagePrice = 0;
        totalIntegral = 0;
        discount = 0;
        discounted = 0;
        spPhone = "";
        spLandline = "";
        addTime = "";
        totalPrice = 0;
        products = new ArrayList<>();
    }

    public ModelOrderResult(JSONObject jsonObject) {
        super(jsonObject);
        spName = "";
        orderType = 0;
        orderTYPE = 0;
        deliveryType = "";
        paymentType = "";
        ordernumber = "";
        postagePrice = 0;
        totalIntegral = 0;
        discount = 0;
        discounted = 0;
        spPhone = "";
        spLandline = "";
        addTime = "";
        totalPrice = 0;
        // The list is created here, before the loop below adds to it; without it the add calls
        // would have no list to fill.
        products = new ArrayList<>();
        spName = getString("spName");
        orderType = getInt("orderType");
        orderTYPE = getInt("orderTYPE");
        deliveryType = getString("deliveryType");
        paymentType = getString("paymentType");
        ordernumber = getString("ordernumber");
        postagePrice = getDouble("postagePrice");
        totalIntegral = getDouble("totalIntegral");
        discount = getDouble("discount");
        discounted = getDouble("discounted");
        spPhone = getString("spPhone");
        spLandline = getString("spLandline");
        addTime = getString("addTime");
        totalPrice = getDouble("totalPrice");
        // Each array element becomes one product entry, in array order: a three-element array
        // gives three products, and an empty one leaves the list empty.
        JSONArray jsonArray = getJSONArray("mapinfo");
        for (int i = 0; i < jsonArray.length(); i++) {
            products.add(new ModelOrderResultProduct(jsonArray.optJSONObject(i)));
        }
    }

    public String getAddTime() {
        return addTime;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public double getDiscount() {
        return discount;
    }

    public double getDiscounted() {
        return discounted;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getOrderTYPE() {
        return orderTYPE;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public double getPostagePrice() {
        return postagePrice;
    }

    public String getSpLandline() {
        return spLandline;
    }

    public String getSpName() {
        return spName;
    }

    public String getSpPhone() {
        return spPhone;
    }

    public double getTotalIntegral() {
        return totalIntegral;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    /**
     * Returns the internal list itself, so any change a caller makes to it shows up in this
     * object.
     */
    public List<ModelOrderResultProduct> getProducts() {
        return products;
    }
}
