/*
 * Holds a top-up quote read once from the server object, or an empty quote from the no-argument
 * constructor.
 */
package obvara.consumer.bianmin;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * What a top-up of a phone or broadband number costs (findPhoneInfo "object"): "sellprice", the
 * price to pay, and "area", the region and carrier of the number. A price of 0 means the number
 * cannot be topped up with that value; a new instance is such an empty quote.
 */
public class ModelChargeInfo extends JsonWrapper {

    private double sellprice;
    /**
     * Defaults to "" so an empty quote returns "" rather than null.
     */
    private String area = "";

    public ModelChargeInfo() {
        super();
    }

    public ModelChargeInfo(JSONObject jsonObject) {
        super(jsonObject);
        // Callers treat 0 here as a number that cannot be topped up with the chosen value.
        sellprice = getDouble("sellprice");
        area = getString("area");
    }

    public double getSellprice() {
        return sellprice;
    }

    public String getArea() {
        return area;
    }
}
