/*
 * Holds a category's id and name, either read from a JSON object or set later through the setters.
 */
package com.belvonor.app.localService.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class CategoryModel extends JsonWrapper {


    public CategoryModel() {
        super();
    }
    /**
     * The JSON keys are "id" and "name", not the field names, so primyid comes from "id" and
     * primyname from "name".
     */
    public CategoryModel(JSONObject object) {
        super(object);
        primyid = getString("id");
        primyname = getString("name");

    }
    private String primyname;
    private String primyid;
    public String getPrimyname() {
        return primyname;
    }

    public void setPrimyname(String primyname) {
        this.primyname = primyname;
    }

    public String getPrimyid() {
        return primyid;
    }

    public void setPrimyid(String primyid) {
        this.primyid = primyid;
    }
}
