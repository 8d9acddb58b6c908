/*
 * Builds the full view of an order from a JSON object with two parts: a baseInfo object holding
 * owner, vehicle, delivery and premium fields, and an insuranceInfo array of items. The
 * constructor copies every baseInfo field with strict org.json getters. It then walks the array,
 * turning each entry into an InsuranceItem and taking the insurer name from the first entry only.
 * After construction the object is plain getters and setters and does no further work.
 */
package com.belvonor.app.insurance.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvonor.app.tool.JsonWrapper;

public class OrderDetail extends JsonWrapper {

    private String id;                                                          // id
    private long createTime;                                                    // 创建时间
    private String ownerName;                                                   // 归属人
    private String identityId;                                                  // 证件号码
    private String orderNumber;                                                 // 订单编号
    private long carRegisterTime;                                               // 车牌注册时间
    private String brand;                                                       // 品牌
    private String deliveryNumber;                                              // 交单号
    private int orderStatusId;                                                  // 订单状态
    private String frameNumber;                                                 // 车架号
    private String engineNumber;                                                // 发动机
    private String carLicenseNumber;                                            // 车牌号
    private String address;                                                     // 地址
    private String consignee;                                                   // 收货人
    private String consigneeTelephone;                                          // 收货人手机号
    private String telephone;                                                   // 车主手机号码
    private double totalPremium;                                                // 总保费
    private String insuranceCompany;                                            // 保险公司
    /**
     * Starts as an empty list so the getter returns a list for an object built by either
     * constructor, until setInsuranceItems replaces it. The JSON constructor appends to it in
     * array order.
     */
    private List<InsuranceItem> insuranceItems = new ArrayList<InsuranceItem>();       // 保险细项

    public OrderDetail() {
    }

    /**
     * Every baseInfo key is read with a strict org.json getter, so a missing or wrongly typed key
     * throws JSONException out of the constructor and no object is produced. Unlike OrderInfo,
     * null times or amounts are not tolerated here.
     */
    public OrderDetail(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        JSONObject baseInfo = getJSONObject("baseInfo");
        this.id = baseInfo.getString("id");
        // Both times are read as longs and kept as raw numbers; no unit or date conversion happens
        // in this class.
        this.createTime = baseInfo.getLong("createTime");
        this.ownerName = baseInfo.getString("ownerName");
        this.identityId = baseInfo.getString("identityId");
        this.consignee = baseInfo.getString("consignee");
        this.orderStatusId = baseInfo.getInt("orderStatusId");
        this.frameNumber = baseInfo.getString("frameNumber");
        this.engineNumber = baseInfo.getString("engineNumber");
        this.totalPremium = baseInfo.getDouble("totalPremium");
        this.carLicenseNumber = baseInfo.getString("carLicenseNumber");
        this.consigneeTelephone = baseInfo.getString("consigneeTelephone");
        this.address = baseInfo.getString("address");
        this.orderNumber = baseInfo.getString("orderNumber");
        this.carRegisterTime = baseInfo.getLong("carRegisterTime");
        this.brand = baseInfo.getString("brand");
        this.deliveryNumber = baseInfo.getString("deliveryNumber");
        this.telephone = baseInfo.getString("telephone");
        // The loop reads the array's length, so the insuranceInfo value must be a JSON array. An
        // empty array leaves insuranceItems empty and insuranceCompany null.
        JSONArray insuranceInfos = getJSONArray("insuranceInfo");
        for (int index = 0, count = insuranceInfos.length(); index < count; index++) {
            JSONObject infoItem = insuranceInfos.getJSONObject(index);
            // Only the first entry decides the company. For entries whose insuranceCompany ids are
            // 2 then 1, the name for id 2 is kept and the later id is never read.
            if (index == 0) {
                int insuranceCompanyId = infoItem.getInt("insuranceCompany");
                // Ids 1 and 2 map to fixed display names, and any other id leaves insuranceCompany
                // null. A missing insuranceCompany key on the first entry makes getInt throw
                // JSONException.
                if (insuranceCompanyId == 1) {
                    insuranceCompany = "人保车险";
                } else if (insuranceCompanyId == 2) {
                    insuranceCompany = "人寿车险";
                }
            }
            // Every entry, the first included, becomes an InsuranceItem, so the list length equals
            // the array length.
            this.insuranceItems.add(new InsuranceItem(infoItem));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public long getCarRegisterTime() {
        return carRegisterTime;
    }

    public void setCarRegisterTime(long carRegisterTime) {
        this.carRegisterTime = carRegisterTime;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDeliveryNumber() {
        return deliveryNumber;
    }

    public void setDeliveryNumber(String deliveryNumber) {
        this.deliveryNumber = deliveryNumber;
    }

    public int getOrderStatusId() {
        return orderStatusId;
    }

    public void setOrderStatusId(int orderStatusId) {
        this.orderStatusId = orderStatusId;
    }

    public String getFrameNumber() {
        return frameNumber;
    }

    public void setFrameNumber(String frameNumber) {
        this.frameNumber = frameNumber;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public void setEngineNumber(String engineNumber) {
        this.engineNumber = engineNumber;
    }

    public String getCarLicenseNumber() {
        return carLicenseNumber;
    }

    public void setCarLicenseNumber(String carLicenseNumber) {
        this.carLicenseNumber = carLicenseNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getConsigneeTelephone() {
        return consigneeTelephone;
    }

    public void setConsigneeTelephone(String consigneeTelephone) {
        this.consigneeTelephone = consigneeTelephone;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller show up in this
     * order.
     */
    public List<InsuranceItem> getInsuranceItems() {
        return insuranceItems;
    }

    public void setInsuranceItems(List<InsuranceItem> insuranceItems) {
        this.insuranceItems = insuranceItems;
    }

    public String getInsuranceCompany() {
        return insuranceCompany;
    }

    public void setInsuranceCompany(String insuranceCompany) {
        this.insuranceCompany = insuranceCompany;
    }

    public double getTotalPremium() {
        return totalPremium;
    }

    public void setTotalPremium(double totalPremium) {
        this.totalPremium = totalPremium;
    }
}
