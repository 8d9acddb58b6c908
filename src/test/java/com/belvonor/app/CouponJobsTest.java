/*
 * Exercises the coupon center and the my-coupons screen for the seeded member "13800000000", who
 * logs in through LoginFragment in each test. A coupon is claimed by tapping the coupon_right part
 * of its row, found from the row's condition text. The result is checked against the server's
 * memberCoupons and coupons collections, where this member's claims carry k1. The tests cover a
 * first claim, a refused second claim, the count of coupons in each state on the tabs, and an
 * activity's coupon that opens the activity instead of being claimed.
 */
package com.belvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.ContainerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Claim a coupon, see my coupons by state. */
public class CouponJobsTest extends AppTestBase {

    private static final String CENTER = "com.belvonor.app.coupon.CouponCenterFragment2";
    private static final String MINE = "com.belvonor.app.coupon.MyCouponFragment";

    /** Taps the 领取 side of the coupon row that shows this condition text. */
    private static void claim(Activity activity, String condition) {
        View view = waitForText(activity, condition);
        // Climbs to the row, the direct child of the RecyclerView. The text must sit inside such a
        // list, or the climb leaves the view tree and the cast fails.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.coupon_right).performClick();
        idle();
    }

    private int claimedBy(String member, String couponId) throws Exception {
        int count = 0;
        JSONArray mine = server.collection("memberCoupons");
        for (int i = 0; i < mine.length(); i++) {
            JSONObject one = mine.getJSONObject(i);
            if (one.optString("member").equals(member) && one.optString("couponId").equals(couponId)) {
                // Every matching record is counted, so a result of 1 also shows that no duplicate
                // was stored.
                count++;
            }
        }
        return count;
    }

    private JSONObject coupon(String id) throws Exception {
        JSONArray coupons = server.collection("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).optString("id").equals(id)) {
                return coupons.getJSONObject(i);
            }
        }
        throw new AssertionError("no coupon " + id);
    }

    @Test
    public void claimedCouponIsListedUnderUnused() throws Exception {
        login("13800000000", "123456");
        Activity center = open(CENTER, "领券中心", null).get();
        claim(center, "满100使用");
        waitFor("领取成功", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, claimedBy("k1", "mc1"));
        // The server's issueNumber for mc1 reads 4 after this single claim.
        assertEquals(4, coupon("mc1").getInt("issueNumber"));

        Activity mine = open(MINE, "我的优惠券", null).get();
        waitForText(mine, "未使用(1)");
        waitForText(mine, "满100使用");
    }

    @Test
    public void secondClaimIsRefusedByTheServer() throws Exception {
        login("13800000000", "123456");
        Activity first = open(CENTER, "领券中心", null).get();
        // Both screens load before any claim, so the second still offers the coupon and the
        // refusal must come from the server, not the screen.
        Activity second = open(CENTER, "领券中心", null).get();
        claim(first, "满100使用");
        waitFor("领取成功", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        claim(second, "满100使用");
        waitFor("the refusal", () -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, claimedBy("k1", "mc1"));
        // The refused claim leaves both the member's records and the issue number as they were
        // after the first claim.
        assertEquals(4, coupon("mc1").getInt("issueNumber"));
    }

    @Test
    public void tabsShowTheCountsPerState() {
        login("13800000000", "123456");
        Activity mine = open(MINE, "我的优惠券", null).get();
        waitForText(mine, "未使用(0)");
        waitForText(mine, "已使用(1)");
        // The tab's label includes its count, so the click needs the whole text.
        clickText(mine, "已过期(1)");
        waitForText(mine, "满50使用");
    }
    @Test
    public void couponOfAnActivityLeadsToTheActivityInsteadOfBeingClaimed() throws Exception {
        login("13800000000", "123456");
        Activity center = open(CENTER, "领券中心", null).get();
        claim(center, "满200使用"); // mc3 is handed out by the shake activity (useType 1)
        Intent next = Shadows.shadowOf(center).getNextStartedActivity();
        assertNotNull("no screen was opened", next);
        Activity activity = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        idle();
        waitForText(activity, "满200使用");
        waitForText(activity, "参与“摇一摇领好券”获得此优惠券。");
        // Nothing was claimed: no record for k1, and issueNumber unchanged.
        assertEquals(0, claimedBy("k1", "mc3"));
        assertEquals(50, coupon("mc3").getInt("issueNumber"));

        activity.findViewById(R.id.activity_enter).performClick();
        Intent game = Shadows.shadowOf(activity).getNextStartedActivity();
        // This jump uses the fragmentName and parameters extras, not className and arguments.
        assertEquals("obvara.consumer.activity.shake.ui.ShakeActivity", game.getStringExtra("fragmentName"));
        assertEquals("ga1", game.getBundleExtra("parameters").getString("activityId"));
    }
}
