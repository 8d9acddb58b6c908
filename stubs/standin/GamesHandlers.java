/*
 * Handlers of the stand-in server for the promotional games (stands in for the activity service): shake to win and
 * the golden egg. Activities live in "gameActivities" (the fields ModelActivity reads, plus agencyId (the store, ""
 * for all stores), activityNum (the activity code, "" when none is asked) and prizes [{type 1 money: winMoney;
 * type 2 coupon: couponId}]); a member who entered the code is a row of "gameJoins" {activityId, member}; every
 * prize drawn is a row of "gameWins". A coupon prize is handed out as CouponHandlers.claim stores a claimed coupon
 * (so it shows in my coupons), a money prize goes into the member's wallet (PayHandlers' "wallets") with a trade.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class GamesHandlers {

    private static final Random RANDOM = new Random();

    /** findAllActivity(agencyId): the activities of that store and those of every store. */
    public static Object findAll(StandInServer s, Map<String, String> p) throws JSONException {
        String store = p.getOrDefault("agencyId", "");
        JSONArray found = new JSONArray();
        JSONArray activities = s.collection("gameActivities");
        for (int i = 0; i < activities.length(); i++) {
            String agency = activities.getJSONObject(i).optString("agencyId");
            if (agency.isEmpty() || agency.equals(store)) {
                found.put(view(activities.getJSONObject(i)));
            }
        }
        return found;
    }

    /** findById(id): the activity, without its code and prizes. */
    public static Object findById(StandInServer s, Map<String, String> p) throws JSONException {
        return view(activity(s, p.get("id")));
    }

    /** isInput(memberAccount, activityId): dataMap.state 1 when the member may play (joined, or no code asked), else 0. */
    public static Object isInput(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject activity = activity(s, p.get("activityId"));
        String member = member(s, p);
        boolean joined = activity.optString("activityNum").isEmpty() || join(s, activity.getString("id"), member) != null;
        return new JSONObject().put("state", joined ? 1 : 0);
    }

    /** getIsJoin(memberAccount, activityId, activityNum): the right code joins the member (state 0); a wrong one is 4. */
    public static Object getIsJoin(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject activity = activity(s, p.get("activityId"));
        String member = member(s, p);
        if (!activity.optString("activityNum").equals(p.getOrDefault("activityNum", "").trim())) {
            return new JSONObject().put("state", 4);
        }
        if (join(s, activity.getString("id"), member) == null) {
            s.collection("gameJoins").put(new JSONObject().put("id", s.newId()).put("activityId", activity.getString("id"))
                    .put("member", member));
        }
        return new JSONObject().put("state", 0);
    }

    /**
     * memberWin(memberAccount, activityId): once per member and activity, draws one of the activity's prizes, hands
     * it out and answers {type, winMoney, couponType}.
     */
    public static Object memberWin(StandInServer s, Map<String, String> p) throws JSONException {
        JSONObject activity = activity(s, p.get("activityId"));
        String member = member(s, p);
        if (!activity.optString("activityNum").isEmpty() && join(s, activity.getString("id"), member) == null) {
            throw new StandInServer.Fail("请先输入活动码");
        }
        JSONArray wins = s.collection("gameWins");
        for (int i = 0; i < wins.length(); i++) {
            JSONObject win = wins.getJSONObject(i);
            if (win.optString("activityId").equals(activity.getString("id")) && win.optString("member").equals(member)) {
                throw new StandInServer.Fail("您已参与过本次活动");
            }
        }
        JSONArray prizes = activity.optJSONArray("prizes");
        if (prizes == null || prizes.length() == 0) {
            throw new StandInServer.Fail("奖品已发完");
        }
        JSONObject prize = prizes.getJSONObject(RANDOM.nextInt(prizes.length()));
        JSONObject reply = new JSONObject().put("state", "SUCCESS").put("message", "").put("type", prize.getInt("type"));
        if (prize.getInt("type") == 1) {
            double money = prize.getDouble("winMoney");
            JSONObject wallet = PayHandlers.wallet(s, member);
            wallet.put("balance", wallet.optDouble("balance") + money);
            s.collection("walletTrades").put(new JSONObject().put("id", "p" + s.newId()).put("member", member)
                    .put("amount", money).put("amountFlow", "1").put("description", activity.optString("activityName") + "中奖")
                    .put("datatime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
            reply.put("winMoney", String.format(Locale.US, "%.2f", money));
        } else {
            JSONObject owner = AccountHandlers.findMember(s, member);
            java.util.Map<String, String> claim = new java.util.HashMap<>();
            claim.put("memberId", owner == null ? member : owner.getString("id"));
            claim.put("couponId", prize.getString("couponId"));
            JSONObject coupon = (JSONObject) CouponHandlers.claim(s, claim);
            reply.put("couponType", coupon.optInt("couponType")).put("winMoney", coupon.optString("price"));
        }
        wins.put(new JSONObject(reply.toString()).put("id", s.newId()).put("activityId", activity.getString("id"))
                .put("member", member));
        return reply;
    }

    private static String member(StandInServer s, Map<String, String> p) {
        String member = s.member(p);
        if (member.isEmpty() || member.equals("null")) {
            throw new StandInServer.Fail("请先登录");
        }
        return member;
    }

    private static JSONObject activity(StandInServer s, String id) throws JSONException {
        JSONArray activities = s.collection("gameActivities");
        for (int i = 0; i < activities.length(); i++) {
            if (activities.getJSONObject(i).optString("id").equals(id)) {
                return activities.getJSONObject(i);
            }
        }
        throw new StandInServer.Fail("活动不存在");
    }

    private static JSONObject join(StandInServer s, String activityId, String member) throws JSONException {
        JSONArray joins = s.collection("gameJoins");
        for (int i = 0; i < joins.length(); i++) {
            JSONObject join = joins.getJSONObject(i);
            if (join.optString("activityId").equals(activityId) && join.optString("member").equals(member)) {
                return join;
            }
        }
        return null;
    }

    private static JSONObject view(JSONObject activity) throws JSONException {
        JSONObject copy = new JSONObject(activity.toString());
        copy.remove("activityNum");
        copy.remove("prizes");
        return copy;
    }
}
