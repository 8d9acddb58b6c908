/*
 * Drives the shopping jobs end to end against StandInServer's seeded collections: a product's
 * detail with its SKU choice and stock limit, the on-device cart kept by CartDao, the member's and
 * the guest's checkout, the address editor, sharing, and a maker's commission view. Every test
 * starts with service store c900 chosen, with no cached user or address and an empty cart, and it
 * ends logged out, because the app keeps its user in preferences that outlive a test. Goods reach
 * the cart through the screens or through putInCart. follow then picks up each screen the app
 * starts, so a test can pass from cart to checkout to cashier. The checks read back what the
 * server recorded and what CartDao holds.
 */
package com.belvonor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.cart.ShoppingCartBuyFragment;
import com.belvonor.app.main.MainActivity;
import com.belvonor.app.product.ProductDetailFragment;
import com.belvonor.app.user.address.AddressEditFragment;
import com.belvonor.cart.db.CartDao;
import com.belvonor.cart.db.CartItem;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obvara.consumer.base.ContainerActivity;
import com.belvonor.yitian.gogo.R;
import obvara.consumer.store.model.Store;
import obvara.consumer.store.model.ModelStoreSelected;
import obvara.consumer.user.model.User;
import obvara.consumer.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/**
 * A product's detail with its SKUs, the on-device cart, the member's and the guest's checkout.
 * The seed (stubs/standin/data/cart.json) has two stores' products: c1 (美居电器店, 3L ￥199 x20, 5L ￥259 x3,
 * freight ￥10 under ￥300) and c2 (家纺小铺, ￥25 x50, freight ￥6 under ￥99), all sold through the store c900.
 */
public class CartJobsTest extends AppTestBase {

    @Before
    public void chooseStore() throws Exception {
        // the service store the user picked, as the store picker saves it
        Store.getStore().updateStore(new ModelStoreSelected(new JSONObject()
                .put("id", "c900").put("servicename", "文三路服务站").put("no", "S-C900").put("province", "浙江省")));
        // Preferences are removed before User.init, so init reads an empty cache and the current
        // user starts as a guest.
        PreferenceUtils.remove2("AddressManager");
        PreferenceUtils.remove2(User.CACHE_KEY_USER_JSON);
        User.init();
        CartDao.getInstance().clearAll();
    }

    @After
    public void leaveLoggedOut() {
        // the guest checkout leaves its visitor as the current user, and the tests log members in
        PreferenceUtils.remove2(User.CACHE_KEY_USER_JSON);
        // As in setup, the cache is emptied first so that init falls back to a guest.
        User.init();
    }

    /** Logs the member in the way LoginFragment leaves the session. */
    private void login(String account) throws Exception {
        // Unlike the base login, this skips LoginFragment: the matching member record is copied
        // into the user cache so that User.init reads it as logged in, and setMember tells the
        // server whose requests follow. With no matching account the cache stays empty and the
        // user stays a guest.
        for (int i = 0; i < server.collection("members").length(); i++) {
            JSONObject member = server.collection("members").getJSONObject(i);
            if (account.equals(member.optString("useraccount"))) {
                PreferenceUtils.put(User.CACHE_KEY_USER_JSON, member.toString());
            }
        }
        User.init();
        server.setMember(account);
    }

    private Activity openProduct(String spuId) {
        Bundle bundle = new Bundle();
        bundle.putString("spuId", spuId);
        return open(ProductDetailFragment.class.getName(), "商品详情", bundle).get();
    }

    private static View dialogView() {
        // The latest dialog must still be showing; a dismissed dialog fails here instead of being
        // searched.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static TextView waitForDialogText(String text) {
        TextView[] found = new TextView[1];
        // The dialog is looked up again on every round, so a dialog that appears during the wait
        // is still found.
        waitFor("\"" + text + "\" in the dialog", () -> (found[0] = findText(dialogView(), text)) != null);
        return found[0];
    }

