/*
 * Wraps an org.json object and offers typed readers that never return null. When the wrapped
 * object or the key is absent, they fall back to an empty string, an empty container, zero or
 * false. Subclasses read their fields through these readers.
 */
package com.belvonor.app.tool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON解析
 */
public class JsonParser {

    protected JSONObject jsonObject = new JSONObject();

    public JsonParser() {
        super();
    }

    public JsonParser(JSONObject jsonObject) {
        super();
        this.jsonObject = jsonObject;
    }

    /**
     * optString gives "" for a missing key, and a stored text of "null" in any letter case is also
     * turned into "".
     */
    protected String getString(String key) {
        return jsonObject == null ? "" : jsonObject.optString(key).equalsIgnoreCase("null") ? "" : jsonObject.optString(key);
    }

    /**
     * A new empty object is returned when the key is missing or holds a non-object, so callers can
     * chain reads without null checks.
     */
    protected JSONObject getJSONObject(String key) {
        return jsonObject == null ? new JSONObject() : jsonObject.optJSONObject(key) == null ? new JSONObject() : jsonObject.optJSONObject(key);
    }

    protected JSONArray getJSONArray(String key) {
        return jsonObject == null ? new JSONArray() : jsonObject.optJSONArray(key) == null ? new JSONArray() : jsonObject.optJSONArray(key);
    }

    protected int getInt(String key) {
        return jsonObject == null ? 0 : jsonObject.optInt(key);
    }

    protected long getLong(String key) {
        return jsonObject == null ? 0 : jsonObject.optLong(key);
    }

    /**
     * optDouble yields NaN for a missing or non-numeric value, and that NaN is mapped to 0.
     */
    protected double getDouble(String key) {
        return jsonObject == null ? 0 : Double.isNaN(jsonObject.optDouble(key)) ? 0 : jsonObject.optDouble(key);
    }

    protected boolean getBoolean(String key) {
        return jsonObject == null ? false : jsonObject.optBoolean(key);
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
