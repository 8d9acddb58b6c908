/*
 * Home-screen brand entry, parsed entirely by ModelBrand's JSON constructor.
 */
package com.belvonor.yitian.gogo;

import com.belvonor.app.main.model.ModelBrand;

import org.json.JSONObject;

/**
 * A brand of the home screen (MobileAreaBrandInit): the app's ModelBrand (brandId, brandName,
 * brandLogo).
 */
public class HomeBrandModel extends ModelBrand {

    public HomeBrandModel(JSONObject jsonObject) {
        super(jsonObject);
    }
}
