/*
 * Wraps one commodity from a JSON object: an id, a name, an image and a minimum price read as a
 * double. The constructor sets the fields once, and afterwards they are only read.
 */
package com.belvonor.app.main.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelLocalEbusiness extends JsonWrapper {

    private String id = "";
    private double minprice = 0;
    private String commodityName = "";
    private String commodityImg = "";

    public ModelLocalEbusiness(JSONObject jsonObject) {
        super(jsonObject);
        id = getString("id");
        // The key is the lowercase "minprice", unlike the camel-case keys beside it, and it must
        // match the server's spelling exactly.
        minprice = getDouble("minprice");
        commodityName = getString("commodityName");
        commodityImg = getString("commodityImg");
    }

    public String getCommodityImg() {
        return commodityImg;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getId() {
        return id;
    }

    public double getMinprice() {
        return minprice;
    }

}
