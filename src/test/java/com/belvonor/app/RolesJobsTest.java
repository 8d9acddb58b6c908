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
 * Business roles: opening a shop; a maker's commission orders and profit, and a maker's own agency store.
 */
public class RolesJobsTest extends AppTestBase {

    private static final String MAKER = "13700000000";

    // The checked application (as the form hands it to 核对资料) is submitted and stored awaiting its fee; the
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
        waitFor("the cashier", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals(com.belvonor.app.pay.MoneyPayFragment.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getStringExtra("className"));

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

    // From the account tab's 开店 a member without an application gets the form; the area picker, the parent
    // service centre of that area and a shop address entered on their own screens fill it; 核对资料 shows it and its
    // submit stores the application and hands its fee to the cashier.
    @Test
    public void shopFormWorkedFromTheAccountTabIsStored() throws Exception {
        login("13800000000", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomMenuView) main.findViewById(R.id.main_tab)).getChildAt(3).performClick();
        idle();
        waitFor("the account tab", () -> main.findViewById(R.id.user_open_shop) != null);
        main.findViewById(R.id.user_open_shop).performClick();
        waitFor("the form", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent formIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("填写资料", formIntent.getStringExtra("title"));
        Activity form = Robolectric.buildActivity(ContainerActivity.class, formIntent).setup().get();
        waitForText(form, "服务站");
        edit(form, R.id.shop_edit_name).setText("张三");
        edit(form, R.id.shop_edit_idcard).setText("320102199001011234");
        edit(form, R.id.shop_edit_shopname).setText("张三便利店");

        form.findViewById(R.id.shop_edit_location).performClick();
        Activity area = child(form);
        clickItem(area, "江苏省");
        clickItem(area, "南京市");
        clickText(area, "确认");
        backTo(form, area);
        waitForText(form, "中国江苏省南京市");

        form.findViewById(R.id.shop_edit_service).performClick();
        Activity services = child(form);
        clickText(services, "南京市运营中心");
        backTo(form, services);
        waitForText(form, "南京市运营中心");

        form.findViewById(R.id.shop_edit_address).performClick();
        Activity shops = child(form);
        clickText(shops, "新增");
        Activity address = child(shops);
        ((android.widget.EditText) address.findViewById(R.id.user_address_detail)).setText("汉中路8号");
        address.findViewById(R.id.user_address_edit_save).performClick();
        backTo(shops, address);
        waitForText(shops, "汉中路8号");
        shops.findViewById(R.id.container_navigation_bar_back).performClick();
        backTo(form, shops);
        waitForText(form, "1、中国江苏省南京市汉中路8号");

        form.findViewById(R.id.open_shop_commit).performClick();
        waitFor("核对资料", () -> shadowOf(form).peekNextStartedActivity() != null);
        Intent confirmIntent = shadowOf(form).getNextStartedActivity();
        assertEquals("核对资料", confirmIntent.getStringExtra("title"));
        Activity confirm = Robolectric.buildActivity(ContainerActivity.class, confirmIntent).setup().get();
        waitForText(confirm, "1、中国江苏省南京市汉中路8号");
        confirm.findViewById(R.id.open_shop_commit).performClick();

        waitFor("the application", () -> server.collection("shopApplications").length() == 1);
        JSONObject application = server.collection("shopApplications").getJSONObject(0);
        assertEquals("13800000000", application.getString("userPhone"));
        assertEquals("张三", application.getString("realName"));
        assertEquals("320102199001011234", application.getString("cardNumber"));
        assertEquals("张三便利店", application.getString("servicename"));
        assertEquals("k3201", application.getString("area"));
        assertEquals("r303", application.getString("onid"));
        assertEquals("k3201_汉中路8号", application.getString("store"));
        assertEquals(2, application.getInt("status"));
        assertEquals(1800.0, application.getDouble("amount"), 0.001);
        // earlier screens of the form stay in the record of started activities: the cashier comes last
        waitFor("the cashier", () -> shadowOf(confirm).peekNextStartedActivity() != null
                && com.belvonor.app.pay.MoneyPayFragment.class.getName().equals(
                        shadowOf(confirm).peekNextStartedActivity().getStringExtra("className")));
    }

    // A shop address of the form edited on 管理门店地址 (opened with the addresses the form holds) replaces the old
    // one in what the form gets back, rather than adding to it.
    @Test
    public void anEditedShopAddressReplacesTheOldOne() {
        Bundle addresses = new Bundle();
        addresses.putString("areaname", "中国江苏省南京市");
        addresses.putString("id", "k3201");
        addresses.putString("jsonString", "[{\"address\":\"汉中路8号\",\"name\":\"中国江苏省南京市\",\"id\":\"k3201\"}]");
        Activity shops = open(com.belvonor.app.user.openshop.ServiceListFragment.class.getName(), "管理门店地址", addresses).get();
        clickText(shops, "汉中路8号");
        Activity address = child(shops);
        ((android.widget.EditText) address.findViewById(R.id.user_address_detail)).setText("汉中路9号");
        address.findViewById(R.id.user_address_edit_save).performClick();
        backTo(shops, address);
        waitForText(shops, "汉中路9号");
        shops.findViewById(R.id.container_navigation_bar_back).performClick();

        waitFor("the result", shops::isFinishing);
        Intent result = shadowOf(shops).getResultIntent();
        assertEquals("k3201_汉中路9号", result.getStringExtra("poststr"));
        assertEquals(1, result.getIntExtra("shopnumber", 0));
    }

    private static android.widget.EditText edit(Activity activity, int id) {
        return ((com.belvonor.library.ui.widget.TabEditView) activity.findViewById(id)).getEditText();
    }

    /** Opens the screen the activity started for a result, as the system would. */
    private static Activity child(Activity parent) {
        waitFor("the next screen", () -> shadowOf(parent).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        Activity child = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return child;
    }

    /**
     * Once the child has finished, hands its result back to the screen that started it, under the request code that
     * screen started it with (all these requests are the same ContainerActivity intent but for their extras).
     */
    private static void backTo(Activity parent, Activity child) {
        waitFor("the result", child::isFinishing);
        int requestCode = shadowOf(parent).getNextStartedActivityForResult().requestCode;
        shadowOf(parent).callOnActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    // The maker page lists the orders in effect with their commissions, the profit they sum to, and the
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

    // A member who is not a maker applies from the account tab's 创客 entry; the server makes them the agent of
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

    // A maker shopping at the store they are the agent of gets no cart tab; the other tabs stay.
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
