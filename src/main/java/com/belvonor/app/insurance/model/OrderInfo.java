/*
 * Builds the editable order view from a JSON object with a baseInfo part and an insuranceInfo
 * array, like OrderDetail but more tolerant and with discount and payment amounts. Text fields of
 * baseInfo are read strictly. The two times and the three amounts are copied only when present and
 * not written as null or undefined, and otherwise stay 0. The insuranceInfo array is optional:
 * each entry becomes an InsuranceDetail, which applies the same null-tolerant rule per field, and
 * the first entry's id picks the insurer name.
 */
package com.belvonor.app.insurance.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvonor.app.tool.JsonWrapper;

public class OrderInfo extends JsonWrapper {

    private String id;                                                          // id
    private long createTime;                                                    // 创建时间
    private String ownerName;                                                   // 被保险人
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
    /**
     * Stays 0.0 when baseInfo omits discountAmount or sends it as null or undefined, so a zero can
     * mean either no discount or no value.
     */
    private double discountAmount;                                              // 总优惠
    private double payAmount;                                                   // 支付金额
    private String insuranceCompany;                                            // 保险公司
    /**
     * Created empty so the getter has a list to return before any parsing. The JSON constructor
     * appends to it in array order.
     */
    private List<InsuranceDetail> insuranceItems = new ArrayList<InsuranceDetail>();       // 保险细项

    public OrderInfo() {
    }

    /**
     * The text and status fields use strict org.json getters. A missing id, ownerName or other
     * required key therefore throws JSONException out of the constructor before any optional field
     * is examined.
     */
    public OrderInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        JSONObject baseInfo = getJSONObject("baseInfo");
        this.id = baseInfo.getString("id");
        this.ownerName = baseInfo.getString("ownerName");
        this.identityId = baseInfo.getString("identityId");
        this.consignee = baseInfo.getString("consignee");
        this.orderStatusId = baseInfo.getInt("orderStatusId");
        this.frameNumber = baseInfo.getString("frameNumber");
        this.engineNumber = baseInfo.getString("engineNumber");
        this.carLicenseNumber = baseInfo.getString("carLicenseNumber");
        this.consigneeTelephone = baseInfo.getString("consigneeTelephone");
        this.address = baseInfo.getString("address");
        this.orderNumber = baseInfo.getString("orderNumber");
        this.brand = baseInfo.getString("brand");
        this.deliveryNumber = baseInfo.getString("deliveryNumber");
        this.telephone = baseInfo.getString("telephone");
        // The guards compare the value's text, ignoring case. With createTime sent as "null" the
        // field stays 0; with 1500 it becomes 1500L. A missing key also leaves 0.
        if (baseInfo.has("createTime") && !baseInfo.getString("createTime").equalsIgnoreCase("null") && !baseInfo.getString("createTime").equalsIgnoreCase("undefined")) {
            this.createTime = baseInfo.getLong("createTime");
        }
        if (baseInfo.has("carRegisterTime") && !baseInfo.getString("carRegisterTime").equalsIgnoreCase("null") && !baseInfo.getString("carRegisterTime").equalsIgnoreCase("undefined")) {
            this.carRegisterTime = baseInfo.getLong("carRegisterTime");
        }
        if (baseInfo.has("createTime") && !baseInfo.getString("createTime").equalsIgnoreCase("null") && !baseInfo.getString("createTime").equalsIgnoreCase("undefined")) {
            this.createTime = baseInfo.getLong("createTime");
        }
        // The amounts follow the same rule. If totalPremium is 300.0 and discountAmount is absent,
        // totalPremium becomes 300.0 and discountAmount stays 0.0. Nothing here checks that
        // payAmount equals totalPremium minus discountAmount.
        if (baseInfo.has("totalPremium") && !baseInfo.getString("totalPremium").equalsIgnoreCase("null") && !baseInfo.getString("totalPremium").equalsIgnoreCase("undefined")) {
            this.totalPremium = baseInfo.getDouble("totalPremium");
        }
        if (baseInfo.has("discountAmount") && !baseInfo.getString("discountAmount").equalsIgnoreCase("null") && !baseInfo.getString("discountAmount").equalsIgnoreCase("undefined")) {
            this.discountAmount = baseInfo.getDouble("discountAmount");
        }
        if (baseInfo.has("payAmount") && !baseInfo.getString("payAmount").equalsIgnoreCase("null") && !baseInfo.getString("payAmount").equalsIgnoreCase("undefined")) {
            this.payAmount = baseInfo.getDouble("payAmount");
        }
        // The whole insuranceInfo value is skipped when it is absent or written as null or
        // undefined. In that case insuranceItems stays empty and insuranceCompany stays null, and
        // the constructor does not fail.
        if (jsonObject.has("insuranceInfo") && !getString("insuranceInfo").equalsIgnoreCase("null") && !getString("insuranceInfo").equalsIgnoreCase("undefined")) {
            JSONArray insuranceInfos = getJSONArray("insuranceInfo");
            for (int index = 0, count = insuranceInfos.length(); index < count; index++) {
                JSONObject infoItem = insuranceInfos.getJSONObject(index);
                // As in OrderDetail, only index 0 sets the company: id 1 or 2 gives a fixed
                // display name, and any other id leaves it null. A missing insuranceCompany key on
                // that entry throws JSONException.
                if (index == 0) {
                    int insuranceCompanyId = infoItem.getInt("insuranceCompany");
                    if (insuranceCompanyId == 1) {
                        insuranceCompany = "人保车险";
                    } else if (insuranceCompanyId == 2) {
                        insuranceCompany = "人寿车险";
                    }
                }
                // Entries become InsuranceDetail rather than InsuranceItem, so gaps inside an
                // entry's fields are tolerated, but each entry must still be a JSON object for
                // getJSONObject to succeed.
                this.insuranceItems.add(new InsuranceDetail(infoItem));
            }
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
     * Hands out the live list, so edits made by the caller change this order's items.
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

    public double getTotalPremium() {
        return totalPremium;
    }

    public void setTotalPremium(double totalPremium) {
        this.totalPremium = totalPremium;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * Holds the payAmount read from baseInfo, or 0.0 when that value was absent, null or
     * undefined; it is never computed from the other amounts.
     */
    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }
}
