/*
 * Reads a response whose payload sits under the key databody, together with state and msg fields,
 * and exposes that payload both as an object and as an array.
 */
package com.belvonor.app.tool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 金额请求数据解析
 */
public class MoneyJsonResponse extends JsonParser {

    private String state = "";
    private String msg = "";
    private JSONObject databodyObject = new JSONObject();
    private JSONArray databodyArray = new JSONArray();

    public MoneyJsonResponse(JSONObject jsonObject) {
        super(jsonObject);
        this.state = getString("state");
        this.msg = getString("msg");
        // Both reads target the same key. Whichever type is actually stored gets filled, and the
        // other stays an empty default, so callers use the getter that matches the endpoint.
        this.databodyObject = getJSONObject("databody");
        this.databodyArray = getJSONArray("databody");
    }

    public JSONObject getDatabodyObject() {
        return databodyObject;
    }

    public JSONArray getDatabodyArray() {
        return databodyArray;
    }

    public String getMsg() {
        return msg;
    }

    public String getState() {
        return state;
    }

    public boolean isSuccess() {
        return state.equalsIgnoreCase("success");
    }
}
