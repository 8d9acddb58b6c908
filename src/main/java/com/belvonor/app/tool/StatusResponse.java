/*
 * Parses the envelope variant that carries its message under "msg" and its payload under
 * "databody", reading each once in the constructor.
 */
package com.belvonor.app.tool;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusResponse extends JsonWrapper {

    private String state = "";
    private String msg = "";
    private JSONObject dataObject = new JSONObject();
    private JSONArray dataArray = new JSONArray();

    public StatusResponse(JSONObject jsonObject) {
        super(jsonObject);
        state = getString("state");
        msg = getString("msg");
        // databody is read both ways; since it holds either an object or an array, at most one of
        // the two fields is non-empty.
        dataObject = getJSONObject("databody");
        dataArray = getJSONArray("databody");
    }

    public JSONObject getDataObject() {
        return dataObject;
    }

    public JSONArray getDataArray() {
        return dataArray;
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
