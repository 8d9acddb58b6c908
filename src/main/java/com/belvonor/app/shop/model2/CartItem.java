/*
 * Holds one goods entry read from a JSON object. Each field is read once when the object is built,
 * and the getters only return those stored values.
 */
package com.belvonor.app.shop.model2;

import org.json.JSONObject;

import com.belvonor.app.tool.JsonWrapper;

public class CartItem extends JsonWrapper {

    /**
     * These initializers run after the JsonWrapper constructor has finished, so the wrapped object
     * is already in place when each getString reads from it.
     */
    private String id = getString("id");
    private String commodityName = getString("commodityName");
    private String number = getString("number");
    private String commodityImg = getString("commodityImg");
    /**
     * price is read with getDouble, so fractional amounts are kept.
     */
    private double price = getDouble("price");

    public CartItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getId() {
        return id;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getNumber() {
        return number;
    }

    public String getCommodityImg() {
        return commodityImg;
    }

    public double getPrice() {
        return price;
    }

}
