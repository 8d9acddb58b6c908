package com.belvonor.app.recomm.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A recommended product (推荐商品): keys "spuId", "prodctName" (spelled so by the server),
 * "productImg" and "price". The shop page and the specialty pavilion receive the same rows, see
 * SupplyScRecomm and ModelRecommNTG.
 */
public class ModelRecomm extends JsonWrapper {

    private String spuId;
    private String prodctName;
    private String productImg;
    private double price;

    public ModelRecomm() {
        super();
    }

    public ModelRecomm(JSONObject object) {
        super(object);
        spuId = getString("spuId");
        prodctName = getString("prodctName");
        productImg = getString("productImg");
        price = getDouble("price");
    }

    public String getSpuId() {
        return spuId;
    }

    public String getProdctName() {
        return prodctName;
    }

    public String getProductImg() {
        return productImg;
    }

    public double getPrice() {
        return price;
    }
}
