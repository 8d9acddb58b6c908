/*
 * Stand-in server handlers of the coupons: the coupon centre with each coupon's "claimed" mark for the member,
 * claiming (once per member, while stock lasts) and the member's coupons by state with the counts per state.
 * Coupons live in "coupons"; a claimed coupon is a copy in "memberCoupons" with owner "member" (also "memberId", as
 * the order handlers read it), "couponId", and "state"/"isUsed".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponHandlers {

    static final int UNUSED = 1;
    static final int USED = 2;
    static final int EXPIRED = 3;

    /**
     * findCouponList(spId, memberId, pagenum, pagesize): the platform's coupons and the store's, each with isHas 1 when
     * the member has claimed it, else 2.
     */
    public static Object couponList(StandInServer s, Map<String, String> p) throws JSONException {
        String store = p.getOrDefault("spId", "");
        String member = p.getOrDefault("memberId", "");
        List<JSONObject> found = new ArrayList<>();
        JSONArray coupons = s.collection("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.getJSONObject(i);
            String spId = coupon.optString("spId");
            if (spId.isEmpty() || spId.equals(store)) {
                JSONObject row = new JSONObject(coupon.toString());
                row.put("isHas", !member.isEmpty() && claimed(s, member, coupon.optString("id")) != null ? 1 : 2);
                found.add(row);
            }
        }
        return SearchHandlers.page(found, p);
    }

    /** getCoupon(memberId, couponId): the member claims the coupon once while its issueNumber lasts; it falls by one. */
    public static Object claim(StandInServer s, Map<String, String> p) throws JSONException {
        String member = s.member(p);
        if (member.isEmpty()) {
            throw new StandInServer.Fail("请先登录");
        }
        JSONObject coupon = null;
        JSONArray coupons = s.collection("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).optString("id").equals(p.get("couponId"))) {
                coupon = coupons.getJSONObject(i);
            }
        }
        if (coupon == null) {
            throw new StandInServer.Fail("优惠券不存在");
        }
        if (claimed(s, member, coupon.optString("id")) != null) {
            throw new StandInServer.Fail("您已领取过该优惠券");
        }
        if (coupon.optInt("issueNumber") <= 0) {
            throw new StandInServer.Fail("优惠券已领完");
        }
        if (coupon.optLong("endTime") < System.currentTimeMillis()) {
            throw new StandInServer.Fail("优惠券已过期");
        }
        coupon.put("issueNumber", coupon.optInt("issueNumber") - 1);
        JSONObject mine = new JSONObject(coupon.toString());
        mine.remove("issueNumber");
        mine.put("couponId", coupon.optString("id")).put("id", s.newId()).put("member", member)
                .put("memberId", member).put("state", UNUSED).put("isUsed", false);
        s.collection("memberCoupons").put(mine);
        return mine;
    }

    /**
     * findMyCoupon(memberId, state, pagenum, pagesize): dataMap.couponPage.data = the member's coupons in that state
     * (1 unused, 2 used, 3 expired: an unused one past its endTime), dataMap.couponCount = [{state, CouponNum}].
     */
    public static Object myCoupons(StandInServer s, Map<String, String> p) throws JSONException {
        String member = s.member(p);
        int wanted = (int) SearchHandlers.number(p.get("state"), UNUSED);
        int[] counts = new int[4];
        List<JSONObject> found = new ArrayList<>();
        JSONArray mine = s.collection("memberCoupons");
        for (int i = 0; i < mine.length(); i++) {
            JSONObject coupon = mine.getJSONObject(i);
            if (!coupon.optString("member").equals(member)) {
                continue;
            }
            int state = state(coupon);
            counts[state]++;
            if (state == wanted) {
                found.add(coupon);
            }
        }
        JSONArray count = new JSONArray();
        for (int state = UNUSED; state <= EXPIRED; state++) {
            count.put(new JSONObject().put("state", state).put("CouponNum", counts[state]));
        }
        return new JSONObject().put("couponPage", new JSONObject().put("data", SearchHandlers.page(found, p))
                .put("total", found.size())).put("couponCount", count);
    }

    static int state(JSONObject coupon) {
        if (coupon.optInt("state", UNUSED) == USED || coupon.optBoolean("isUsed")) {
            return USED;
        }
        return coupon.optLong("endTime", Long.MAX_VALUE) < System.currentTimeMillis() ? EXPIRED : UNUSED;
    }

    static JSONObject claimed(StandInServer s, String member, String couponId) throws JSONException {
        JSONArray mine = s.collection("memberCoupons");
        for (int i = 0; i < mine.length(); i++) {
            JSONObject coupon = mine.getJSONObject(i);
            if (coupon.optString("member").equals(member) && coupon.optString("couponId").equals(couponId)) {
                return coupon;
            }
        }
        return null;
    }
}
