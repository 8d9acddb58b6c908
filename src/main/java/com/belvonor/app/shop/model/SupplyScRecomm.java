package com.belvonor.app.shop.model;

import com.belvonor.app.recomm.model.ModelRecomm;

import org.json.JSONObject;

/**
 * A recommended product of a supplier's page ("recommend" of SupplyScModel): the same row as
 * ModelRecomm under the name the shop screens use.
 */
public class SupplyScRecomm extends ModelRecomm {

    public SupplyScRecomm(JSONObject object) {
        super(object);
    }
}
