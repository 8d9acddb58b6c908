package com.belvonor.app.search.model;

import com.belvonor.app.product.model.ModelFilterProduct;

import org.json.JSONObject;

/**
 * A product row of a keyword search: the same row as ModelFilterProduct under the name the search
 * screens use.
 */
public class ModelSearchProduct extends ModelFilterProduct {

    public ModelSearchProduct(JSONObject object) {
        super(object);
    }
}
