/*
 * Handlers of the stand-in server for the business roles (stands in for the order service's maker pages): a maker's
 * commission orders and the profit they make. Commission orders live in "makerOrders" {maker (the maker's account),
 * state (1 in effect, 2 not yet), orderNumber, createTime, orderStatusId, orderItem [{commission, ...}]}.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RolesHandlers {

    /** findMakerOrder(memberAccount, state, pageNo, pageSize): a page of the maker's orders in that state. */
    public static Object makerOrders(StandInServer s, Map<String, String> p) throws JSONException {
        String maker = s.member(p);
        String state = p.get("state");
        List<JSONObject> found = new ArrayList<>();
        JSONArray orders = s.collection("makerOrders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.optString("maker").equals(maker) && (state == null || state.isEmpty()
                    || state.equals(order.optString("state")))) {
                found.add(order);
            }
        }
        int size = (int) SearchHandlers.number(p.get("pageSize"), found.size());
        int page = (int) SearchHandlers.number(p.get("pageNo"), 1);
        JSONArray result = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < found.size() && i < page * size; i++) {
            result.put(found.get(i));
        }
        return result;
    }

    /** findMakerProfit(phone): dataMap.settleAmount, the commission of the maker's orders in effect. */
    public static Object makerProfit(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject member = AccountHandlers.findMember(s, p.get("phone"));
        if (member == null) {
            throw new StandInServer.Fail("会员不存在");
        }
        double amount = 0;
        JSONArray orders = s.collection("makerOrders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.optString("maker").equals(member.optString("useraccount")) && order.optInt("state") == 1) {
                JSONArray items = order.optJSONArray("orderItem");
                for (int j = 0; items != null && j < items.length(); j++) {
                    amount += items.getJSONObject(j).optDouble("commission", 0);
                }
            }
        }
        return new JSONObject().put("settleAmount", Math.round(amount * 100) / 100.0);
    }

    /**
     * applyMaker(memberAccount): the member becomes a maker, the agent of the store they belong to (spid); answers
     * the member as the login does.
     */
    public static Object applyMaker(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject member = AccountHandlers.findMember(s, s.member(p));
        if (member == null) {
            throw new StandInServer.Fail("请先登录");
        }
        if (member.optString("isMaker").equals("1") || member.optBoolean("isMaker", false)) {
            throw new StandInServer.Fail("您已经是创客");
        }
        member.put("isMaker", "1").put("recommendAgency", member.optString("spid"));
        return AccountHandlers.view(member);
    }

    /**
     * isServicestation(userPhone): dataMap {status, amount, id, statusExplain, maker} of the member's shop application
     * ("shopApplications"): -1 none, 0 approved, 2 registered and awaiting the fee, 3 rejected.
     */
    public static Object shopStatus(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject application = application(s, p.get("userPhone"));
        if (application == null) {
            return new JSONObject().put("status", -1).put("amount", 0).put("id", "").put("statusExplain", "未申请")
                    .put("maker", false);
        }
        return new JSONObject().put("status", application.getInt("status")).put("amount", application.optDouble("amount", 0))
                .put("id", application.getString("bcid")).put("statusExplain", application.optString("statusExplain"))
                .put("maker", "1".equals(application.optString("isMaker")));
    }

    /**
     * addMerchantsForServicestation(userPhone, servicename, cardNumber, realName, area, onid, store, isMaker,
     * passWord): stores the application; a shop (a station under the centre onid) then awaits its fee (the centre's
     * "fee"), a maker's is approved at once. Answers dataMap {bcid, amount}. One application per phone.
     */
    public static Object applyShop(StandInServer s, Map<String, String> p) throws JSONException {
        String phone = p.get("userPhone");
        if (phone == null || phone.isEmpty()) {
            throw new StandInServer.Fail("请先登录");
        }
        JSONObject old = application(s, phone);
        if (old != null && old.getInt("status") != 3) {
            throw new StandInServer.Fail("您已提交过开店申请");
        }
        JSONObject centre = null;
        JSONArray centres = s.collection("serviceCenters");
        for (int i = 0; i < centres.length(); i++) {
            if (centres.getJSONObject(i).optString("id").equals(p.get("onid"))) {
                centre = centres.getJSONObject(i);
            }
        }
        if (centre == null) {
            throw new StandInServer.Fail("请选择上级机构");
        }
        boolean maker = "1".equals(p.get("isMaker"));
        JSONObject application = new JSONObject();
        for (Map.Entry<String, String> entry : p.entrySet()) {
            if (!entry.getKey().equals("passWord")) {
                application.put(entry.getKey(), entry.getValue());
            }
        }
        double amount = maker ? 0 : centre.optDouble("fee", 0);
        application.put("bcid", s.newId()).put("status", maker ? 0 : 2).put("amount", amount)
                .put("statusExplain", maker ? "审核通过" : "待支付");
        if (old != null) {
            s.collection("shopApplications").remove(index(s.collection("shopApplications"), old));
        }
        s.collection("shopApplications").put(application);
        return new JSONObject().put("bcid", application.getString("bcid")).put("amount", amount);
    }

    private static JSONObject application(StandInServer s, String phone) throws JSONException {
        JSONArray applications = s.collection("shopApplications");
        for (int i = 0; phone != null && i < applications.length(); i++) {
            if (applications.getJSONObject(i).optString("userPhone").equals(phone)) {
                return applications.getJSONObject(i);
            }
        }
        return null;
    }

    private static int index(JSONArray list, JSONObject record) {
        for (int i = 0; i < list.length(); i++) {
            if (list.opt(i) == record) {
                return i;
            }
        }
        return -1;
    }
}
