/*
 * Immutable wallet transaction built from a JSON row. The direction flag is read as text and
 * turned into a boolean, so the server may send it either as a boolean or as 0 or 1.
 */
package com.belvonor.app.money.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A wallet transaction (databody.data rows of the trade history): "amount", "description",
 * "datatime" as text, and "amountFlow", true (or 1) for money coming in and false (or 0) for money
 * going out.
 */
public class ModelTrade extends JsonWrapper {

    private double amount;
    private String description;
    private String datatime;
    private boolean amountFlow;

    public ModelTrade(JSONObject jsonObject) {
        super(jsonObject);
        amount = getDouble("amount");
        description = getString("description");
        datatime = getString("datatime");
        // The comparison ignores case for "true", so "TRUE" counts as incoming. Any other text,
        // for example "2", "yes" or a missing key, reads as outgoing.
        String flow = getString("amountFlow");
        amountFlow = "true".equalsIgnoreCase(flow) || "1".equals(flow);
    }

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getDatatime() {
        return datatime;
    }

    public boolean isAmountFlow() {
        return amountFlow;
    }
}
