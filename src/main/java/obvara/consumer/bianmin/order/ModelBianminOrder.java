/*
 * Holds one recharge order row read from its JSON object: the constructor copies each key once
 * into a field through the inherited JsonWrapper getters, and every getter returns that stored
 * copy.
 */
package obvara.consumer.bianmin.order;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

/**
 * A recharge order of the member (便民 orders, findOrderByMember rows). "rechargeType" names the
 * kind of top-up (phone, Q coins, game card); "game_area" and "game_server" are set only for game
 * cards. State and time come as display text.
 */
public class ModelBianminOrder extends JsonWrapper {

    private String rechargeAccount;
    private String rechargeType;
    /**
     * Both amounts are read as doubles through getDouble. What a missing key yields depends on
     * JsonWrapper, not on this class.
     */
    private double rechargeMoney;
    private int rechargeNum;
    private String game_area;
    private String game_server;
    private String orderState;
    private String orderTime;
    private double sellprice;

    /**
     * Every field is filled here and never assigned again. A later change to the wrapped
     * JSONObject is therefore not seen through these getters.
     */
    public ModelBianminOrder(JSONObject jsonObject) {
        super(jsonObject);
        rechargeAccount = getString("rechargeAccount");
        rechargeType = getString("rechargeType");
        rechargeMoney = getDouble("rechargeMoney");
        rechargeNum = getInt("rechargeNum");
        // The field and getter names keep the underscores of the JSON keys, so each key maps to a
        // field of the same spelling.
        game_area = getString("game_area");
        game_server = getString("game_server");
        orderState = getString("orderState");
        orderTime = getString("orderTime");
        sellprice = getDouble("sellprice");
    }

    public String getRechargeAccount() {
        return rechargeAccount;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public double getRechargeMoney() {
        return rechargeMoney;
    }

    public int getRechargeNum() {
        return rechargeNum;
    }

    public String getGame_area() {
        return game_area;
    }

    public String getGame_server() {
        return game_server;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public double getSellprice() {
        return sellprice;
    }
}
