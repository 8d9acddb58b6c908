/*
 * Copies skuId and price from a price row when built, so later reads are plain field reads.
 */
package obvara.consumer.suning.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * The price of a cloud mall product in the delivery city (getProductSNPrice result rows): "skuId"
 * and "price". A price of 0 means the product is not sold there. A new instance has no price.
 */
public class ModelProductPrice extends JsonWrapper {

    private String skuId = "";
    private double price;

    /**
     * skuId stays "" and price keeps Java's default of 0. That reads the same as a product not
     * sold in the delivery city.
     */
    public ModelProductPrice() {
        super();
    }

    public ModelProductPrice(JSONObject jsonObject) {
        super(jsonObject);
        skuId = getString("skuId");
        price = getDouble("price");
    }

    public String getSkuId() {
        return skuId;
    }

    public double getPrice() {
        return price;
    }
}
