/*
 * Wraps one special-offer product from JSON. It holds the product id, name and image, the
 * promotion name, and two doubles: the regular productPrice and the promotionPrice. Both prices
 * are read in the constructor and returned as they are, and nothing here checks that the promotion
 * price is the lower one.
 */
package com.belvonor.app.main.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * 特价商品模型
 */

public class ModelTejia extends JsonWrapper {
    private String promotionName = "";
    private String img = "";
    private double productPrice = 0;
    private String productName = "";
    private double promotionPrice = 0;
    private String productId = "";

    public ModelTejia(JSONObject jsonObject) {
        super(jsonObject);

        promotionName = getString("promotionName");
        img = getString("img");
        productPrice = getDouble("productPrice");
        productName = getString("productName");
        promotionPrice = getDouble("promotionPrice");
        productId = getString("productId");

    }

    public String getImg() {
        return img;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public double getPromotionPrice() {
        return promotionPrice;
    }
}
