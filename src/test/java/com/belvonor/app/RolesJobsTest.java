package com.belvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvonor.app.main.MainActivity;
import com.belvonor.app.maker.ApplyMakerFragment;
import com.belvonor.app.maker.MakerCommissionFragment;
import com.belvonor.app.user.openshop.ShopConfirmFragment;
import com.belvonor.yitian.gogo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.user.model.User;
import obvara.consumer.view.BottomMenuItemView;
import obvara.consumer.view.BottomMenuView;

/**
 * Business roles (L1, L2): opening a shop; a maker's commission orders and profit, and a maker's own agency store.
 */
public class RolesJobsTest extends AppTestBase {

    private static final String MAKER = "13700000000";

    // L1: the checked application (as the form hands it to 核对资料) is submitted and stored awaiting its fee; the
    // account tab's 开店 then shows the awaiting-payment state with the fee.
    @Test
    public void shopApplicationStoredAndAwaitingPayment() throws Exception {
        login("13800000000", "123456");
        Bundle form = new Bundle();
        form.putString("locationId", "r-area-1");
        form.putString("phoneStr", "13800000000");
        form.putString("nameStr", "张三");
        form.putString("idCardStr", "320102199001011234");
        form.putString("shopnameStr", "张三便利店");
        form.putString("serviceStr", "鼓楼区运营中心");
        form.putString("addressPost", "中山路1号");
        form.putString("addressShow", "江苏省南京市鼓楼区中山路1号");
        form.putString("serviceId", "r301");
        Activity confirm = open(ShopConfirmFragment.class.getName(), "核对资料", form).get();
        confirm.findViewById(R.id.open_shop_commit).performClick();

        waitFor("the application", () -> server.collection("shopApplications").length() == 1);
        JSONObject application = server.collection("shopApplications").getJSONObject(0);
        assertEquals("张三便利店", application.getString("servicename"));
        assertEquals("r301", application.getString("onid"));
        assertEquals(2, application.getInt("status"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomMenuView menu = main.findViewById(R.id.main_tab);
        menu.getChildAt(3).performClick();
        idle();
        waitFor("the account tab", () -> main.findViewById(R.id.user_open_shop) != null);
        main.findViewById(R.id.user_open_shop).performClick();
        waitFor("the state screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity state = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        waitForText(state, "您的账号已注册成功！");
        waitForText(state, "激活前需要支付相关费用：2000.0元");
    }

    // L2: the maker page lists the orders in effect with their commissions, the profit they sum to, and the
    // orders not yet in effect on the other tab.
    @Test
    public void makerSeesCommissionOrdersAndTheirProfit() {
        login(MAKER, "123456");
        Activity page = open(MakerCommissionFragment.class.getName(), "创客", null).get();

        waitForText(page, "¥35.80");
        waitForText(page, "订单 R20261201001");
        waitForText(page, "+12.50");
        waitForText(page, "+3.30");
        waitForText(page, "+20.00");
        assertFalse(texts(page).contains("订单 R20261204004"));
        assertFalse(texts(page).contains("订单 R20261203003"));

        clickText(page, "未生效订单");
        waitForText(page, "订单 R20261203003");
        waitForText(page, "-30.00");
        assertFalse(texts(page).contains("订单 R20261201001"));
    }

    // L2: a member who is not a maker applies from the account tab's 创客 entry; the server makes them the agent of
    // their store and the maker page opens.
    @Test
    public void memberAppliesToBecomeAMaker() throws Exception {
        login("13800000000", "123456");
        Activity apply = open(ApplyMakerFragment.class.getName(), "申请创客", null).get();
        waitForText(apply, "申请账号：13800000000");
        clickText(apply, "免费申请创客");

        waitFor("the maker page", () -> shadowOf(apply).peekNextStartedActivity() != null);
        Intent next = shadowOf(apply).getNextStartedActivity();
        assertEquals(MakerCommissionFragment.class.getName(), next.getStringExtra("className"));
        assertTrue(User.getUser().isMaker());
        JSONObject member = server.collection("members").getJSONObject(0);
        assertEquals("13800000000", member.getString("useraccount"));
        assertEquals("1", member.getString("isMaker"));
        assertEquals("1", member.getString("recommendAgency"));
    }

    // L2: a maker shopping at the store they are the agent of gets no cart tab; the other tabs stay.
    @Test
    public void makerInTheirAgencyStoreHasNoCartTab() {
        login(MAKER, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        BottomMenuView menu = main.findViewById(R.id.main_tab);
        for (int i = 0; i < menu.getChildCount(); i++) {
            BottomMenuItemView item = (BottomMenuItemView) menu.getChildAt(i);
            assertEquals(item.getLabel(), item.getLabel().equals("购物车") ? View.GONE : View.VISIBLE, item.getVisibility());
        }
    }
}
