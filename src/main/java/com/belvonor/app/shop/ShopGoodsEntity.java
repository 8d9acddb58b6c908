package com.belvonor.app.shop;

/**
 * One goods row of a shop (image, name, price), strings as received.
 */
public class ShopGoodsEntity {
    private String images;
    private String name;
    private String price;

    public String getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
