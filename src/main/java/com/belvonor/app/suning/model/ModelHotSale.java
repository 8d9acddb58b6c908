/*
 * Holds one hot-sale product's name, image URL and SKU read from JSON; the no-argument constructor
 * leaves the default name and an empty image and SKU.
 */
package com.belvonor.app.suning.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelHotSale extends JsonWrapper {

    private String name = "更多";
    private String image = "";
    private String sku = "";

    public ModelHotSale() {

    }

    public ModelHotSale(JSONObject jsonObject) {
        super(jsonObject);
        name = getString("name");
        image = getString("image");
        sku = getString("sku");
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }
}
