/*
 * Wraps one discount JSON object and exposes it through getters only. All thirteen of its fields
 * are filled by field initializers rather than in the constructor body.
 */
package com.belvonor.app.localService.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelDiscount extends JsonWrapper
{
    /**
     * Java runs every field initializer, in declaration order, right after the super(object) call
     * returns. These getter calls therefore see the object passed to the constructor, even though
     * they appear above it.
     */
    private double minimumConsumption = getDouble("minimumConsumption");
    private double highAmount = getDouble("highAmount");
    private double preferentialAmount = getDouble("preferentialAmount");
    private int dateLimit = getInt("dateLimit");

    /**
     * The initializers for fields declared after this constructor, from id down to dateStartLimit,
     * also run inside it before it returns. A new field with an initializer is read the same way
     * wherever it is placed.
     */
    public ModelDiscount(JSONObject object)
    {
        super(object);
    }
    private String id = getString("id");
    public double getHighAmount() {
        return highAmount;
    }
    public double getMinimumConsumption() {
        return minimumConsumption;
    }
    public double getPreferentialAmount() {
        return preferentialAmount;
    }
    public int getDateLimit() {
        return dateLimit;
    }
    public String getId() {
        return id;
    }
    public double getSatisfying() {
        return satisfying;
    }
    public String getTimeEndLimit() {
        return timeEndLimit;
    }
    public int getPreferentialType() {
        return preferentialType;
    }
    public String getTitle() {
        return title;
    }
    public String getTimeStartLimit() {
        return timeStartLimit;
    }
    public int getValidityType() {
        return validityType;
    }
    public String getDateEndLimit() {
        return dateEndLimit;
    }
    public String getDateStartLimit() {
        return dateStartLimit;
    }
    private double satisfying = getDouble("satisfying");
    private String timeEndLimit = getString("timeEndLimit");
    private int preferentialType = getInt("preferentialType");
    private String title = getString("title");
    private String timeStartLimit = getString("timeStartLimit");
    private int validityType = getInt("validityType");
    private String dateEndLimit = getString("dateEndLimit");
    private String dateStartLimit = getString("dateStartLimit");
}
