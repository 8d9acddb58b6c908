/*
 * Drives the order screens end to end under Robolectric against the test server's data. Each test
 * logs the member in, opens a container screen by fragment class name, then clicks tabs, order
 * rows and dialog buttons as a user would. It checks both what the screen shows and what the
 * server's collections hold afterwards. The helpers follow started intents into new
 * ContainerActivity instances, find rows by their product text, and poll with waitFor because the
 * screens load their data asynchronously. The push test hands a notification-opened broadcast to
 * the receiver and builds the screen that the receiver starts.
 */
package com.belvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.belvonor.app.service.OrderPushService;
import com.belvonor.yitian.gogo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.jpush.android.api.JPushInterface;
import obvara.consumer.base.ContainerActivity;

/** Orders and after-sales: my orders, parcel tracking, returns, installation orders, the order push. */
@Config(qualifiers = "w360dp-h1600dp")
public class OrdersJobsTest extends AppTestBase {

    /**
     * Login for every test through loginMember; the orders, returns and installs the tests look
     * for are the ones the server holds for this member.
     */
    private static final String MEMBER = "13800000000";

    /**
     * Runs before each test, so every screen opened afterwards already has a logged-in session.
     */
    @Before
    public void loginMember() {
        login(MEMBER, "123456");
    }

    /** The screen a jump of this activity opened, started as the system would start it. */
    private static ContainerActivity follow(Activity from) {
        // Polls because the click that opens the screen may finish its work on a later looper
        // pass; peek leaves the intent queued so the next line can take it.
        waitFor("a screen opened from " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from, intent);
        // setup drives create, start and resume; the idle that follows lets the new screen's first
        // load settle before the caller inspects it.
        ContainerActivity next = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return next;
    }

