/*
 * Holds one payment option as a numeric code and a display name, built with the online default,
 * from explicit values, or from a JSON object, and written back out to JSON by toJsonObject.
 */
package com.belvonor.app.cart.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment option for a cart, sent as the order's "paymentType"; a default-constructed instance is
 * online payment, the only option the checkout dialogs offer.
 */
public class ModelCartPayType extends JsonWrapper {
    /**
     * Type codes paired with the display names below; the default field values use the online
     * pair.
     */
    public static final int TYPE_ON_DELIVERY = 1;
    public static final int TYPE_ONLINE = 2;
    public static final String NAME_ON_DELIVERY = "货到付款";
    public static final String NAME_ONLINE = "在线支付";
    private int type = TYPE_ONLINE;
    private String name = NAME_ONLINE;

    public ModelCartPayType() {
    }

    /**
     * Name comes first, then type; neither is checked against the constants above.
     */
    public ModelCartPayType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Both fields are read from the wrapped JSON through JsonWrapper and replace the online
     * defaults.
     */
    public ModelCartPayType(JSONObject json) {
        super(json);
        name = getString("name");
        type = getInt("type");
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes the same "name" and "type" keys the JSON constructor reads, so the output can be
     * parsed back into an equal option.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
