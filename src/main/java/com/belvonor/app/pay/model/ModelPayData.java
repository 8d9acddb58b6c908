/*
 * Holds one payment record that is read from a JSON object through the JsonWrapper getters and
 * written back by toJsonObject. The order type is not a JSON key. It is worked out from
 * orderNumberAndTypes whenever that string is set, in the JSON constructor or through
 * setOrderNumberAndTypes. toJsonObject writes six stored fields but not orderType, so reading that
 * JSON back works the type out again.
 */
package com.belvonor.app.pay.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class ModelPayData extends JsonWrapper {

    private int orderType = 0;
    private String extra = "";
    private String payDetail = "";
    private double totalMoney = 0;
    private String orderNumberAndTypes = "";
    private int number = 0;
    private int payment = 0;

    public ModelPayData() {

    }

    public ModelPayData(JSONObject jsonObject) {
        super(jsonObject);
        number = getInt("number");
        payment = getInt("payment");
        extra = getString("extra");
        payDetail = getString("payDetail");
        totalMoney = getDouble("totalMoney");
        orderNumberAndTypes = getString("orderNumberAndTypes");
        // Must come after orderNumberAndTypes is read, because it parses that field.
        initOrderType();
    }

    /**
     * Parses orderNumberAndTypes as a JSON object and, when the object has exactly one key, takes
     * that key as the integer type; an object whose only key is "3" gives 3. With two or more
     * keys, orderType keeps whatever value it already had. Text that is not a JSON object, or a
     * key that is not a number, lands in the catch and sets 0.
     */
    private void initOrderType() {
        try {
            JSONObject object = new JSONObject(orderNumberAndTypes);
            if (object.length() == 1) {
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    orderType = Integer.parseInt(iterator.next());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            orderType = 0;
        }
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getOrderType() {
        return orderType;
    }

    /**
     * The type kept when orderNumberAndTypes names several orders (0 for a mixed payment); a
     * string with a single order sets it again.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getPayDetail() {
        return payDetail;
    }

    public void setPayDetail(String payDetail) {
        this.payDetail = payDetail;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setOrderNumberAndTypes(String orderNumberAndTypes) {
        this.orderNumberAndTypes = orderNumberAndTypes;
        initOrderType();
    }

    public String getOrderNumberAndTypes() {
        return orderNumberAndTypes;
    }

    public int getPayment() {
        return payment;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    /**
     * A JSONException from any put is only printed, so the returned object then lacks the keys
     * after the one that failed.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("number", number);
            object.put("payment", payment);
            object.put("extra", extra);
            object.put("payDetail", payDetail);
            object.put("totalMoney", totalMoney);
            object.put("orderNumberAndTypes", orderNumberAndTypes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