    private static void clickInDialog(String text) {
        View view = waitForDialogText(text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    @Test
    public void productShowsPriceAndStockOfTheChosenSku() {
        Activity activity = openProduct("c1");
        waitForText(activity, "不锈钢电饭煲");
        waitForText(activity, "浙江省 杭州市 西湖区");
        waitForText(activity, "运费￥10.00");
        // The price on the page uses a different yen sign from the freight and dialog texts, so
        // these strings must match character for character.
        assertTrue(texts(activity).toString(), texts(activity).contains("¥199.00"));

        activity.findViewById(R.id.product_detail_attr).performClick();
        idle();
        clickInDialog("5L");
        waitForDialogText("已选:5L / 数量:1");
        waitForDialogText("￥259.00");
        // Count starts at 1 with 5L at ￥259: the clicks raise it to 2 and then 3, and the third
        // click is refused, so the total is 3 × 259 = 777.
        for (int i = 0; i < 3; i++) {
            dialogView().findViewById(R.id.product_count_add).performClick();
            idle();
        }
        // the 5L pot has 3 in stock: the fourth is refused
        waitForDialogText("￥777.00");
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        // The page's price follows the chosen SKU, 5L at 259, rather than the first one at 199.
        assertTrue(texts(activity).toString(), texts(activity).contains("¥259.00"));
    }

    /** Puts a SKU in the on-device cart the way the product screen's "加入购物车" does. */
    private void putInCart(String spuId, String skuId, int count) throws Exception {
        for (int i = 0; i < server.collection("products").length(); i++) {
            JSONObject spu = server.collection("products").getJSONObject(i);
            JSONArray skus = spu.optJSONArray("skus");
            // The spuId test in the loop condition skips the inner loop for every other product.
            // If no SKU matches, nothing is inserted and no error is raised.
            for (int j = 0; spuId.equals(spu.optString("spuId")) && j < skus.length(); j++) {
                if (skus.getJSONObject(j).getString("skuId").equals(skuId)) {
                    // The third argument, 1, is the same value countInCart passes to findItem, so
                    // items put in here are the ones it reads back.
                    CartDao.getInstance().insertItem(true, count, 1, spu.getString("agencyId"),
                            spu.getString("agencyNo"), spu.getString("agencyName"), spuId, spu.toString(), skuId,
                            skus.getJSONObject(j).toString());
                }
            }
        }
    }

    private Activity openCartTab() {
        // A fresh MainActivity is built each time, and the cart tab is reached by its label, the
        // way a user reaches it.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        clickText(main, "购物车");
        return main;
    }

    /** Follows the screen the activity opened last (BaseFragment.jump / jumpForResult) and returns it. */
    private static ContainerActivity follow(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent out of the shadow's queue, so each call yields
        // the next screen. The wait covers jumps that happen only after a server answer.
        waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The intent carries the className, title and arguments extras, so building
        // ContainerActivity from it opens the same fragment the app asked for.
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, next[0]).setup().get();
        idle();
        return activity;
    }

    private static int countInCart(String skuId) {
        try {
            CartItem item = CartDao.getInstance().findItem(1, skuId);
            return item == null ? 0 : item.getBuyCount();
        } catch (IllegalStateException e) {
            // the cart's worker thread closed the shared database under this read: read again
            return -1;
        }
    }

    @Test
    public void addingTwoProductsAndChangingACountChangesTheCartTotal() {
        Activity first = openProduct("c1");
        waitForText(first, "¥199.00");
        clickText(first, "加入购物车");
        assertEquals("添加到购物车成功", ShadowToast.getTextOfLatestToast());
        Activity second = openProduct("c2");
        waitForText(second, "¥25.00");
        clickText(second, "加入购物车");
        assertEquals(1, countInCart("c1s1"));
        assertEquals(1, countInCart("c2s1"));

        Activity main = openCartTab();
        waitForText(main, "美居电器店");
        waitForText(main, "家纺小铺");
        waitForText(main, "￥199.00");
        waitForText(main, "￥25.00");
        // items come back unselected: 全选 picks both
        clickText(main, "全选");
        // 199 for the pot plus 25 for the textile gives 224.
        waitForText(main, "合计:￥224.00");
        List<View> adds = new ArrayList<>();
        collectById(main.getWindow().getDecorView(), R.id.product_count_add, adds);
        assertEquals(2, adds.size());
        // The buttons are in view order, so the second belongs to the second store's item: 1 → 2
        // raises the total to 199 + 2 × 25 = 249.
        adds.get(1).performClick();
        idle();
        waitForText(main, "合计:￥249.00");
        // the cart is written back when the user leaves the tab
        clickText(main, "首页");
        // The count is read in a loop because the write happens on leaving the tab and may land
        // after the click returns.
        waitFor("the new count stored", () -> countInCart("c2s1") == 2);
    }

    @Test
    public void aCloudGoodStoredFirstLeavesTheStoresAfterItPriced() throws Exception {
        // a cloud-mall good put in the cart first, the way its product screen stores it
        JSONObject cloud = server.collection("snProducts").getJSONObject(1);
        // The cloud good uses type 2, carries "云商城" as its agency fields and has empty product
        // fields. The cart must still list the store good that follows it, with its shop and
        // price.
        CartDao.getInstance().insertItem(true, 1, 2, "云商城", "云商城", "云商城", "", "", cloud.getString("sku"),
                cloud.toString());
        putInCart("c2", "c2s1", 1);
        Activity main = openCartTab();
        waitForText(main, "家纺小铺");
        waitForText(main, "￥25.00");
    }

    private static void collectById(View view, int id, List<View> found) {
        // Views are collected depth-first, so the list is in the order the screen shows them.
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectById(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void memberOrderIsSplitPerStoreStoredWithItsAmountAndLeavesTheCart() throws Exception {
        login("13911110000");
        putInCart("c1", "c1s1", 1);
        putInCart("c2", "c2s1", 2);
        Activity main = openCartTab();
        waitForText(main, "￥199.00");
        clickText(main, "全选");
        waitForText(main, "合计:￥249.00");
        clickText(main, "去结算");

        ContainerActivity checkout = follow(main);
        waitForText(checkout, "收件人：李四");
        // goods 199 + 50, freight 10 (under 300) + 6 (under 99)
        waitForText(checkout, "￥265.00");
        int before = server.collection("orders").length();
        clickText(checkout, "确定");

        ContainerActivity cashier = follow(checkout);
        // One order per store, appended in the cart's store order.
        assertEquals(before + 2, server.collection("orders").length());
        JSONObject toC100 = server.collection("orders").getJSONObject(before);
        JSONObject toC200 = server.collection("orders").getJSONObject(before + 1);
        assertEquals("c100", toC100.getString("serviceId"));
        // First store: 199 + 10 freight = 209. Second store: 50 + 6 = 56.
        assertEquals(209.0, toC100.getDouble("payAmount"), 0.001);
        assertEquals("c200", toC200.getString("serviceId"));
        assertEquals(56.0, toC200.getDouble("payAmount"), 0.001);
        assertEquals("13911110000", toC100.getString("customerAccount"));
        assertEquals(1, toC100.getInt("orderStatusId"));
        // Ordered items leave the on-device cart.
        assertEquals(0, countInCart("c1s1"));
        assertEquals(0, countInCart("c2s1"));
        // the cashier opens with both order numbers and the sum
        JSONObject pay = new JSONObject(cashier.getIntent().getBundleExtra("arguments").getString("data"));
        String numbers = pay.toString();
        assertTrue(numbers, numbers.contains(toC100.getString("orderNumber")) && numbers.contains(toC200.getString("orderNumber")));
        assertTrue(numbers, numbers.contains("265"));
    }

    @Test
    public void guestOrderFindsOrCreatesTheMemberByPhone() throws Exception {
        putInCart("c2", "c2s1", 1);
        Activity main = openCartTab();
        waitForText(main, "￥25.00");
        clickText(main, "全选");
        waitForText(main, "合计:￥25.00");
        clickText(main, "去结算");
        ContainerActivity checkout = follow(main);
        waitForText(checkout, "￥25.00");

        // no address yet: refused
        int before = server.collection("orders").length();
        clickText(checkout, "确定");
        assertEquals("请完善收货地址", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any request, so the server's order count is unchanged.
        assertEquals(before, server.collection("orders").length());

        // "添加" opens the address editor for a returned (not saved) address; it comes back as result 25
        clickText(checkout, "添加");
        Intent editor = shadowOf(checkout).getNextStartedActivity();
        assertEquals(AddressEditFragment.class.getName(), editor.getStringExtra("className"));
        JSONObject address = new JSONObject().put("personName", "赵六").put("phone", "13733330000")
                .put("areaId", "c330106").put("areaAddress", "浙江省杭州市西湖区").put("detailedAddress", "学院路3号");
        // The address editor's reply is fed in directly with result code 25 and the address as a
        // JSON string under "address".
        shadowOf(checkout).receiveResult(editor, 25, new Intent().putExtra("address", address.toString()));
        idle();
        // The goods come to 25, under 99, so freight 6 is added: 25 + 6 = 31.
        waitForText(checkout, "￥31.00");
        int members = server.collection("members").length();
        clickText(checkout, "确定");

        follow(checkout);
        assertEquals(before + 1, server.collection("orders").length());
        // The phone number matches no seeded member, so the guest order creates one member, named
        // after the address's contact person.
        assertEquals(members + 1, server.collection("members").length());
        JSONObject order = server.collection("orders").getJSONObject(before);
        assertEquals("13733330000", order.getString("customerAccount"));
        assertEquals(31.0, order.getDouble("payAmount"), 0.001);
        assertEquals("赵六", server.collection("members").getJSONObject(members).getString("realname"));
    }

    @Test
    public void addressEditorRefusesAWrongPhone() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        // The editor is opened with type 1 in its bundle.
        Activity editor = open(AddressEditFragment.class.getName(), "编辑收货地址", bundle).get();
        ((TextView) editor.findViewById(R.id.user_address_edit_name)).setText("赵六");
        ((TextView) editor.findViewById(R.id.user_address_edit_phone)).setText("1373333");
        editor.findViewById(R.id.user_address_edit_save).performClick();
        idle();
        assertEquals("请输入正确的联系人电话", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the editor open so the user can correct the number.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void sharingAProductSendsItsLinkForTheStore() {
        Activity activity = openProduct("c1");
        waitForText(activity, "不锈钢电饭煲");
        // The shares recorded before this test are counted first, so the new share is the one at
        // index before.
        int before = ShareAction.getShared().size();
        activity.findViewById(R.id.product_detail_share).performClick();
        idle();
        clickInDialog("微信好友");
        waitFor("the share", () -> ShareAction.getShared().size() == before + 1);
        ShareAction share = ShareAction.getShared().get(before);
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        // The link ends with the product and the store chosen in chooseStore.
        assertTrue(share.getMedia().toUrl(), share.getMedia().toUrl().endsWith("spuId=c1&fixedSp=c900"));
        assertEquals("不锈钢电饭煲", share.getMedia().getDescription());
        waitFor("the share result", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMakerAtHisAgencySeesTheCommissionInsteadOfTheCart() throws Exception {
        login("13944440000");
        Activity activity = openProduct("c1");
        waitForText(activity, "¥2.50");
        // For this maker, add-to-cart is not shown at all and the cart's navigation entry is gone.
        assertEquals(null, findText(activity.getWindow().getDecorView(), "加入购物车"));
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_bar_car).getVisibility());
        // buying straight away carries the commission into the member's checkout
        activity.findViewById(R.id.action_bar_buy).performClick();
        idle();
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoppingCartBuyFragment.class.getName(), checkout.getStringExtra("className"));
        // The commission passes to the checkout as the string "2.5".
        assertEquals("2.5", checkout.getBundleExtra("arguments").getString("commission"));
    }
}
