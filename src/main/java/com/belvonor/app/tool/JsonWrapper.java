/*
 * Base class that reads fields from a JSONObject without throwing. Each getter returns an empty or
 * zero default whenever the object is null, the key is missing or the value has the wrong type.
 * Subclasses call the protected getters from their constructors.
 */
package com.belvonor.app.tool;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonWrapper {

    protected JSONObject jsonObject = new JSONObject();

    public JsonWrapper() {

    }

    /**
     * A null argument is allowed; every getter then returns its default.
     */
    public JsonWrapper(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    protected String getString(String key) {
        if (jsonObject == null) {
            return "";
        } else {
            // optString turns a JSON null into the text "null", so that text in any letter case
            // becomes ""; a real string value of "NULL" is blanked as well.
            String result = jsonObject.optString(key);
            if (result.equalsIgnoreCase("null")) {
                result = "";
            }
            return result;
        }
    }

    protected JSONObject getJSONObject(String key) {
        if (jsonObject == null) {
            return new JSONObject();
        } else {
            JSONObject object = jsonObject.optJSONObject(key);
            if (object == null) {
                // The empty object or array returned here is new and not stored, so writes to it
                // never reach jsonObject.
                object = new JSONObject();
            }
            return object;
        }
    }

    protected JSONArray getJSONArray(String key) {
        if (jsonObject == null) {
            return new JSONArray();
        } else {
            JSONArray array = jsonObject.optJSONArray(key);
            if (array == null) {
                array = new JSONArray();
            }
            return array;
        }
    }

    protected int getInt(String key) {
        if (jsonObject == null) {
            return 0;
        } else {
            // optInt and optLong give 0 for missing or unparsable values and truncate decimals,
            // e.g. 3.9 gives 3.
            return jsonObject.optInt(key);
        }
    }

    protected long getLong(String key) {
        if (jsonObject == null) {
            return 0;
        } else {
            return jsonObject.optLong(key);
        }
    }

    protected double getDouble(String key) {
        if (jsonObject == null) {
            return 0;
        } else {
            double result = jsonObject.optDouble(key);
            // optDouble gives NaN when the key is missing or not numeric, so 0 is returned
            // instead.
            if (Double.isNaN(result)) {
                result = 0;
            }
            return result;
        }
    }

    protected boolean getBoolean(String key) {
        if (jsonObject == null) {
            return false;
        } else {
            return jsonObject.optBoolean(key);
        }
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
