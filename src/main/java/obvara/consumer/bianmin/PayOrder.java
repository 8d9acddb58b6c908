/*
 * Reads both key pairs of the two order kinds from one JSON object, so one class serves both
 * recharge flows.
 */
package obvara.consumer.bianmin;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * The order a recharge request creates (dataMap of addPhoneOrder / addGameOrder), to be paid next.
 * The phone top-up names its fields "orderNumber" and "amount", the game-card order "orderNo" and
 * "money"; each getter reads its own key.
 */
public class PayOrder extends JsonWrapper {

    private String orderNumber;
    private double amount;
    private String orderNo;
    private double money;

    /**
     * All four keys are read regardless of order kind. The pair absent for this order keeps
     * whatever JsonWrapper returns for a missing key, so callers must pick the getter pair that
     * matches the request they made.
     */
    public PayOrder(JSONObject jsonObject) {
        super(jsonObject);
        orderNumber = getString("orderNumber");
        amount = getDouble("amount");
        orderNo = getString("orderNo");
        money = getDouble("money");
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public double getAmount() {
        return amount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public double getMoney() {
        return money;
    }
}
