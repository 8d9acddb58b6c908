/*
 * Immutable withdrawal record built once from its JSON row; the five values are copied in the
 * constructor and only read afterwards. The card number is kept whole here, so any shortening to
 * the last four digits is left to the screen that shows it.
 */
package com.belvonor.app.money.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A withdrawal to a bank card (databody.data rows of the withdrawal history): "amount", the bank's
 * name "userbank", the card number "userbankid" (the screen shows its last four digits),
 * "datatime" as text and the state text.
 */
public class ModelTakeOutHistory extends JsonWrapper {

    private double amount;
    private String userbank;
    private String userbankid;
    private String datatime;
    private String state;

    public ModelTakeOutHistory(JSONObject jsonObject) {
        super(jsonObject);
        amount = getDouble("amount");
        userbank = getString("userbank");
        // Stored as the full string from the reply.
        userbankid = getString("userbankid");
        datatime = getString("datatime");
        state = getString("state");
    }

    public double getAmount() {
        return amount;
    }

    public String getUserbank() {
        return userbank;
    }

    public String getUserbankid() {
        return userbankid;
    }

    public String getDatatime() {
        return datatime;
    }

    public String getState() {
        return state;
    }
}
