/*
 * Holds one preferential rule read from a JSON object, or built empty and filled through the
 * setters; every field can be changed after construction.
 */
package com.belvonor.app.localService.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * One preferential rule of a service shop ("preferential" of the shop page, "pays" of a supplier
 * in the filter list). Type 1 is a full-reduction (满减), type 2 a discount (折扣). The "details"
 * text is the rule's own JSON, which DiscountBuyFragment parses into a ModelDiscount.
 */
public class FullCountModel extends JsonWrapper {

    private String name;
    private String details;
    private String date;
    /**
     * Rule kind as read from "type"; an instance built with the empty constructor keeps Java's
     * default of 0 until setType is called, which matches neither 1 nor 2.
     */
    private int type;

    public FullCountModel() {
        super();
    }

    public FullCountModel(JSONObject object) {
        super(object);
        // All four keys are read through the JsonWrapper getters, so what a missing key yields is
        // decided there rather than here.
        name = getString("name");
        // optString gives an object's JSON text, so "details" may come as an object or a string.
        details = getString("details");
        date = getString("date");
        type = getInt("type");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
