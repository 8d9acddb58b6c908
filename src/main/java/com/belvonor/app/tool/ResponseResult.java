/*
 * Parses a response envelope. The constructor copies the top-level fields into private fields
 * once, each defaulting to empty or 0 through JsonWrapper, while the databody getters read the
 * wrapped object again on every call.
 */
package com.belvonor.app.tool;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseResult extends JsonWrapper {

    private String message = "";
    private String state = "";
    private String cacheKey = "";
    private JSONArray dataList = new JSONArray();
    private int totalCount = 0;
    private JSONObject dataMap = new JSONObject();
    private JSONObject object = new JSONObject();
    private JSONObject data = new JSONObject();

    /**
     * Missing keys never throw here, and a response without "state" makes isSuccess false.
     */
    public ResponseResult(JSONObject jsonObject) {
        super(jsonObject);
        message = getString("message");
        state = getString("state");
        cacheKey = getString("cacheKey");
        dataList = getJSONArray("dataList");
        totalCount = getInt("totalCount");
        dataMap = getJSONObject("dataMap");
        object = getJSONObject("object");
        data = getJSONObject("data");
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public JSONArray getDataList() {
        return dataList;
    }

    public JSONObject getDataMap() {
        return dataMap;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getObject() {
        return object;
    }

    public String getState() {
        return state;
    }

    public JSONObject getData() {
        return data;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * "databody" as an object; empty when it is missing or an array.
     */
    public JSONObject getDataObject() {
        return getJSONObject("databody");
    }

    /**
     * "databody" as an array; empty when it is missing or an object.
     */
    public JSONArray getDataArray() {
        return getJSONArray("databody");
    }

    public boolean isSuccess() {
        // The comparison ignores case, so "success" and "Success" also count.
        return state.equalsIgnoreCase("SUCCESS");
    }

}
