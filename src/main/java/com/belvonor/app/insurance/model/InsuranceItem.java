/*
 * Holds one insurance line of an order, its description text and premium, as read from a JSON
 * object by OrderDetail. Unlike InsuranceDetail, it reads both keys with no presence or null
 * check, so the result on a gap depends only on the JsonWrapper getters.
 */
package com.belvonor.app.insurance.model;

import org.json.JSONObject;

import com.belvonor.app.tool.JsonWrapper;

public class InsuranceItem extends JsonWrapper {

    private String insuranceInfo;
    private double premium;

    public InsuranceItem() {
    }

    public InsuranceItem(JSONObject jsonObject) {
        super(jsonObject);
        this.insuranceInfo = getString("insuranceInfo");
        this.premium = getDouble("premium");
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


}
