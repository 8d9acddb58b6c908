/*
 * Wraps one local-service listing JSON object, copying twelve keys into fields in the JSONObject
 * constructor and exposing them through getters only. The no-argument constructor leaves strings
 * null and numbers zero.
 */
package com.belvonor.app.localService.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class LocalServiceListModel extends JsonWrapper {

    public LocalServiceListModel() {
        super();
    }

    /**
     * Several fields read keys with other names: count comes from "saleCount" while
     * newServiceCount comes from "count", imgUrl comes from "serviceImages", newServiceImag from
     * "img", and serviceId from the lower-case "serviceid". Mixing these up swaps the sold count
     * with the other count.
     */
    public LocalServiceListModel(JSONObject object) {
        super(object);
        id = getString("id");
        title = getString("title");
        price = getDouble("price");
        storePrice = getDouble("storePrice");
        count = getInt("saleCount");
        newServiceCount = getInt("count");
        imgUrl = getString("serviceImages");
        newServiceImag = getString("img");
        startTime = getString("startTime");
        endTime = getString("endTime");
        serviceId = getString("serviceid");
        saleprice = getDouble("saleprice");
    }
    private String id;
    private String title;
    private double price; //销售价
    private double storePrice;//门店价(原价)
    private int count;  //已售多少

    private int newServiceCount;
    private String imgUrl;
    private String newServiceImag;

    private String startTime;
    private String endTime;
    public String getServiceId() {
        return serviceId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    private String serviceId;

    public String getId() {
        return id;
    }

    public double getStorePrice() {
        return storePrice;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
    /**
     * Read from the lower-case "saleprice" key, which is separate from price; price comes from
     * "price".
     */
    private double saleprice;
    public double getSaleprice() {
        return saleprice;
    }

    public String getNewServiceImag() {
        return newServiceImag;
    }

    public int getNewServiceCount() {
        return newServiceCount;
    }

}
