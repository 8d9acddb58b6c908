/*
 * Holds one shop sale entry as plain text: prices, promotion data, product fields and shop contact
 * and image fields, each stored as a String behind a getter and setter with no checks or
 * conversion.
 */
package com.belvonor.app.shop.model;

import java.io.Serializable;

/**
 * Serializable works here because every field is a String, so Java serialization needs no extra
 * handling; a new field of a non-serializable type would break that.
 */
public class ShopSaleEntity implements Serializable{
    /**
     * The price fields stay as text, so parsing, comparing or formatting them as numbers is left
     * to whoever reads them.
     */
    private String price;
    private String promotionIds;
    private String productId;
    private String spAddress;
    private String productName;
    private String productPrice;
    private String promotionalPrice;
    /**
     * The capitalised field name is reached only through getNumbers and setNumbers, so callers
     * never depend on its spelling.
     */
    private String Numbers;
    private String spPhone;
    private String spImg;
    private String promotionImg;
    private String promotionName;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotionIds() {
        return promotionIds;
    }

    public void setPromotionIds(String promotionIds) {
        this.promotionIds = promotionIds;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSpAddress() {
        return spAddress;
    }

    public void setSpAddress(String spAddress) {
        this.spAddress = spAddress;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getPromotionalPrice() {
        return promotionalPrice;
    }

    public void setPromotionalPrice(String promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }

    public String getNumbers() {
        return Numbers;
    }

    public void setNumbers(String Numbers) {
        this.Numbers = Numbers;
    }

    public String getSpPhone() {
        return spPhone;
    }

    public void setSpPhone(String spPhone) {
        this.spPhone = spPhone;
    }

    public String getSpImg() {
        return spImg;
    }

    public void setSpImg(String spImg) {
        this.spImg = spImg;
    }

    public String getPromotionImg() {
        return promotionImg;
    }

    public void setPromotionImg(String promotionImg) {
        this.promotionImg = promotionImg;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }
}
