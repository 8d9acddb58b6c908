/*
 * Represents one coupon read from a JSON object: the JSON constructor copies each field from the
 * key of the same name through the JsonWrapper getters, and the getters return those values
 * unchanged, except getIsHas. Only the first entry of the "availableClass" array is kept, as an
 * AvailableClass. The no-argument constructor leaves each field at its initializer, or at zero for
 * isSales and isOverlap.
 */
package com.belvonor.app.cart.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelCoupon extends JsonWrapper {

    /**
     * Zero is the raw default here; getIsHas reports it as 2.
     */
    private int isHas = 0;
    private String id = "";
    private String couponNo = "";
    private String couponName = "";
    private int useType = 0;
    private int couponType = 0;
    private int isUse = 0;
    private String servicename = "";
    private long endTime = 0;
    /**
     * Name and id of one class entry from "availableClass"; as a non-static inner class, each
     * instance is tied to the ModelCoupon that creates it.
     */
    public class AvailableClass extends JsonWrapper {
        private String typeName = "";
        private int id = 0;

        public AvailableClass() {
        }

        public AvailableClass(JSONObject jsonObject) {
            super(jsonObject);
            typeName = getString("typeName");
            id = getInt("id");
        }

        public int getId() {
            return id;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /**
     * Starts as an empty AvailableClass, so the getter returns an object even when the JSON gives
     * no class entries.
     */
    private ModelCoupon.AvailableClass availableClass = new ModelCoupon.AvailableClass();
    private String couponIdeal = "";
    private int availableMall = 0;
    private long startTime = 0;
    private int issueNumber = 0;
    private double price = 0;
    private double availableMoney = 0;
    private int numbers = 0;
    private String addspId = "";
    private String spId = "";
    private int sptype = 0;
    /**
     * Unlike the fields above, these have no initializer, so they stay zero until the JSON
     * constructor sets them.
     */
    private int isSales;
    private int isOverlap;

    public ModelCoupon() {
    }

    public ModelCoupon(JSONObject jsonObject) {
        super(jsonObject);
        isHas = getInt("isHas");
        id = getString("id");
        couponNo = getString("couponNo");
        couponName = getString("couponName");
        useType = getInt("useType");
        couponType = getInt("couponType");
        isUse = getInt("isUse");
        servicename = getString("servicename");
        endTime = getLong("endTime");
        // Only index 0 is read: with entries [A, B] the coupon keeps A and ignores B, and an empty
        // array keeps the default set above.
        JSONArray jsonArray = getJSONArray("availableClass");
        if (jsonArray.length() > 0) {
            availableClass = new ModelCoupon.AvailableClass(jsonArray.optJSONObject(0));
        }
        couponIdeal = getString("couponIdeal");
        availableMall = getInt("availableMall");
        startTime = getLong("startTime");
        issueNumber = getInt("issueNumber");
        price = getDouble("price");
        availableMoney = getDouble("availableMoney");
        numbers = getInt("numbers");
        addspId = getString("addspId");
        spId = getString("spId");
        sptype = getInt("sptype");
        isSales = getInt("isSales");
        isOverlap = getInt("isOverlap");
    }

    public int getIsHas() {
        // Maps a stored 0 to 2 and returns any other value as it is: raw 0 gives 2 and raw 1 gives
        // 1, and after setIsHas(0) the getter still gives 2.
        return isHas == 0 ? 2 : isHas;
    }

    public void setIsHas(int isHas) {
        this.isHas = isHas;
    }

    public String getId() {
        return id;
    }

    public AvailableClass getAvailableClass() {
        return availableClass;
    }

    public int getAvailableMall() {
        return availableMall;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getCouponIdeal() {
        return couponIdeal;
    }

    public String getCouponNo() {
        return couponNo;
    }

    public int getCouponType() {
        return couponType;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getIssueNumber() {
        return issueNumber;
    }

    public int getIsUse() {
        return isUse;
    }

    public int getNumbers() {
        return numbers;
    }

    public double getAvailableMoney() {
        return availableMoney;
    }

    public double getPrice() {
        return price;
    }

    public String getServicename() {
        return servicename;
    }

    public String getAddspId() {
        return addspId;
    }

    public String getSpId() {
        return spId;
    }

    public int getSptype() {
        return sptype;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getUseType() {
        return useType;
    }

    public int getIsSales() {
        return isSales;
    }

    public int getIsOverlap() {
        return isOverlap;
    }
}
