/*
 * Copies the order number, goods total and freight from the reply when built. No sum is stored:
 * the amount to pay is getZongjine plus getFreight, so 100 with 8 freight gives 108.
 */
package obvara.consumer.suning.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * The reply of placing a cloud mall order (CreatSuNingOrder dataMap): its "orderNumber", the goods
 * total "zongjine" (总金额) and the "freight"; the member pays both.
 */
public class ModelSuningOrderResult extends JsonWrapper {

    private String orderNumber;
    private double zongjine;
    private double freight;

    public ModelSuningOrderResult(JSONObject jsonObject) {
        super(jsonObject);
        orderNumber = getString("orderNumber");
        zongjine = getDouble("zongjine");
        freight = getDouble("freight");
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public double getZongjine() {
        return zongjine;
    }

    public double getFreight() {
        return freight;
    }
}
