/*
 * Holds one insurance item of an order: description text, premium, deduction amount and text, and
 * the ifNotDeduction flag. The JSON constructor copies each field only when its key is present and
 * its text is neither null nor undefined. As a result, OrderInfo and OrderParties can pass it
 * array entries that have gaps, and the missing fields keep their Java defaults.
 */
package com.belvonor.app.insurance.model;

import org.json.JSONObject;

import com.belvonor.app.tool.JsonWrapper;

public class InsuranceDetail extends JsonWrapper {

    private String insuranceInfo;
    private double premium;
    private double deductionMoney;
    private String deductionInfo;
    private boolean ifNotDeduction;

    /**
     * The empty constructor leaves every field at its default (null, 0.0 or false) for callers
     * that fill it through the setters.
     */
    public InsuranceDetail() {
    }

    public InsuranceDetail(JSONObject jsonObject) {
        super(jsonObject);
        // Each guard checks has() first and then compares the value's string form, ignoring case.
        // For example, a premium sent as "NULL" or "undefined" is skipped and premium stays 0.0. A
        // missing key is handled the same way, leaving the field at null, 0.0 or false instead of
        // reaching the typed getter.
        if (jsonObject.has("insuranceInfo") && !getString("insuranceInfo").equalsIgnoreCase("null") && !getString("insuranceInfo").equalsIgnoreCase("undefined")) {
            this.insuranceInfo = getString("insuranceInfo");
        }
        if (jsonObject.has("premium") && !getString("premium").equalsIgnoreCase("null") && !getString("premium").equalsIgnoreCase("undefined")) {
            this.premium = getDouble("premium");
        }
        if (jsonObject.has("deductionMoney") && !getString("deductionMoney").equalsIgnoreCase("null") && !getString("deductionMoney").equalsIgnoreCase("undefined")) {
            this.deductionMoney = getDouble("deductionMoney");
        }
        if (jsonObject.has("deductionInfo") && !getString("deductionInfo").equalsIgnoreCase("null") && !getString("deductionInfo").equalsIgnoreCase("undefined")) {
            this.deductionInfo = getString("deductionInfo");
        }
        if (jsonObject.has("ifNotDeduction") && !getString("ifNotDeduction").equalsIgnoreCase("null") && !getString("ifNotDeduction").equalsIgnoreCase("undefined")) {
            // The flag is only read once it passes the same guard, so an absent or null-like value
            // means false.
            this.ifNotDeduction = getBoolean("ifNotDeduction");
        }
    }


    public String getInsuranceInfo() {
        return insuranceInfo;
    }

    public void setInsuranceInfo(String insuranceInfo) {
        this.insuranceInfo = insuranceInfo;
    }

    public double getPremium() {
        return premium;
    }

    public void setPremium(double premium) {
        this.premium = premium;
    }

    public double getDeductionMoney() {
        return deductionMoney;
    }

    public void setDeductionMoney(double deductionMoney) {
        this.deductionMoney = deductionMoney;
    }

    public String getDeductionInfo() {
        return deductionInfo;
    }

    public void setDeductionInfo(String deductionInfo) {
        this.deductionInfo = deductionInfo;
    }

    public boolean getIfNotDeduction() {
        return ifNotDeduction;
    }

    public void setIfNotDeduction(boolean ifNotDeduction) {
        this.ifNotDeduction = ifNotDeduction;
    }
}
