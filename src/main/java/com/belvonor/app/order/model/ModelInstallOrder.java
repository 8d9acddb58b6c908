/*
 * Reads an install order's installState integer and its nested "orders" object, wrapping the
 * latter as a ModelOrder, once at construction.
 */
package com.belvonor.app.order.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class ModelInstallOrder extends JsonWrapper {

    private int installState;
    private ModelOrder order;

    public ModelInstallOrder(JSONObject object) {
        super(object);
        this.installState = getInt("installState");
        // Built eagerly here; getOrder always returns this same instance.
        this.order = new ModelOrder(getJSONObject("orders"));
    }

    public int getInstallState() {
        return installState;
    }

    public ModelOrder getOrder() {
        return order;
    }

}
