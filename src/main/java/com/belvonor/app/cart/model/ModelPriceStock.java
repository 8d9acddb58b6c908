/*
 * Holds a SKU's stock count and price read from JSON, and prefers the promotion fields when they
 * are present.
 */
package com.belvonor.app.cart.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelPriceStock extends JsonWrapper {
    private int stock = 0;
    private double price = 0;
    private String skuId = "";

    public ModelPriceStock() {

    }

    public ModelPriceStock(JSONObject jsonObject) {
        super(jsonObject);
        // The key's presence decides the source: {"promotionNum":5,"stock":40} gives stock 5, and
        // {"stock":40} gives 40. The price follows the same rule, with "proprice" taking priority
        // over "price".
        if (jsonObject.has("promotionNum")) {
            stock = getInt("promotionNum");
        } else {
            stock = getInt("stock");
        }
        if (jsonObject.has("proprice")) {
            price = getDouble("proprice");
        } else {
            price = getDouble("price");
        }
        skuId = getString("skuId");
    }

    public double getPrice() {
        return price;
    }

    public String getSkuId() {
        return skuId;
    }

    public int getStock() {
        return stock;
    }
}
