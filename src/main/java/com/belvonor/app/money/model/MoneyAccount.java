/*
 * Holds the current wallet session in a single static instance that init replaces as a whole. No
 * field is ever updated in place, so a new login reply or a logout always swaps the entire session
 * at once.
 */
package com.belvonor.app.money.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * The member's wallet (钱袋子) session, opened by the pay login (/api/member/login, its
 * "databody"). One shared instance: init(null) closes the session, as the screens do before each
 * login and on logout. The session counts as logged in only when the pay server named the
 * wallet account ("payaccount").
 */
public class MoneyAccount extends JsonWrapper {

    /**
     * Starts as a closed session, so getMoneyAccount never returns null, even before the first
     * login.
     */
    private static MoneyAccount moneyAccount = new MoneyAccount(null);

    private String payaccount;
    private double balance;

    private MoneyAccount(JSONObject jsonObject) {
        super(jsonObject);
        payaccount = getString("payaccount");
        balance = getDouble("balance");
    }

    public static void init(JSONObject jsonObject) {
        moneyAccount = new MoneyAccount(jsonObject);
    }

    public static MoneyAccount getMoneyAccount() {
        return moneyAccount;
    }

    public boolean isLogin() {
        // The null check comes first, so a session opened with null answers false before
        // payaccount is read. A reply with an empty "payaccount" also counts as logged out.
        return jsonObject != null && payaccount.length() > 0;
    }

    public String getPayaccount() {
        return payaccount;
    }

    public double getBalance() {
        return balance;
    }
}
