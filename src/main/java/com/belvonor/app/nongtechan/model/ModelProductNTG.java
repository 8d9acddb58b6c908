/*
 * Immutable specialty product row, built once from its JSON object and only read afterwards. The
 * id is what the screens hand on to open the product detail, and the price is kept as a double.
 */
package com.belvonor.app.nongtechan.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A specialty product (农特产品): keys "id" (the spu id that opens the product detail),
 * "commodityName", "commodityImg", "price" and "isRemove" (true when the product carries no
 * quality-check report, so the screens hide the badge).
 */
public class ModelProductNTG extends JsonWrapper {

    private String id;
    private String commodityName;
    private String commodityImg;
    private double price;
    private boolean isRemove;

    public ModelProductNTG(JSONObject object) {
        super(object);
        id = getString("id");
        commodityName = getString("commodityName");
        commodityImg = getString("commodityImg");
        price = getDouble("price");
        // Read through getBoolean. A true value means the product has no quality-check report, so
        // the badge must stay hidden.
        isRemove = getBoolean("isRemove");
    }

    public String getId() {
        return id;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityImg() {
        return commodityImg;
    }

    public double getPrice() {
        return price;
    }

    public boolean isIsRemove() {
        return isRemove;
    }
}
