/*
 * Copies the product's five text fields out of its JSON once, at construction. The fields start as
 * empty strings, so each getter is a plain field read.
 */
package obvara.consumer.suning.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A cloud mall (Suning) product: the reply of getProductDetail, which the cart also stores as the
 * item's sku JSON (getJsonObject()). Keys "sku", "name", "model" (the specification shown as the
 * product's attribute), "image" and "introduction" (the description page as HTML). A new instance
 * is an empty product.
 */
public class ModelProductDetail extends JsonWrapper {

    private String sku = "";
    private String name = "";
    private String model = "";
    private String image = "";
    private String introduction = "";

    /**
     * No JSON is read, so every getter returns "". The cart and the detail screen can treat this
     * as "nothing loaded yet".
     */
    public ModelProductDetail() {
        super();
    }

    /**
     * Values are read once here; later changes to the wrapped JSON object do not reach the fields.
     */
    public ModelProductDetail(JSONObject jsonObject) {
        super(jsonObject);
        sku = getString("sku");
        name = getString("name");
        model = getString("model");
        image = getString("image");
        introduction = getString("introduction");
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getImage() {
        return image;
    }

    public String getIntroduction() {
        return introduction;
    }
}
