/*
 * Plain serializable holder for one recommended product, with its id, name, price, image address
 * and product id all kept as strings, plus getters, setters and a toString that prints every
 * field.
 */
package com.belvonor.app.localbusiness;

import java.io.Serializable;

/**
 * Implements Serializable with no serialVersionUID declared, so Java's default computed one
 * applies to its five string fields.
 */
public class LocalShopRecommendEntity implements Serializable {

    private String id;// 编号
    private String prodctName;// 商品名称
    private String price;// 价格
    private String productImg;// 商品图片地址
    private String spuId;// 商品id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProdctName() {
        return prodctName;
    }

    public void setProdctName(String prodctName) {
        this.prodctName = prodctName;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public String getSpuId() {
        return spuId;
    }

    public void setSpuId(String spuId) {
        this.spuId = spuId;
    }

    @Override
    public String toString() {
        return "LocalShopRecommendEntity{" +
                "id='" + id + '\'' +
                ", prodctName='" + prodctName + '\'' +
                ", price='" + price + '\'' +
                ", productImg='" + productImg + '\'' +
                ", spuId='" + spuId + '\'' +
                '}';
    }

    /**
     * Parameters come in the order id, price, prodctName, productImg, spuId, which differs from
     * the field order, so callers must pass the price second and the name third.
     */
    public LocalShopRecommendEntity(String id, String price, String prodctName, String productImg, String spuId) {
        this.id = id;
        this.price = price;
        this.prodctName = prodctName;
        this.productImg = productImg;
        this.spuId = spuId;
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public LocalShopRecommendEntity() {
    }
}
