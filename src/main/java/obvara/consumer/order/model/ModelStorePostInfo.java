/*
 * Delivery details for one business district: whether delivery is supported, package count,
 * postage, delivery method and payment method. They are read from JSON through the JsonParser
 * base, with sendType and payment falling back to "送货上门" (home delivery) and "在线支付" (online
 * payment) when empty. The two setters let those choices be replaced, and toJsonObject writes all
 * five fields back under the same keys they were read from.
 */
package obvara.consumer.order.model;

import android.text.TextUtils;

import com.belvonor.app.tool.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各个商圈配货信息
 **/
public class ModelStorePostInfo extends JsonParser {

    //配货类型
    private boolean supportForDelivery = false;
    //配货件数
    private double hawManyPackages = 0;
    //邮费
    private double postage = 0;
    //配送方式
    private String sendType = "送货上门";
    //支付方式
    private String payment = "在线支付";

    public ModelStorePostInfo() {
    }

    public ModelStorePostInfo(JSONObject object) {

        super(object);

        // The key is spelled hawManyPackages here and in toJsonObject, so both must change
        // together.
        hawManyPackages = getDouble("hawManyPackages");
        postage = getDouble("postage");
        supportForDelivery = getBoolean("supportForDelivery");
        sendType = getString("sendType");
        payment = getString("payment");

        // The getString calls above overwrite the field initialisers, so an empty or null result
        // is replaced with the same defaults again; TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(sendType)) {
            sendType = "送货上门";
        }
        if (TextUtils.isEmpty(payment)) {
            payment = "在线支付";
        }

    }

    public double getHawManyPackages() {
        return hawManyPackages;
    }

    public String getPayment() {
        return payment;
    }

    public double getPostage() {
        return postage;
    }

    public String getSendType() {
        return sendType;
    }

    public boolean isSupportForDelivery() {
        return supportForDelivery;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    /**
     * A new JSONObject is built on each call. If a put throws, for instance JSONObject rejecting a
     * NaN or infinite postage, the exception is only printed and the object is returned holding
     * just the keys added before it.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hawManyPackages", hawManyPackages);
            jsonObject.put("postage", postage);
            jsonObject.put("supportForDelivery", supportForDelivery);
            jsonObject.put("sendType", sendType);
            jsonObject.put("payment", payment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
