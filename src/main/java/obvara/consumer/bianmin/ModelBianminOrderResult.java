/*
 * Reads the order number and the price to pay once, at construction. The getters only return those
 * stored values, so later changes to the wrapped JSON do not show through them.
 */
package obvara.consumer.bianmin;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * The game-card order a recharge request created (addGameOrder dataMap, as the older recharge
 * screen reads it): its "orderNumber" and the price to pay, "sellPrice".
 */
public class ModelBianminOrderResult extends JsonWrapper {

    private String orderNumber;
    private double sellPrice;

    public ModelBianminOrderResult(JSONObject jsonObject) {
        super(jsonObject);
        orderNumber = getString("orderNumber");
        sellPrice = getDouble("sellPrice");
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public double getSellPrice() {
        return sellPrice;
    }
}
