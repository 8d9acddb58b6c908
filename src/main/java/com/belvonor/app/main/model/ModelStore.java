/*
 * Builds a store from a JSON object. The constructor first reads the scalar fields, then walks the
 * "commditylist" array and wraps each element in the inner ModelStoreCommdity class. The wrapped
 * items are collected in a list that getCommdities hands out. The inner class is non-static, so
 * each commodity is tied to the ModelStore instance that created it.
 */
package com.belvonor.app.main.model;

import com.belvonor.app.tool.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺
 *
 *
 */

public class ModelStore extends JsonWrapper {

    private String id = "";
    /**
     * Created by the field initializer before any constructor body runs. This lets the JSON
     * constructor append to it, and it gives a store made with no arguments an empty list rather
     * than null.
     */
    private List<ModelStoreCommdity> commdities = new ArrayList<>();
    private String servicename = "";
    private String region_id = "";
    private String region_idEx = "";
    private String imghead = "";
    private int ccount = 0;

    public ModelStore() {

    }

    public ModelStore(JSONObject jsonObject) {
        super(jsonObject);
        id = getString("id");
        servicename = getString("servicename");
        region_id = getString("region_id");
        region_idEx = getString("region_idEx");
        imghead = getString("imghead");
        ccount = getInt("ccount");
        // Elements are appended in array order, so the list keeps the server's ordering. For
        // example, an array of three objects at indexes 0, 1 and 2 becomes list entries 0, 1 and
        // 2.
        JSONArray jsonArray = getJSONArray("commditylist");
        for (int index = 0; index < jsonArray.length(); index++) {
            commdities.add(new ModelStoreCommdity(jsonArray.optJSONObject(index)));
        }
    }

    public class ModelStoreCommdity extends JsonWrapper {

        private String commodityImg = "";
        private String id = "";
        private String commodityName = "";
        private double minprice = 0;

        /**
         * Builds a commodity that has only an image, without any JSON. Its id and name stay "" and
         * minprice stays 0.
         */
        public ModelStoreCommdity(String commodityImg) {
            this.commodityImg = commodityImg;
        }

        public ModelStoreCommdity(JSONObject jsonObject) {
            super(jsonObject);
            commodityImg = getString("commodityImg");
            id = getString("id");
            commodityName = getString("commodityName");
            minprice = getDouble("minprice");
        }

        public String getCommodityImg() {
            return commodityImg;
        }

        public String getCommodityName() {
            return commodityName;
        }

        public String getId() {
            return id;
        }

        public double getMinprice() {
            return minprice;
        }

    }

    public int getCcount() {
        return ccount;
    }

    public List<ModelStoreCommdity> getCommdities() {
        // Returns the store's own list, not a copy. Any change a caller makes is seen by every
        // later getCommdities call on the same store.
        return commdities;
    }

    public String getId() {
        return id;
    }

    public String getImghead() {
        return imghead;
    }

    public String getRegion_id() {
        return region_id;
    }

    public String getRegion_idEx() {
        return region_idEx;
    }

    public String getServicename() {
        return servicename;
    }
}