    /**
     * Presses confirm on the most recently shown dialog, so the caller must have just triggered
     * one; otherwise a dialog left over from an earlier step would be pressed.
     */
    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        idle();
    }

    /**
     * Reads the live server collection on every call so polling callers see changes the app makes.
     * It matches on the id field, not on the order number, and fails the test when no order
     * matches.
     */
    private JSONObject order(String id) {
        JSONArray orders = server.collection("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.optJSONObject(i).optString("id").equals(id)) {
                return orders.optJSONObject(i);
            }
        }
        throw new AssertionError("no order " + id);
    }

    /** Clicks a tab of the screen's TabView (the order rows show state names too). */
    private static void clickTab(Activity activity, int tabViewId, String text) {
        // Waits first because the tab strip fills in after the screen loads. The search is limited
        // to the tab view so that an order row showing the same state name is not clicked instead.
        waitForText(activity, text);
        android.widget.TextView tab = findText(activity.findViewById(tabViewId), text);
        assertNotNull("no tab " + text, tab);
        tab.performClick();
        idle();
    }

    /** Clicks the button of the row (an order card) that shows this product. */
    private static void clickInRow(Activity activity, String product, String button) {
        // Climbs from the product's text view through its parents until an ancestor also holds the
        // button text, so the nearest such ancestor is taken as that order's card. If the root is
        // reached without a match, the assert fails.
        android.view.View row = waitForText(activity, product);
        android.widget.TextView found = null;
        while (found == null && row.getParent() instanceof android.view.View) {
            row = (android.view.View) row.getParent();
            found = findText(row, button);
        }
        assertNotNull("no " + button + " by " + product, found);
        found.performClick();
        idle();
    }

    /**
     * Checks the whole decor view, so the text must disappear from every part of the screen, not
     * only from the list.
     */
    private static void waitGone(Activity activity, String text) {
        waitFor("\"" + text + "\" to leave the screen", () -> findText(activity.getWindow().getDecorView(), text) == null);
    }

    @Test
    public void myOrdersByStatePayAndConfirmReceipt() throws Exception {
        Activity myOrders = open("com.belvonor.app.order.MyOrderFragment", "我的订单", null).get();
        clickText(myOrders, "商品订单");
        Activity list = follow(myOrders);

        // On the unpaid tab the cooker is listed and the kettle, which appears later under the
        // awaiting-receipt tab, is not.
        clickTab(list, R.id.order_main_tab, "待付款");
        waitForText(list, "电饭煲");
        assertNull(findText(list.getWindow().getDecorView(), "电热水壶"));
        clickInRow(list, "电饭煲", "去支付");
        // The pay button starts the cashier; its intent carries the fragment class name and the
        // order data as a JSON string in the arguments bundle, recognised here by the order
        // number.
        Intent cashier = shadowOf(list).getNextStartedActivity();
        assertEquals("com.belvonor.app.pay.MoneyPayFragment", cashier.getStringExtra("className"));
        assertTrue(cashier.getBundleExtra("arguments").getString("data").contains("O20261201001"));

        clickTab(list, R.id.order_main_tab, "待收货");
        clickInRow(list, "电热水壶", "确认收货");
        confirmDialog();
        // The server sets order o2 to status 4 once receipt is confirmed; the row then leaves the
        // tab and a receive time is stored.
        waitFor("receipt stored", () -> order("o2").optInt("orderStatusId") == 4);
        waitGone(list, "电热水壶");
        assertTrue(order("o2").optString("receiveTime").length() > 0);
    }

    @Test
    public void deletedOrderLeavesTheList() throws Exception {
        Activity list = open("com.belvonor.app.order.detail.OrderMainFragment", "商品订单", null).get();
        clickInRow(list, "燃气热水器", "删除订单");
        confirmDialog();
        waitGone(list, "燃气热水器");
        // The order stays in the collection with isDelete set to "1" instead of being removed.
        assertEquals("1", order("o4").optString("isDelete"));

        // the list asked again: the deleted order stays away, the others stay
        Activity again = open("com.belvonor.app.order.detail.OrderMainFragment", "商品订单", null).get();
        // Waiting for another order proves the fresh list has loaded; without this, the absence
        // check below could pass against a screen that is still empty.
        waitForText(again, "护眼台灯");
        assertNull(findText(again.getWindow().getDecorView(), "燃气热水器"));
    }

    /** The parcel screen of the shipped order's kettle, opened from the shipped tab of my orders. */
    private Activity openParcelOfTheShippedKettle() {
        Bundle arguments = new Bundle();
        // Passed as the state argument, so the list starts on the tab that shows the shipped
        // kettle's tracking button.
        arguments.putInt("state", 3);
        Activity list = open("com.belvonor.app.order.detail.OrderMainFragment", "我的订单", arguments).get();
        clickInRow(list, "电热水壶", "查看物流");
        return follow(list);
    }

    @Test
    public void trackParcelOfAShippedOrder() throws Exception {
        Activity express = openParcelOfTheShippedKettle();
        // The waybill number, the carrier, the step name and the trace text all come from the
        // server's logistics record.
        waitForText(express, "SF1234567890");
        waitForText(express, "顺丰速运");
        waitForText(express, "派件");
        waitForText(express, "快件正在派送中，派件员：王师傅");
    }

    @Test
    public void aRefreshThatFindsNoTracesTakesTheOldOnesAway() throws Exception {
        Activity express = openParcelOfTheShippedKettle();
        waitForText(express, "快件正在派送中，派件员：王师傅");
        // Removes the first logistics record on the server, so the next query finds no traces.
        server.collection("logistics").remove(0);
        android.support.v4.widget.SwipeRefreshLayout swipe = ((com.belvonor.library.ui.widget.RefreshableRecyclerView)
                express.findViewById(R.id.refreshable_recycler_view)).getSwipeRefreshLayout();
        // The refresh listener is a private field of SwipeRefreshLayout; reading it by reflection
        // and calling onRefresh runs the same reload that a pull-down triggers.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // pulled down
        // The screen must show the failure text and must also drop the earlier trace rather than
        // keep it next to the message.
        waitForText(express, "查询失败");
        waitGone(express, "快件正在派送中，派件员：王师傅");
    }

    @Test
    public void returnRequestIsStoredAndItsResultShows() throws Exception {
        // received today, so the 15-day return window is open
        order("o3").put("receiveTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date()));
        Bundle arguments = new Bundle();
        arguments.putString("orderId", "o3");
        arguments.putInt("position", 0);
        // The detail screen for o3 is opened directly with its arguments, not through the list.
        Activity detail = open("com.belvonor.app.order.detail.OrderDetailFragment", "订单详情", arguments).get();
        waitForText(detail, "护眼台灯");
        clickText(detail, "申请退货");
        Activity apply = follow(detail);
        waitForText(apply, "护眼台灯");
        // The reason field opens an AlertDialog list; item 1 is the second reason, which the
        // server later stores as 商品质量问题.
        apply.findViewById(R.id.refund_apply_reason).performClick();
        idle();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(reasons).clickOnItem(1);
        idle();
        ((EditText) apply.findViewById(R.id.refund_apply_description)).setText("灯罩有裂纹");
        apply.findViewById(R.id.refund_apply_submit).performClick();
        // Submission is asynchronous, so this polls until the returns collection holds exactly one
        // record.
        waitFor("return stored", () -> server.collection("returns").length() == 1);
        JSONObject stored = server.collection("returns").getJSONObject(0);
        assertEquals("O20261203003", stored.getString("orderNumber"));
        assertEquals("商品质量问题", stored.getString("reason"));
        // The stored quantity is 2, matching the ×2 the result screen shows below.
        assertEquals(2, stored.getInt("returnNum"));
        // The request also marks the order's first item with returnState 1.
        assertEquals(1, order("o3").getJSONArray("orderItem").getJSONObject(0).getInt("returnState"));
        // Submitting opens a success screen, which is followed and checked for its message.
        waitForText(follow(apply), "售后申请提交成功");

        Activity result = open("obvara.consumer.order.ui.OrderPlatformReturnResultFragment", "退货结果", new Bundle()).get();
        waitForText(result, "退货申请已提交，等待审核");
        waitForText(result, "护眼台灯 ×2");
        waitForText(result, "退款金额:¥118.00");
    }

    @Test
    public void confirmingAnInstallationChangesItsStateAndItsDetailShowsTheFitter() throws Exception {
        Activity myOrders = open("com.belvonor.app.order.MyOrderFragment", "我的订单", null).get();
        clickText(myOrders, "安装订单");
        Activity list = follow(myOrders);
        clickTab(list, R.id.order_list_tab, "待确认");
        clickInRow(list, "燃气热水器", "确认安装");
        confirmDialog();
        // The first install record reaching installState 4 means the server accepted the
        // confirmation; the row then leaves the pending tab and appears under the confirmed one.
        waitFor("installation confirmed", () -> server.collection("installs").optJSONObject(0).optInt("installState") == 4);
        waitGone(list, "燃气热水器");
        clickTab(list, R.id.order_list_tab, "已确认");
        clickText(list, "燃气热水器");

        Activity detail = follow(list);
        waitForText(detail, "李师傅");
        waitForText(detail, "13600000000");
        // Searches only inside the confirm-state view, so a 是 shown elsewhere on the screen does
        // not satisfy the check.
        assertNotNull("confirmed", findText(detail.findViewById(R.id.install_confirm_state), "是"));
        waitForText(detail, "消费者");
    }

    @Test
    public void orderNotificationOpensTheOrdersAtItsState() throws Exception {
        // Built like the broadcast JPush sends when a notification is tapped; the extra JSON
        // carries type 2 and state 2, and the list opened from it shows the kettle but not the
        // unpaid cooker.
        Intent tap = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        tap.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":2,\"state\":2}");
        new OrderPushService().onReceive(RuntimeEnvironment.getApplication(), tap);
        // The receiver starts its screen from the application context, so the started intent is
        // read from the application's shadow, not an activity's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belvonor.app.order.detail.OrderMainFragment", opened.getStringExtra("className"));
        Activity list = Robolectric.buildActivity(ContainerActivity.class, opened).setup().get();
        waitForText(list, "电热水壶");
        assertNull(findText(list.getWindow().getDecorView(), "电饭煲"));
    }
}
