/*
 * Holds an area record with id, name and province read from JSON; the name-only constructor leaves
 * id and province as empty strings.
 */
package com.belvonor.app.money.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelTakeOutArea extends JsonWrapper {

    /**
     * Fields are package-private, so classes in this package can read them directly.
     */
    String id = "";
    String name = "";
    String province = "";

    public ModelTakeOutArea() {
        super();
    }

    public ModelTakeOutArea(String name) {
        super();
        this.name = name;
    }

    public ModelTakeOutArea(JSONObject jsonObject) {
        super(jsonObject);
        id = getString("id");
        name = getString("name");
        province = getString("province");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }
}
