/*
 * Holds one seckill item as text and has no logic of its own. Setters fill each value, and getters
 * give back the product id, name, product price, promotion price and promotion image. Nothing is
 * parsed or checked, so a field that is never set stays null. A price such as "12.50" stays text,
 * and the caller formats or converts it.
 */
package com.belvonor.app.shop.model;

/**
 * One seckill item of a shop's home page, set field by field from the "seckill" array. Every
 * value is kept as the string received.
 */
public class ShopKillEntity {
    private String promotionId;
    private String productId;
    private String promotionName;
    private String promotionImg;
    /**
     * Kept beside productPrice, and both are strings, so comparing the two prices means parsing
     * each one first.
     */
    private String promotionalPrice;
    private String productName;
    private String Numbers;
    private String productPrice;
    private String spikeTime;
    private String spAddress;
    private String spPhone;
    private String spImg;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getPromotionImg() {
        return promotionImg;
    }

    public String getPromotionalPrice() {
        return promotionalPrice;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public void setPromotionImg(String promotionImg) {
        this.promotionImg = promotionImg;
    }

    public void setPromotionalPrice(String promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Assigns the field Numbers, whose name differs from the parameter only in case, so it needs
     * no this.
     */
    public void setNumbers(String numbers) {
        Numbers = numbers;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setSpikeTime(String spikeTime) {
        this.spikeTime = spikeTime;
    }

    public void setSpAddress(String spAddress) {
        this.spAddress = spAddress;
    }

    public void setSpPhone(String spPhone) {
        this.spPhone = spPhone;
    }

    public void setSpImg(String spImg) {
        this.spImg = spImg;
    }
}
