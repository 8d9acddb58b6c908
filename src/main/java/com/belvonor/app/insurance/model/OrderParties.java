/*
 * Holds the parties of an order: the recognizee and the applicant, each with identity id, name and
 * telephone, together with the order number, status, paid amount and insurance items. The JSON
 * constructor reads these from a baseInfo object with strict getters, and takes payAmount only
 * when it is present and not null or undefined. An optional insuranceInfo array is turned into
 * InsuranceDetail items, and the insurer is named from the first entry.
 */
package com.belvonor.app.insurance.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvonor.app.tool.JsonWrapper;

public class OrderParties extends JsonWrapper {

    private String id;                                                          // id
    private String orderNumber;                                                 // 订单编号
    private int orderStatusId;                                                  // 订单状态
    private double payAmount;                                                   // 已支付金额
    private String recognizeeIdentityId;                                        // 被保人证件ID
    private String recognizeeName;                                              // 被保人姓名
    private String recognizeeTelephone;                                         // 被保人手机号
    private String applicantIdentityId;                                          // 投保人证件ID
    private String applicantName;                                               // 投保人姓名
    private String applicantTelephone;                                          // 投保人手机号
    private String insuranceCompany;                                            // 保险公司
    /**
     * Starts empty so the getter returns a list even when the JSON has no usable insuranceInfo.
     * The constructor appends to it in array order.
     */
    private List<InsuranceDetail> insuranceItems = new ArrayList<InsuranceDetail>();       // 保险细项

    public OrderParties() {
    }

    /**
     * The nine text and status keys read from baseInfo are required: if any one is missing,
     * org.json throws JSONException out of the constructor.
     */
    public OrderParties(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        JSONObject baseInfo = getJSONObject("baseInfo");
        this.id = baseInfo.getString("id");
        this.recognizeeIdentityId = baseInfo.getString("recognizeeIdentityId");
        this.recognizeeName = baseInfo.getString("recognizeeName");
        this.recognizeeTelephone = baseInfo.getString("recognizeeTelephone");
        this.orderStatusId = baseInfo.getInt("orderStatusId");
        this.applicantIdentityId = baseInfo.getString("applicantIdentityId");
        this.applicantName = baseInfo.getString("applicantName");
        this.applicantTelephone = baseInfo.getString("applicantTelephone");
        this.orderNumber = baseInfo.getString("orderNumber");
        // This guard uses optString, which gives a string rather than throwing. With payAmount
        // 88.5 the field becomes 88.5; with "undefined" or "null" it stays 0.0.
        if (baseInfo.has("payAmount") && !baseInfo.optString("payAmount").equalsIgnoreCase("null") && !baseInfo.optString("payAmount").equalsIgnoreCase("undefined")) {
            this.payAmount = baseInfo.getDouble("payAmount");
        }
        // insuranceInfo is optional. When it is skipped, insuranceItems stays empty and
        // insuranceCompany stays null.
        if (jsonObject.has("insuranceInfo") && !getString("insuranceInfo").equalsIgnoreCase("null") && !getString("insuranceInfo").equalsIgnoreCase("undefined")) {
            JSONArray insuranceInfos = getJSONArray("insuranceInfo");
            for (int index = 0, count = insuranceInfos.length(); index < count; index++) {
                JSONObject infoItem = insuranceInfos.getJSONObject(index);
                // Only the first entry's insuranceCompany id is read. An id of 1 or 2 gives a
                // fixed display name, any other id leaves the field null, and a missing key throws
                // JSONException.
                if (index == 0) {
                    int insuranceCompanyId = infoItem.getInt("insuranceCompany");
                    if (insuranceCompanyId == 1) {
                        insuranceCompany = "人保车险";
                    } else if (insuranceCompanyId == 2) {
                        insuranceCompany = "人寿车险";
                    }
                }
                // Every entry, including the first, is added in array order as an InsuranceDetail,
                // so null-like fields inside an entry keep their defaults.
                this.insuranceItems.add(new InsuranceDetail(infoItem));
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller show up in this
     * object.
     */
    public List<InsuranceDetail> getInsuranceItems() {
        return insuranceItems;
    }

    public void setInsuranceItems(List<InsuranceDetail> insuranceItems) {
        this.insuranceItems = insuranceItems;
    }

    public String getInsuranceCompany() {
        return insuranceCompany;
    }

    public void setInsuranceCompany(String insuranceCompany) {
        this.insuranceCompany = insuranceCompany;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getOrderStatusId() {
        return orderStatusId;
    }

    public void setOrderStatusId(int orderStatusId) {
        this.orderStatusId = orderStatusId;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public String getRecognizeeIdentityId() {
        return recognizeeIdentityId;
    }

    public void setRecognizeeIdentityId(String recognizeeIdentityId) {
        this.recognizeeIdentityId = recognizeeIdentityId;
    }

    public String getRecognizeeName() {
        return recognizeeName;
    }

    public void setRecognizeeName(String recognizeeName) {
        this.recognizeeName = recognizeeName;
    }

    public String getRecognizeeTelephone() {
        return recognizeeTelephone;
    }

    public void setRecognizeeTelephone(String recognizeeTelephone) {
        this.recognizeeTelephone = recognizeeTelephone;
    }

    public String getApplicantIdentityId() {
        return applicantIdentityId;
    }

    public void setApplicantIdentityId(String applicantIdentityId) {
        this.applicantIdentityId = applicantIdentityId;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getApplicantTelephone() {
        return applicantTelephone;
    }

    public void setApplicantTelephone(String applicantTelephone) {
        this.applicantTelephone = applicantTelephone;
    }
}
