/*
 * Reads one group-buy offer from JSON once in the constructor; with no setters the values stay as
 * parsed, and the empty constructor leaves the strings null and the numbers zero.
 */
package com.belvonor.app.localService.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A group-buy service offer (团购): "price" is the shop price, "salePrice" the group price and
 * "count" the number sold.
 */
public class TuanModel extends JsonWrapper {

    private String id;
    private String name;
    private String img;
    private int count;
    /**
     * Prices are doubles, so a saving computed as price minus salePrice, e.g. 99.0 - 79.0 = 20.0,
     * is exact only for such round values and should be rounded before display.
     */
    private double price;
    private double salePrice;

    public TuanModel() {
        super();
    }

    public TuanModel(JSONObject object) {
        super(object);
        id = getString("id");
        name = getString("name");
        img = getString("img");
        count = getInt("count");
        price = getDouble("price");
        salePrice = getDouble("salePrice");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getCount() {
        return count;
    }

    public double getPrice() {
        return price;
    }

    public double getSalePrice() {
        return salePrice;
    }
}
