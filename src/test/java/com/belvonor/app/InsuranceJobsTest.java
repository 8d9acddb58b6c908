/*
 * Robolectric tests for the car-insurance screens, each run as a logged-in member: asking for a
 * quote, refusing a malformed ID number, listing and buying policies, and showing a policy's
 * courier. Each screen is opened by fragment class name inside a ContainerActivity. A click that
 * starts another screen is followed by building a new ContainerActivity from the queued Intent.
 * Results are checked in three places: the text on screen, the fake server's "insuranceOrders"
 * records, and the JSON handed to the cashier in the Intent's "arguments" bundle.
 */
package com.belvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belvonor.library.ui.widget.TabEditView;
import com.belvonor.yitian.gogo.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obvara.consumer.base.ContainerActivity;

/** Car insurance: a quote for a car, and the member's policies and their logistics. */
@Config(qualifiers = "w360dp-h1600dp")
public class InsuranceJobsTest extends AppTestBase {

    @Before
    public void loginMember() {
        // Runs before every test, so each one starts logged in as the same member whose cars and
        // policies the tests expect to find.
        login("13800000000", "123456");
    }

    private static ContainerActivity follow(Activity from) {
        // peekNextStartedActivity leaves the Intent queued, so polling here does not use it up
        // before the next line takes it.
        waitFor("a screen opened from " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from, intent);
        // setup() runs the new screen through create, start, resume and visible, and the idle
        // after it lets its first posted work and loads finish.
        ContainerActivity next = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return next;
    }

    private static void type(Activity activity, int id, String text) {
        // The field is a TabEditView, so the text must go into the EditText it wraps. The idle
        // after setText lets any listeners on that field run before the next step.
        EditText input = ((TabEditView) activity.findViewById(id)).getEditText();
        input.setText(text);
        idle();
    }

    /**
     * Reads the server's collection again on every pass, so a waitFor that calls this sees changes
     * the app has just made. It fails the test rather than returning null when no order has that
     * number.
     */
    private JSONObject policy(String orderNumber) {
        for (int i = 0; i < server.collection("insuranceOrders").length(); i++) {
            JSONObject order = server.collection("insuranceOrders").optJSONObject(i);
            if (order.optString("orderNumber").equals(orderNumber)) {
                return order;
            }
        }
        throw new AssertionError("no policy " + orderNumber);
    }

    @Test
    public void quoteForAPlateAndIdShowsTheCarFound() {
        Activity query = open("com.belvonor.app.insurance.InsuranceQueryFragment", "询价/报价", null).get();
        type(query, R.id.cx_number, "京A12345");
        type(query, R.id.cx_idcard, "11010519491231002X");
        type(query, R.id.cx_name, "张三");
        clickText(query, "提交");
        Activity confirm = follow(query);
        // the car on record is offered for reuse
        waitFor("the offer of the car found", () -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现该车有可用续保信息，是否直接使用") != null);
        // Accepting the offer is what fills the confirm screen with the car's model, VIN and the
        // third number checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        idle();
        waitForText(confirm, "大众朗逸 1.6L 自动舒适版");
        waitForText(confirm, "LSVAA4180E2000001");
        waitForText(confirm, "CSS000001");
    }

    @Test
    public void malformedIdNumberIsRefused() {
        Activity query = open("com.belvonor.app.insurance.InsuranceQueryFragment", "询价/报价", null).get();
        type(query, R.id.cx_number, "京A12345");
        // the check digit of this number is wrong (it should be X)
        type(query, R.id.cx_idcard, "110105194912310021");
        type(query, R.id.cx_name, "张三");
        clickText(query, "提交");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when nothing was started, which shows the submit
        // stopped at the ID check.
        assertNull(shadowOf(query).getNextStartedActivity());
    }

    @Test
    public void orderedPolicyShowsInMyPoliciesAndBuyingMovesItToUnpaid() throws Exception {
        Activity home = open("com.belvonor.app.insurance.CarHomeFragment", "保险产品", null).get();
        home.findViewById(R.id.car_item_order).performClick();
        idle();
        waitForText(home, "车牌号：京A12345");
        waitForText(home, "车牌号：京B67890");
        clickText(home, "去购买");
        // 去购买 raises a confirmation dialog first, and only its confirm button goes on to the buy
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        idle();

        Activity buy = follow(home);
        waitForText(buy, "车辆损失险  ¥2100.00");
        waitForText(buy, "实付:¥3360.00");
        buy.findViewById(R.id.insurance_buy_confirm).performClick();
        idle();
        // The stored order's status becomes 4 once the quote is accepted, and that happens before
        // the cashier opens.
        waitFor("the quote accepted", () -> policy("I20261201001").optInt("orderStatusId") == 4);
        waitFor("the cashier", () -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(buy).getNextStartedActivity();
        assertEquals("com.belvonor.app.pay.MoneyPayFragment", cashier.getStringExtra("className"));
        JSONObject pay = new JSONObject(cashier.getBundleExtra("arguments").getString("data"));
        // The cashier's orderNumberAndTypes is itself a JSON string, and it files this policy's
        // number under the key "13".
        assertEquals("I20261201001", new JSONObject(pay.getString("orderNumberAndTypes")).getString("13"));
        assertEquals(3360, pay.getDouble("totalMoney"), 0.001);
        // the policy on its way (state 6) is not the member's to buy again
        assertEquals(6, policy("I20261115002").optInt("orderStatusId"));
    }

    @Test
    public void aPolicyOnItsWayShowsItsCarrier() {
        Activity home = open("com.belvonor.app.insurance.CarHomeFragment", "保险产品", null).get();
        home.findViewById(R.id.car_item_order).performClick();
        idle();
        waitForText(home, "车牌号：京B67890");
        clickText(home, "保单物流");

        // Only create and start run here, so the screen exists but is not yet resumed when its
        // list is laid out.
        ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(home).getNextStartedActivity()).create().start();
        // the list is laid out before the logistics answer is in, as on a slow network
        View list = screen.get().findViewById(R.id.refreshable_recycler_view);
        // EXACTLY specs give the list a fixed 720 by 1280 size, so it has real bounds before any
        // rows arrive.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Resuming and making the screen visible only now lets the logistics answer land on a list
        // that is already laid out.
        Activity express = screen.resume().visible().get();
        waitForText(express, "SF1234567890");
        waitForText(express, "顺丰");
        waitForText(express, "快件正在派送中，派件员：王师傅");
    }
}
