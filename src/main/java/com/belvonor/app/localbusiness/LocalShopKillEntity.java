/*
 * Read-only Gson target: fields have getters only, so values come from the JSON keys of the same
 * names and stay null when a key is missing.
 */
package com.belvonor.app.localbusiness;

/**
 * One seckill row of a local shop's home page, filled by Gson from the "during" / "NotStarted"
 * arrays. Prices and counts stay strings as received; start and end are millisecond strings.
 */
public class LocalShopKillEntity {
    private String productId;
    private String commodityImg;
    private String price;
    private String killPrice;
    /**
     * Both times have to be parsed, e.g. with Long.parseLong, before they can be compared with the
     * current time or with each other.
     */
    private String startTime;
    private String endTime;
    private String saleCount;

    public String getProductId() {
        return productId;
    }

    public String getCommodityImg() {
        return commodityImg;
    }

    public String getPrice() {
        return price;
    }

    public String getKillPrice() {
        return killPrice;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSaleCount() {
        return saleCount;
    }
}
