/*
 * Reads a response envelope once, when it is constructed: state, message, cache key, a data list
 * with its total count, and two object payloads. The getters are then plain field reads.
 */
package com.belvonor.app.tool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求数据解析
 */
public class JsonResponse extends JsonParser {

    private String message = "";
    private String state = "";
    private String cacheKey = "";
    private JSONArray dataList = new JSONArray();
    private int totalCount = 0;
    private JSONObject dataMap = new JSONObject();
    private JSONObject object = new JSONObject();

    /**
     * Because the parent readers supply defaults, every field is non-null even when a key is
     * missing or the given object is null.
     */
    public JsonResponse(JSONObject jsonObject) {
        super(jsonObject);
        this.message = getString("message");
        this.state = getString("state");
        this.cacheKey = getString("cacheKey");
        this.dataList = getJSONArray("dataList");
        this.totalCount = getInt("totalCount");
        this.dataMap = getJSONObject("dataMap");
        this.object = getJSONObject("object");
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

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Case-insensitive, so "success" also counts. An empty or missing state gives false.
     */
    public boolean isSuccess() {
        return state.equalsIgnoreCase("SUCCESS");
    }
}
