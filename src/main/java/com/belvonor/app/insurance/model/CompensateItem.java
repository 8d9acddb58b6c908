/*
 * Carries one compensation line: an insurance name, a money amount kept as text, a company name
 * and the ifNotDeduction flag. An instance is filled from a JSON object through the JsonWrapper
 * helpers, from the four-argument constructor, or through the setters, and toString writes the
 * same four keys back out as a JSON string.
 */
package com.belvonor.app.insurance.model;

import org.json.JSONObject;

import com.belvonor.app.tool.JsonWrapper;

public class CompensateItem extends JsonWrapper {

    private String insuranceName;
    /**
     * The amount stays a String as received, so no parsing, rounding or currency handling happens
     * in this class.
     */
    private String compensateMoney;
    private boolean ifNotDeduction;
    private String insuranceCompany;

    public CompensateItem() {
    }

    /**
     * The argument order differs from the field order: name, money, company, then the flag.
     * Swapping any of the three strings still compiles, so callers must keep this order.
     */
    public CompensateItem(String insuranceName, String compensateMoney, String insuranceCompany, boolean ifNotDeduction) {
        this.insuranceName = insuranceName;
        this.compensateMoney = compensateMoney;
        this.insuranceCompany = insuranceCompany;
        this.ifNotDeduction = ifNotDeduction;
    }

    public CompensateItem(JSONObject jsonObject) {
        super(jsonObject);
        this.insuranceName = getString("insuranceName");
        this.compensateMoney = getString("compensateMoney");
        this.ifNotDeduction = getBoolean("ifNotDeduction");
        this.insuranceCompany = getString("insuranceCompany");
    }

    public String getInsuranceName() {
        return insuranceName;
    }

    public void setInsuranceName(String insuranceName) {
        this.insuranceName = insuranceName;
    }

    public String getCompensateMoney() {
        return compensateMoney;
    }

    public void setCompensateMoney(String compensateMoney) {
        this.compensateMoney = compensateMoney;
    }

    public boolean getIfNotDeduction() {
        return ifNotDeduction;
    }

    public void setIfNotDeduction(boolean ifNotDeduction) {
        this.ifNotDeduction = ifNotDeduction;
    }

    public String getInsuranceCompany() {
        return insuranceCompany;
    }

    public void setInsuranceCompany(String insuranceCompany) {
        this.insuranceCompany = insuranceCompany;
    }

    /**
     * Builds a fresh JSONObject with the same four keys the JSON constructor reads. org.json drops
     * a key whose value is null, so unset strings are left out rather than written as null. If
     * building fails, the stack trace is printed and the initial value of str is returned, so
     * callers never see an exception from this method.
     */
    @Override
    public String toString() {
        String str = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("insuranceCompany", insuranceCompany);
            jsonObject.put("ifNotDeduction", ifNotDeduction);
            jsonObject.put("compensateMoney", compensateMoney);
            jsonObject.put("insuranceName", insuranceName);
            str = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
