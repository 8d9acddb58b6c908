/*
 * Serializable holder for one product entry with six text fields: image, id, minimum price,
 * number, name and sales count. Every value is stored and returned as the given String, with no
 * parsing or checks.
 */
package com.belvonor.app.localbusiness;

import java.io.Serializable;

public class LocalLoveEntity implements Serializable {
    private String commodityImg;//图片
    private String id;//商品id，点击进入商品详情
    private String minprice;//价格
    private String number;//商品编码
    private String commodityName;//商品名称
    private String saleCount;//销量

    /**
     * Leaves all six fields null until the setters run.
     */
    public LocalLoveEntity() {
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, and a null field prints as 'null'.
        return "LocalLoveEntity{" +
                "commodityImg='" + commodityImg + '\'' +
                ", id='" + id + '\'' +
                ", minprice='" + minprice + '\'' +
                ", number='" + number + '\'' +
                ", commodityName='" + commodityName + '\'' +
                ", saleCount='" + saleCount + '\'' +
                '}';
    }

    public String getCommodityImg() {
        return commodityImg;
    }

    public void setCommodityImg(String commodityImg) {
        this.commodityImg = commodityImg;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMinprice() {
        return minprice;
    }

    public void setMinprice(String minprice) {
        this.minprice = minprice;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    /**
     * Parameters run in the order img, name, id, minprice, number, saleCount, which is not the
     * field order. Positional calls must follow this list. For example, id comes third here, not
     * second.
     */
    public LocalLoveEntity(String commodityImg, String commodityName, String id, String minprice, String number, String saleCount) {
        this.commodityImg = commodityImg;
        this.commodityName = commodityName;
        this.id = id;
        this.minprice = minprice;
        this.number = number;
        this.saleCount = saleCount;
    }
}
