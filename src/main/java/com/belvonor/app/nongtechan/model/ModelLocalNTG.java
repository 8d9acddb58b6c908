/*
 * Immutable specialty pavilion whose four string values are copied out of its JSON object in the
 * constructor. It has no setters, so a list row and the detail page see the same values for as
 * long as the object exists.
 */
package com.belvonor.app.nongtechan.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A specialty pavilion (农特馆) of a region: keys "id", "name", "img" (banner) and "details"
 * (the pavilion's introduction), the same keys the pavilion detail (findById dataMap) carries.
 */
public class ModelLocalNTG extends JsonWrapper {

    private String id;
    private String name;
    private String img;
    private String details;

    /**
     * Reads each of the four keys once; the fields are not written again afterwards.
     */
    public ModelLocalNTG(JSONObject object) {
        super(object);
        id = getString("id");
        name = getString("name");
        img = getString("img");
        details = getString("details");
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

    public String getDetails() {
        return details;
    }
}
