/*
 * Holds one order read from a JSON object. The JSON constructor passes the object to JsonWrapper
 * and then pulls each field through the inherited getString, getInt, getDouble and getBoolean
 * helpers. It builds one ModelOrderItem per element of the "orderItem" array and a ModelOrderState
 * from the "orderState" object. Both nested classes are inner (non-static), so each instance
 * carries a reference to the ModelOrder that created it and can only be built through one.
 * inSevenDay parses the receive time and compares it with the server clock from TimeSync to test a
 * 15-day window after signing.
 */
package com.belvonor.app.order.model;

import com.belvonor.app.service.TimeSync;
import com.belvonor.app.tool.JsonWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends JsonWrapper so the typed getters called in the JSON constructor read from the wrapped
 * object; the no-arg constructor builds an empty placeholder that has no JSON behind it.
 */
public class ModelOrder extends JsonWrapper {

    private String id;
    private String tradeNO;//交易单号
    private String orderNumber;//订单编号
    private int orderType;//订单类型
    private int orderStatusId;//状态
    private String customerName;//用户昵称
    private String customerAccount;//用户id
    private String mobile;//手机号
    private String serviceCityId;//业务城市
    private String serviceCountyId;//服务县（区）
    private String oparetionCenterId;//运营中心（点位）
    private String salesId;//销售员工号
    private String posName;//POS名称
    private String serviceId;//服务网点号
    private String serviceName;//服务网点名称
    private String servicePhone;//服务网点电话
    private String adressIds;//收货地址编号
    private String address;//地址
    private String createTime;//下单时间
    private int paymentThis;//支付渠道
    private String invoiceState;//是否需要发票
    private double discountAmount;//促销金额
    private String discountIds;//促销活动编号
    private double freight;//总运费
    private double totalAmount;//订单总价
    private double payAmount;//支付金额
    private String machineCode;//POS编号
    private String sectionOperate;//集团运营部
    private String isBilling;//开票状态  是否已经开过发票
    private int deliveryType;//配送方式
    private String receiveTime;//签收时间
    /**
     * Never null after either constructor: it starts as an empty ArrayList, and the JSON form
     * appends one ModelOrderItem per array element in array order.
     */
    private List<ModelOrderItem> orderItems;
    /**
     * Never null after either constructor; the JSON form replaces the empty default with one built
     * from the "orderState" object.
     */
    private ModelOrderState orderState;
    /**
     * Set only from the "installation" key or the setter; the no-arg constructor leaves it at the
     * language default false, as it does for distribution.
     */
    private boolean installation;
    private boolean distribution;
    /**
     * Neither constructor gives this a default, so it stays null in the no-arg form until
     * setSalesPhone is called.
     */
    private String salesPhone;
    /**
     * This and the six fields after it get no default in either constructor, so an order built
     * with the no-arg form returns null from their getters.
     */
    private String deliveryNumber;//物流单号
    private String remarks;//订单备注
    private String logisticsRemarks;//配送备注
    private String distributionMode;//配送方式
    private String distributionClerk;//配送员姓名
    private String distributionClerkPhone;//配送员电话
    private String distributionAppointTime;//预约配送时间

    /**
     * Sets every String field it lists to "" and every number to 0, and creates an empty item list
     * and an empty state, so those getters never return null. salesPhone, the two booleans and the
     * delivery and remark fields are not touched here.
     */
    public ModelOrder() {
        id = "";
        tradeNO = "";
        orderNumber = "";
        orderType = 0;
        orderStatusId = 0;
        customerName = "";
        customerAccount = "";
        mobile = "";
        serviceCityId = "";
        serviceCountyId = "";
        oparetionCenterId = "";
        salesId = "";
        posName = "";
        serviceId = "";
        serviceName = "";
        servicePhone = "";
        adressIds = "";
        address = "";
        createTime = "";
        paymentThis = 0;
        invoiceState = "";
        discountAmount = 0;
        discountIds = "";
        freight = 0;
        totalAmount = 0;
        payAmount = 0;
        machineCode = "";
        sectionOperate = "";
        isBilling = "";
        deliveryType = 0;
        receiveTime = "";
        orderItems = new ArrayList<>();
        orderState = new ModelOrderState();
    }

