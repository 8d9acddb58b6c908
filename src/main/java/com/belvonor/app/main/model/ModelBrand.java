/*
 * Describes a brand in one of two ways. It can come from a JSON object, giving a name, an id and a
 * logo string. It can also be built in code from an id, a name and a drawable resource id for its
 * logo.
 */
package com.belvonor.app.main.model;

import com.belvonor.app.tool.JsonWrapper;
import com.belvonor.yitian.gogo.R;

import org.json.JSONObject;

/**
 * 品牌实体
 *
 *
 */
public class ModelBrand extends JsonWrapper {

    private String brandName = "";
    private String brandId = "";
    private String brandLogo = "";
    /**
     * Stays the loading_default drawable for brands built from JSON or with no arguments, because
     * only the three-argument constructor sets it. That constructor in turn leaves brandLogo as
     * "".
     */
    private int brandLogoRes = R.drawable.loading_default;

    public ModelBrand() {
        super();
    }

    public ModelBrand(String brandId, String brandName, int brandLogoRes) {
        super();
        this.brandId = brandId;
        this.brandName = brandName;
        this.brandLogoRes = brandLogoRes;
    }

    public ModelBrand(JSONObject jsonObject) {
        super(jsonObject);
        brandName = getString("brandName");
        brandId = getString("brandId");
        brandLogo = getString("brandLogo");
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getBrandLogoRes() {
        return brandLogoRes;
    }

}
