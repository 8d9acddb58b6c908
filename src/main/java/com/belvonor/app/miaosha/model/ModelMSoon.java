/*
 * Extends the parent row with one more JSON field, read through the inherited getLong once
 * super(object) has run; the value is fixed after construction and only exposed through the
 * getter.
 */
package com.belvonor.app.miaosha.model;

import com.belvonor.app.shop.model.SupplyScSales;

import org.json.JSONObject;

/**
 * A seckill (限时秒杀) row: the promoted product of SupplyScSales ("price", "killPrice", "saleCount"
 * left) plus "startTime", the start of the sale in milliseconds, which the list counts down to
 * against the server time.
 */
public class ModelMSoon extends SupplyScSales {

    private long startTime;

    public ModelMSoon(JSONObject object) {
        super(object);
        startTime = getLong("startTime");
    }

    public long getStartTime() {
        return startTime;
    }
}
