/*
 * Adds nothing to its parent: each listing row is parsed and read exactly like a hot-sale row.
 */
package obvara.consumer.suning.model;

import com.belvonor.app.suning.model.ModelHotSale;

import org.json.JSONObject;

/**
 * A cloud mall product of a listing (findSnProductByPage rows): the same row as ModelHotSale
 * ("sku", "name", "image") under the name the listing screens use.
 */
public class ModelProduct extends ModelHotSale {

    public ModelProduct(JSONObject jsonObject) {
        super(jsonObject);
    }
}
