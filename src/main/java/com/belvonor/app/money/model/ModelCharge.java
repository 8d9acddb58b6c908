/*
 * Immutable top-up record whose four values are copied out of its JSON object once, in the
 * constructor. There are no setters, so what a list row shows always matches the values read at
 * construction.
 */
package com.belvonor.app.money.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A wallet top-up record (rechargelist databody.data rows): amount, description, time as text
 * ("datatime") and state text.
 */
public class ModelCharge extends JsonWrapper {

    private double amount;
    private String description;
    private String datatime;
    private String state;

    /**
     * Each key is read exactly once here; the fields are never written again.
     */
    public ModelCharge(JSONObject jsonObject) {
        super(jsonObject);
        amount = getDouble("amount");
        description = getString("description");
        datatime = getString("datatime");
        state = getString("state");
    }

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getDatatime() {
        return datatime;
    }

    public String getState() {
        return state;
    }
}
