/*
 * Holds one order's installation-assignment record, read once from a JSON object. The constructor
 * hands the object to JsonWrapper, and every field then fills itself from a JSON key. Callers only
 * read the values through getters. Two static helpers turn the assignType and sureType codes into
 * Chinese labels for display.
 */
package com.belvonor.app.order.install;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * 安装分配信息
 */
public class AssignInfo extends JsonWrapper {

    /**
     * Java runs field initializers after super(jsonObject) returns, so these
     * getString/getInt/getBoolean calls read the object passed to the constructor. Note that the
     * order id comes from the key "id", not "orderId".
     */
    private String orderId = getString("id");
    /**
     * 订单编号
     */
    private String orderNumber = getString("orderNumber");
    /**
     * 门店编号
     */
    private String storeId = getString("storeId");
    /**
     * 第三方编号
     */
    private String supplierId = getString("supplierId");
    /**
     * 门店名字
     */
    private String storeName = getString("storeName");
    /**
     * 用户编号
     */
    private String userAccount = getString("userAccount");
    /**
     * 收货人名字
     */
    private String consignee = getString("consignee");
    /**
     * 收货人手机号
     */
    private String consigneePhone = getString("consigneePhone");
    /**
     * 收货人地址
     */
    private String consigneeAddress = getString("consigneeAddress");
    /**
     * 安装分配人类型
     */
    private int assignType = getInt("assignType");//1门店，2供应商
    /**
     * 是否分配安装
     */
    private boolean assign = getBoolean("assign");
    /**
     * 安装人名字
     */
    private String installationMan = getString("installationMan");
    /**
     * 安装人手机号
     */
    private String installationPhone = getString("installationPhone");
    /**
     * 安装分配时间
     */
    private String assignTime = getString("assignTime");
    /**
     * 是否安排安装
     */
    private boolean install = getBoolean("install");
    /**
     * 安装时间
     */
    private String installationTime = getString("installationTime");
    /**
     * 是否安装确认
     */
    private boolean sure = getBoolean("sure");
    /**
     * 安装确认人类型
     */
    private int sureType = getInt("sureType");//1用户，2供应商
    /**
     * 安装情况
     */
    private int installState = getInt("installState");
    /**
     * 安装备注
     */
    private String installRemarks = getString("installRemarks");
    /**
     * 安装凭证图片集合
     */
    private String[] installImages = splitImages(getString("installImages"));
    /**
     * 上次安装预约时间
     */
    private String preSpecifiedTime = getString("preSpecifiedTime");
    /**
     * 安装确认时间
     */
    private String sureTime = getString("sureTime");

    /**
     * Nothing else happens here. All fields are set by their initializers, in declaration order,
     * right after this super call.
     */
    public AssignInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * A null or empty string gives an empty array, so callers never get null. Otherwise the string
     * is split on commas: "a.jpg,b.jpg" gives two entries. Trailing commas are dropped by
     * String.split, but "a,,b" keeps an empty middle entry.
     */
    private static String[] splitImages(String images) {
        if (images == null || images.isEmpty()) {
            return new String[0];
        }
        return images.split(",");
    }

    public String getAssignTime() {
        return assignTime;
    }

    public int getAssignType() {
        return assignType;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getInstallationMan() {
        return installationMan;
    }

    public String getInstallationPhone() {
        return installationPhone;
    }

    public String getInstallationTime() {
        return installationTime;
    }

    /**
     * Returns the field's own array, not a copy, so changes made by a caller show up in later
     * calls.
     */
    public String[] getInstallImages() {
        return installImages;
    }

    public String getInstallRemarks() {
        return installRemarks;
    }

    public int getInstallState() {
        return installState;
    }

    /**
     * True when someone has been assigned to do the installation; the installer's name, phone and
     * assignTime go with it.
     */
    public boolean isAssign() {
        return assign;
    }

    public boolean isInstall() {
        return install;
    }

    /**
     * True once the installation has been confirmed; sureType says who confirmed and sureTime says
     * when.
     */
    public boolean isSure() {
        return sure;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPreSpecifiedTime() {
        return preSpecifiedTime;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public int getSureType() {
        return sureType;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getSureTime() {
        return sureTime;
    }

    /**
     * Maps 1 to 门店 (store) and 2 to 供应商 (supplier), the codes noted on assignType. Any other
     * value, including 0, gives an empty string.
     */
    public static String getAssignTypeName(int type) {
        String result = "";
        switch (type) {
            case 1:
                result = "门店";
                break;
            case 2:
                result = "供应商";
                break;
        }
        return result;
    }

    /**
     * Maps 1 to 消费者 (consumer) and 2 to 供应商 (supplier), the codes used for sureType. Any other
     * value gives an empty string.
     */
    public static String getSureTypeName(int type) {
        String result = "";
        switch (type) {
            case 1:
                result = "消费者";
                break;
            case 2:
                result = "供应商";
                break;
        }
        return result;
    }
}
