package com.belvonor.app.product.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A product row of a class listing or a search (keys "spuId", "name", "img", "price"); the search
 * screens read the same rows as ModelSearchProduct.
 */
public class ModelFilterProduct extends JsonWrapper {

    private String spuId;
    private String name;
    private String img;
    private double price;

    public ModelFilterProduct(JSONObject object) {
        super(object);
        spuId = getString("spuId");
        name = getString("name");
        img = getString("img");
        price = getDouble("price");
    }

    public String getSpuId() {
        return spuId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public double getPrice() {
        return price;
    }
}