    /**
     * super(json) must run first, because every getString, getInt, getDouble, getBoolean and
     * getJSONArray call below reads from the object the base class holds.
     */
    public ModelOrder(JSONObject json) {
        super(json);
        id = "";
        tradeNO = "";
        orderNumber = "";
        orderType = 0;
        orderStatusId = 0;
        customerName = "";
        customerAccount = "";
        mobile = "";
        serviceCityId = "";
        serviceCountyId = "";
        oparetionCenterId = "";
        salesId = "";
        posName = "";
        serviceId = "";
        serviceName = "";
        servicePhone = "";
        adressIds = "";
        address = "";
        createTime = "";
        paymentThis = 0;
        invoiceState = "";
        discountAmount = 0;
        discountIds = "";
        freight = 0;
        totalAmount = 0;
        payAmount = 0;
        machineCode = "";
        sectionOperate = "";
        isBilling = "";
        deliveryType = 0;
        receiveTime = "";
        orderItems = new ArrayList<>();
        orderState = new ModelOrderState();
        // From here each field takes the value JsonWrapper returns for its key, replacing the
        // default just set; what an absent key yields is decided by JsonWrapper, not here.
        id = getString("id");
        tradeNO = getString("tradeNO");
        orderNumber = getString("orderNumber");
        installation = getBoolean("installation");
        distribution = getBoolean("distribution");
        orderType = getInt("orderType");
        orderStatusId = getInt("orderStatusId");
        customerName = getString("customerName");
        customerAccount = getString("customerAccount");
        mobile = getString("mobile");
        serviceCityId = getString("serviceCityId");
        serviceCountyId = getString("serviceCountyId");
        oparetionCenterId = getString("oparetionCenterId");
        salesId = getString("salesId");
        posName = getString("posName");
        serviceId = getString("serviceId");
        serviceName = getString("serviceName");
        servicePhone = getString("servicePhone");
        salesPhone = getString("salesPhone");
        adressIds = getString("adressIds");
        address = getString("address");
        createTime = getString("createTime");
        paymentThis = getInt("paymentThis");
        invoiceState = getString("invoiceState");
        discountAmount = getDouble("discountAmount");
        discountIds = getString("discountIds");
        freight = getDouble("freight");
        totalAmount = getDouble("totalAmount");
        payAmount = getDouble("payAmount");
        machineCode = getString("machineCode");
        sectionOperate = getString("sectionOperate");
        isBilling = getString("isBilling");
        deliveryType = getInt("deliveryType");
        receiveTime = getString("receiveTime");
        // The key is the singular "orderItem", while the field and getter use orderItems; a JSON
        // change must keep this key.
        JSONArray jsonArray = getJSONArray("orderItem");
        for (int i = 0; i < jsonArray.length(); i++) {
            // org.json's optJSONObject returns null for an element that is not an object, and that
            // null is handed to the item constructor as is. Because ModelOrderItem is an inner
            // class, this call implicitly binds the new item to this order.
            orderItems.add(new ModelOrderItem(jsonArray.optJSONObject(i)));
        }
        // Replaces the empty state created above, so getOrderState reflects the JSON rather than
        // the blank default.
        orderState = new ModelOrderState(getJSONObject("orderState"));
        // These seven keys are read only here; the no-arg constructor leaves them null.
        deliveryNumber = getString("deliveryNumber");
        remarks = getString("remarks");
        logisticsRemarks = getString("logisticsRemarks");
        distributionMode = getString("distributionMode");
        distributionClerk = getString("distributionClerk");
        distributionClerkPhone = getString("distributionClerkPhone");
        distributionAppointTime = getString("distributionAppointTime");
    }

    public String getSalesPhone() {
        return salesPhone;
    }

    public void setSalesPhone(String salesPhone) {
        this.salesPhone = salesPhone;
    }

    public String getAddress() {
        return address;
    }

