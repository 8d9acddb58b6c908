/*
 * Wraps a server reply made of state, msg and databody; each subclass turns the databody string
 * into its own Data type through getData(String).
 */
package com.belvonor.app.money.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponse<Data> extends JsonWrapper {

    private String state = getString("state");
    private String msg = getString("msg");
    /**
     * Field initializers run after the JsonWrapper constructor, so they read the wrapped object; a
     * JSONException from getData leaves the constructor.
     */
    private Data data = getData(getString("databody"));

    public JsonResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public String getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public boolean isSuccess() {
        return state.equals("success");
    }

    public abstract Data getData(String dataString) throws JSONException;

}
