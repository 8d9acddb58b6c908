/*
 * Read-only view of one bank parsed from a JSON object, covering both rows of the bank list and
 * the bank inside a bound card. The no-argument constructor leaves every string at its "" default
 * and payMode at 0. The JSON constructor overwrites all five fields once, and nothing changes them
 * afterwards.
 */
package com.belvonor.app.money.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A bank (listbank rows, and the "bank" of a bound card): keys "id", "name", "icon", "code"
 * (the bank code sent with a card payment) and "payMode" (1 = pay after an SMS check, with expiry
 * date and CVV2 for credit cards; 2 = pay online directly). A new instance is an empty bank whose
 * getters return "".
 */
public class ModelBank extends JsonWrapper {

    private String id = "";
    private String name = "";
    private String icon = "";
    private String code = "";
    /**
     * Defaults to 0, which is neither of the two documented modes.
     */
    private int payMode;

    public ModelBank() {
        super();
    }

    public ModelBank(JSONObject jsonObject) {
        super(jsonObject);
        id = getString("id");
        name = getString("name");
        icon = getString("icon");
        code = getString("code");
        payMode = getInt("payMode");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getCode() {
        return code;
    }

    public int getPayMode() {
        return payMode;
    }
}
