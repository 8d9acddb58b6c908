/*
 * Holds one product read from a JSON object: the JSON constructor copies six keys into fields
 * once, and the getters return those copies. The no-argument constructor leaves every field at its
 * default.
 */
package com.belvonor.app.localbusiness;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class LocalProductEntity extends JsonWrapper {

    private String id;
    private double minPrice;
    private String number;
    private String commodityName;
    private String saleCount;
    private String commodityImg;

    public LocalProductEntity() {
        super();
    }

    public LocalProductEntity(JSONObject jsonObject) {
        super(jsonObject);
        id = getString("id");
        // The price is read from the all-lowercase key "minprice", unlike the camel-case keys
        // around it.
        minPrice = getDouble("minprice");
        number = getString("number");
        commodityName = getString("commodityName");
        saleCount = getString("saleCount");
        commodityImg = getString("commodityImg");
    }

    public String getId() {
        return id;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public String getNumber() {
        return number;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public String getCommodityImg() {
        return commodityImg;
    }

}
