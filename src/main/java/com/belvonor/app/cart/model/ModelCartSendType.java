/*
 * Holds one delivery option for a cart as a numeric type code and a display name, built empty,
 * from explicit values or from JSON with "name" and "type" keys, and written back to JSON with the
 * same two keys.
 */
package com.belvonor.app.cart.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelCartSendType extends JsonWrapper {
    public static final int TYPE_SELF = 1;
    public static final int TYPE_FREIGHT = 2;
    public static final int TYPE_STORE = 3;
    public static final String NAME_SELF = "门店自提";
    public static final String NAME_FREIGHT = "物流配送";
    public static final String NAME_STORE = "商家配送";
    /**
     * Without arguments the option is type 2 with the matching freight name; the two-argument
     * constructor sets name and type separately, so nothing checks that they match.
     */
    private int type = 2;
    private String name = NAME_FREIGHT;

    public ModelCartSendType() {
    }

    public ModelCartSendType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public ModelCartSendType(JSONObject json) {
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