    public String getAdressIds() {
        return adressIds;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCustomerAccount() {
        return customerAccount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountIds() {
        return discountIds;
    }

    public double getFreight() {
        return freight;
    }

    public String getId() {
        return id;
    }

    public String getInvoiceState() {
        return invoiceState;
    }

    public String getIsBilling() {
        return isBilling;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOparetionCenterId() {
        return oparetionCenterId;
    }

    /**
     * Returns the field itself rather than a copy, so adding or removing items through the
     * returned list changes this order.
     */
    public List<ModelOrderItem> getOrderItems() {
        return orderItems;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public ModelOrderState getOrderState() {
        return orderState;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isInstallation() {
        return installation;
    }

    public void setInstallation(boolean installation) {
        this.installation = installation;
    }

    public boolean isDistribution() {
        return distribution;
    }

    public void setDistribution(boolean distribution) {
        this.distribution = distribution;
    }

    public String getLogisticsRemarks() {
        return logisticsRemarks;
    }

    public void setLogisticsRemarks(String logisticsRemarks) {
        this.logisticsRemarks = logisticsRemarks;
    }

    public String getDistributionMode() {
        return distributionMode;
    }

    public void setDistributionMode(String distributionMode) {
        this.distributionMode = distributionMode;
    }

    public String getDistributionClerk() {
        return distributionClerk;
    }

    public void setDistributionClerk(String distributionClerk) {
        this.distributionClerk = distributionClerk;
    }

    public String getDistributionClerkPhone() {
        return distributionClerkPhone;
    }

    public void setDistributionClerkPhone(String distributionClerkPhone) {
        this.distributionClerkPhone = distributionClerkPhone;
    }

    public String getDistributionAppointTime() {
        return distributionAppointTime;
    }

    public void setDistributionAppointTime(String distributionAppointTime) {
        this.distributionAppointTime = distributionAppointTime;
    }

    public int getOrderStatusId() {
        return orderStatusId;
    }

    public int getOrderType() {
        return orderType;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public int getPaymentThis() {
        return paymentThis;
    }

    public String getPosName() {
        return posName;
    }

    public String getSalesId() {
        return salesId;
    }

    public String getSectionOperate() {
        return sectionOperate;
    }

    public String getServiceCityId() {
        return serviceCityId;
    }

    public String getServiceCountyId() {
        return serviceCountyId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getTradeNO() {
        return tradeNO;
    }

    public String getDeliveryNumber() {
        return deliveryNumber;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Returns true when the receive time is less than 15 days (15 × 24 × 60 × 60 × 1000 =
     * 1,296,000,000 ms) before the server time. It returns false when the gap is 15 days or more,
     * or when receiveTime cannot be parsed. A receive time later than the server time gives a
     * negative gap and therefore true.
     */
    public boolean inSevenDay() {
        // Starts false so that a parse failure, which skips the assignment below, falls through to
        // false.
        boolean inSevenDay = false;
        // A new formatter per call means no SimpleDateFormat parse state is shared between
        // callers. The pattern needs the ".S" fraction, so text that ends at the seconds fails to
        // parse and the method returns false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        try {
            Date date = sdf.parse(receiveTime);
            // Must be in epoch milliseconds, because it is subtracted from date.getTime(), which
            // the standard library returns in that unit.
            long time = TimeSync.getInstance().getServerTime();
            // 签收后15天内（毫秒）
            if ((time - date.getTime()) < 15L * 24 * 60 * 60 * 1000) {
                // For example, a server time 10 days after receipt gives 864,000,000 ms, which is
                // below 1,296,000,000, so the method returns true. A gap of 16 days gives
                // 1,382,400,000 and leaves the result false.
                inSevenDay = true;
            }
        } catch (ParseException e) {
            // The exception is only printed, not rethrown, so callers see false and get no other
            // signal of bad input.
            e.printStackTrace();
        }
        return inSevenDay;
    }

    /**
     * Status record attached to the order and filled from the "orderState" object. All seven
     * fields are Strings that default to "", and the class exposes getters only.
     */
    public class ModelOrderState extends JsonWrapper {

        private String id;
        private String orderNumber;
        private String providerId;
        private String name;
        private String stateName;
        private String time;
        private String comment;

        public ModelOrderState() {
            id = "";
            orderNumber = "";
            providerId = "";
            name = "";
            stateName = "";
            time = "";
            comment = "";
        }

        /**
         * super(json) comes first so the getString calls read from this state object rather than
         * from the enclosing order's JSON.
         */
        public ModelOrderState(JSONObject json) {
            super(json);
            id = "";
            orderNumber = "";
            providerId = "";
            name = "";
            stateName = "";
            time = "";
            comment = "";
            id = getString("id");
            orderNumber = getString("orderNumber");
            providerId = getString("providerId");
            name = getString("name");
            stateName = getString("stateName");
            time = getString("time");
            comment = getString("comment");
        }

        public String getComment() {
            return comment;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getProviderId() {
            return providerId;
        }

        public String getStateName() {
            return stateName;
        }

        public String getTime() {
            return time;
        }
    }

    /**
     * One entry of the order's item list, read from an element of the "orderItem" array. As an
     * inner class it needs an enclosing ModelOrder instance to be created.
     */
    public class ModelOrderItem extends JsonWrapper {

        private String id;
        private String orderId;
        private String spuId;
        private String skuId;
        private String img;
        private String name;
        private String attr;
        private int cityType;//城市id
        private int promotionType;//sku活动类型
        private String classValueId;//分类属性id
        private String brandId;//品牌id
        private int returnState;//退货状态
        private int commedityQuantity;//商品数量
        private double salesPrice;//购买单价
        /**
         * Has no explicit default in the no-arg constructor, but as a double it still starts at
         * 0.0.
         */
        private double commission;
        private String orderNumber;// 订单号
        private String createTime;// 下单时间
        private int orderStatusId;// 订单状态

        public ModelOrderItem() {
            id = "";
            orderId = "";
            spuId = "";
            skuId = "";
            img = "";
            name = "";
            attr = "";
            cityType = 0;
            promotionType = 0;
            classValueId = "";
            brandId = "";
            returnState = 0;
            commedityQuantity = 0;
            salesPrice = 0;
            orderNumber = "";
            createTime = "";
            orderStatusId = 0;
        }

        /**
         * Reads fifteen keys from the element. orderNumber, createTime and orderStatusId are not
         * read from JSON; they stay "" and 0 unless their setters are called.
         */
        public ModelOrderItem(JSONObject json) {
            super(json);
            id = "";
            orderId = "";
            spuId = "";
            skuId = "";
            img = "";
            name = "";
            attr = "";
            cityType = 0;
            promotionType = 0;
            classValueId = "";
            brandId = "";
            returnState = 0;
            commedityQuantity = 0;
            salesPrice = 0;
            orderNumber = "";
            createTime = "";
            orderStatusId = 0;
            id = getString("id");
            orderId = getString("orderId");
            spuId = getString("spuId");
            skuId = getString("skuId");
            img = getString("img");
            name = getString("name");
            attr = getString("attr");
            cityType = getInt("cityType");
            promotionType = getInt("promotionType");
            classValueId = getString("classValueId");
            brandId = getString("brandId");
            returnState = getInt("returnState");
            commedityQuantity = getInt("commedityQuantity");
            salesPrice = getDouble("salesPrice");
            // Read last, and unlike the other numbers it has no reset line above, so its value
            // comes solely from getDouble.
            commission = getDouble("commission");
        }

        public String getAttr() {
            return attr;
        }

        public String getBrandId() {
            return brandId;
        }

        public int getCityType() {
            return cityType;
        }

        public String getClassValueId() {
            return classValueId;
        }

        public int getCommedityQuantity() {
            return commedityQuantity;
        }

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getPromotionType() {
            return promotionType;
        }

        public int getReturnState() {
            return returnState;
        }

        public double getSalesPrice() {
            return salesPrice;
        }

        public double getCommission() {
            return commission;
        }

        /**
         * The only numeric field of an item with a setter, so a commission can be changed after
         * parsing while the price and quantity cannot.
         */
        public void setCommission(double commission) {
            this.commission = commission;
        }

        public String getSkuId() {
            return skuId;
        }

        public String getSpuId() {
            return spuId;
        }

        public String getName() {
            return name;
        }

        /**
         * Along with the three setters below, this lets the caller fill in the order-level values
         * the JSON constructor does not read.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public void setOrderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getOrderStatusId() {
            return orderStatusId;
        }

        public void setOrderStatusId(int orderStatusId) {
            this.orderStatusId = orderStatusId;
        }
    }
}
