package com.belvonor.app.shop.model2;

import com.belvonor.app.shop.model.SupplyScSales;

import org.json.JSONObject;

/**
 * A "sale" row of the shop home page, the same row SupplyScSales reads, under the names the newer
 * shop screens use: the sale price is the promotion price ("killPrice").
 */
public class SaleItem extends SupplyScSales {

    public SaleItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getImageUrl() {
        return getCommodityImg();
    }

    public String getProductName() {
        return getCommodityName();
    }

    public double getSalePrice() {
        return getKillPrice();
    }
}
