/*
 * Adds no fields or behaviour to ModelRecomm; it only gives the pavilion's recommended rows their
 * own type.
 */
package com.belvonor.app.nongtechan.model;

import com.belvonor.app.recomm.model.ModelRecomm;

import org.json.JSONObject;

/**
 * A recommended product of the specialty pavilion home ("recommend" of agriculturalMuseum/index):
 * the same row as ModelRecomm under the name the pavilion screens use.
 */
public class ModelRecommNTG extends ModelRecomm {

    public ModelRecommNTG(JSONObject object) {
        super(object);
    }
}
