/*
 * Tests the cloud mall. It covers the delivery area held by SuningManager and its picker, per-area
 * stock that gates the buy buttons, and member and guest orders stored on the server with stock
 * and members updated. It also covers the cart surviving a single purchase and refund
 * applications. The area and the current user are process-wide, so setup clears the area before
 * each test and resets the user before and after. Tests that need an area save one with saveArea
 * before opening screens. buyNowInGulou and follow chain the detail, checkout and other screens by
 * replaying the intents each one starts.
 */
package com.belvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvonor.cart.db.CartDao;
import com.belvonor.yitian.gogo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.suning.model.ModelSuningArea;
import obvara.consumer.suning.model.ModelSuningAreas;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.user.model.User;
import obvara.consumer.util.PreferenceUtils;

/** The cloud mall's delivery area, its stock and buying its goods. */
public class SuningJobsTest extends AppTestBase {

    /**
     * Fragment class names given as strings, which open passes to ContainerActivity to host.
     */
    private static final String AREA = "obvara.consumer.suning.area.SelectAreaFragment";
    private static final String DETAIL = "com.belvonor.app.suning.SuningProductDetailFragment";

    /** The delivery settings live in SuningManager for the whole process: start each test with none saved. */
    @Before
    public void noSavedArea() {
        // Empty ModelSuningArea objects at all four levels, with blank consumer fields, leave no
        // area carried over from an earlier test.
        saveArea(new ModelSuningArea(), new ModelSuningArea(), new ModelSuningArea(), new ModelSuningArea());
    }

    /** The guest checkout leaves its visitor as the current user: start and end each test logged out. */
    @Before
    @After
    public void loggedOut() {
        // The cached user JSON is removed before init runs, so the reload finds nothing cached;
        // the opposite order would reload the old user.
        PreferenceUtils.remove2(User.CACHE_KEY_USER_JSON);
        User.init();
    }

    private static void saveArea(ModelSuningArea province, ModelSuningArea city, ModelSuningArea district,
                                 ModelSuningArea town) {
        // Mutates the shared instance getSuningAreas returns and persists it with save; the
        // consumer fields are blanked so a recipient saved by one test does not reach the next.
        ModelSuningAreas areas = SuningManager.getSuningAreas();
        areas.setProvince(province);
        areas.setCity(city);
        areas.setDistrict(district);
        areas.setTown(town);
        areas.setConsumerName("");
        areas.setConsumerPhone("");
        areas.setConsumerAddress("");
        areas.save();
    }

    /**
     * Opens the cloud good s1002, in stock in 鼓楼区, and buys it now: the checkout, once it shows the
     * price.
     */
    private Activity buyNowInGulou() {
        // Only the sku is passed; the area comes from SuningManager, so a 鼓楼区 area has to be saved
        // first.
        Bundle bundle = new Bundle();
        bundle.putString("skuId", "s1002");
        Activity detail = open(DETAIL, "商品详情", bundle).get();
        // The buy button enables only after the stock lookup for the saved area returns, so it is
        // polled before the click.
        waitFor("the stock of 鼓楼区", () -> detail.findViewById(R.id.action_bar_buy).isEnabled());
        clickText(detail, "立即购买");

        Activity checkout = follow(detail);
        // Waiting for the price keeps a confirm click from landing on a checkout that has not
        // loaded.
        waitForText(checkout, "￥199.00");
        return checkout;
    }

    /** The screen a jump of this one started. */
    private static Activity follow(Activity from) {
        // Consumes the next recorded start, so two follows from one screen read two starts in
        // order.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", next);
        Activity activity = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        idle();
        return activity;
    }

    @Test
    public void hotProductsAndAClassShowThePricesOfMyCity() {
        // Codes go province, city, district, town; the prices shown are expected to be those of
        // the saved city.
        saveArea(new ModelSuningArea("200", "浙江"), new ModelSuningArea("0571", "杭州市"),
                new ModelSuningArea("057101", "西湖区"), new ModelSuningArea("05710101", "北山街道"));
        Activity main = open("com.belvonor.app.suning.SuningMainFragment", "云商城", null).get();
        waitForText(main, "杭州市");
        waitForText(main, "苏宁空调 1.5匹");
        waitForText(main, "￥2649.00");
        clickText(main, "家用电器");

        // Clicking the class starts a list screen, which must show that class's goods and no good
        // from outside it.
        Activity list = follow(main);
        waitForText(list, "苏宁电饭煲 4L");
        waitForText(list, "￥209.00");
        assertNull(findText(list.getWindow().getDecorView(), "华为手机 nova"));
    }

    @Test
    public void chosenAreaIsTheOneTheStockLookupSends() {
        Activity select = open(AREA, "设置云商城收货区域", null).get();
        // The picker steps through province, city, district and town, and 确定 saves the choice and
        // closes it.
        clickText(select, "江苏");
        clickText(select, "南京市");
        clickText(select, "玄武区");
        clickText(select, "孝陵卫街道");
        clickText(select, "确定");
        assertTrue(select.isFinishing());
        // These saved codes are what the stock lookup below sends for this area.
        assertEquals("025", SuningManager.getSuningAreas().getCity().getCode());
        assertEquals("02501", SuningManager.getSuningAreas().getDistrict().getCode());

        // 5 in stock in 玄武区: the product can be bought
        Bundle bundle = new Bundle();
        bundle.putString("skuId", "s1001");
        Activity detail = open(DETAIL, "商品详情", bundle).get();
        waitForText(detail, "苏宁空调 1.5匹");
        // s1001 is expected in stock in this district, so the buy button enables and the sold-out
        // image stays hidden.
        waitFor("the stock of 玄武区", () -> detail.findViewById(R.id.action_bar_buy).isEnabled());
        assertFalse(detail.findViewById(R.id.product_detail_image_sold_out).isShown());
    }

    // a city without districts (苏州市) is confirmed without one: its area is saved and the picker closes
    @Test
    public void cityWithoutDistrictsIsConfirmed() {
        Activity select = open(AREA, "设置云商城收货区域", null).get();
        clickText(select, "江苏");
        clickText(select, "苏州市");
        // its empty district list comes back on the server's thread
        waitFor("the area to be confirmed", () -> {
            clickText(select, "确定");
            return select.isFinishing();
        });
        assertEquals("0512", SuningManager.getSuningAreas().getCity().getCode());
        // An empty district code is what a city without districts saves.
        assertEquals("", SuningManager.getSuningAreas().getDistrict().getCode());
    }

    @Test
    public void productOutOfStockInMyAreaCannotBeBought() {
        // The same product as in the stock test but in another district, where it is expected out
        // of stock.
        saveArea(new ModelSuningArea("100", "江苏"), new ModelSuningArea("025", "南京市"),
                new ModelSuningArea("02502", "鼓楼区"), new ModelSuningArea("0250201", "宁海路街道"));
        Bundle bundle = new Bundle();
        bundle.putString("skuId", "s1001");
        Activity detail = open(DETAIL, "商品详情", bundle).get();
        waitForText(detail, "苏宁空调 1.5匹");
        waitFor("库存不足", () -> detail.findViewById(R.id.product_detail_image_sold_out).isShown());
        // With no stock, both buy and add-to-cart are disabled as well as the sold-out image
        // shown.
        assertFalse(detail.findViewById(R.id.action_bar_buy).isEnabled());
        assertFalse(detail.findViewById(R.id.action_bar_add_car).isEnabled());
    }

    @Test
    public void memberOrderOfCloudGoodsIsStored() throws Exception {
        login("13800000000", "123456");
        saveArea(new ModelSuningArea("100", "江苏"), new ModelSuningArea("025", "南京市"),
                new ModelSuningArea("02502", "鼓楼区"), new ModelSuningArea("0250201", "宁海路街道"));
        // The consumer fields are filled on the shared area so this checkout has a recipient
        // without the address dialog the guest test uses.
        ModelSuningAreas areas = SuningManager.getSuningAreas();
        areas.setConsumerName("李四");
        areas.setConsumerPhone("13900000000");
        areas.setConsumerAddress("宁海路1号");
        areas.save();
        Activity checkout = buyNowInGulou();
        // Counted after the checkout opens and before confirming, so the new order is the one past
        // this count, read as the last entry.
        int seeded = server.collection("orders").length();
        checkout.findViewById(R.id.shopping_cart_buy_confirm).performClick();
        waitFor("the order", () -> server.collection("orders").length() > seeded);
        JSONObject order = server.collection("orders").getJSONObject(server.collection("orders").length() - 1);
        // 4 is the orderType both cloud orders expect, the same value the refund test passes as
        // type.
        assertEquals(4, order.getInt("orderType"));
        assertEquals("13800000000", order.getString("customerAccount"));
        // addressIds joins the four saved codes with underscores: 100, 025, 02502 and 0250201 give
        // 100_025_02502_0250201.
        assertEquals("100_025_02502_0250201", order.getString("addressIds"));
        JSONObject item = order.getJSONArray("orderItem").getJSONObject(0);
        assertEquals("s1002", item.getString("spuId"));
        // payAmount is the single good's price, 199.00.
        assertEquals(199.0, order.getDouble("payAmount"), 0.001);
        JSONArray stock = server.collection("snStock");
        // Only the row for s1002 in district 02502 is checked, and it must read 2 after the
        // purchase; every other row is skipped.
        for (int i = 0; i < stock.length(); i++) {
            JSONObject one = stock.getJSONObject(i);
            if (one.getString("sku").equals("s1002") && one.getString("countyId").equals("02502")) {
                assertEquals(2, one.getInt("stock"));
            }
        }
    }

    @Test
    public void guestOrderOfCloudGoodsIsStoredForTheConsumerAsMember() throws Exception {
        saveArea(new ModelSuningArea("100", "江苏"), new ModelSuningArea("025", "南京市"),
                new ModelSuningArea("02502", "鼓楼区"), new ModelSuningArea("0250201", "宁海路街道"));
        // nobody logged in: the guest checkout
        Activity checkout = buyNowInGulou();
        // No user is logged in, so the recipient is entered through the address dialog.
        checkout.findViewById(R.id.address_add).performClick();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.address_consumer_name)).setText("王二");
        ((android.widget.EditText) dialog.findViewById(R.id.address_consumer_phone)).setText("13755550000");
        ((android.widget.EditText) dialog.findViewById(R.id.address_area_detail)).setText("宁海路8号");
        dialog.findViewById(R.id.address_confirm).performClick();
        waitForText(checkout, "收件人：王二");
        // Members are counted before the order, so the one created for the guest sits at index
        // members.
        int members = server.collection("members").length();
        int before = server.collection("orders").length();
        checkout.findViewById(R.id.shopping_cart_buy_confirm).performClick();

        waitFor("the order", () -> server.collection("orders").length() > before);
        JSONObject order = server.collection("orders").getJSONObject(server.collection("orders").length() - 1);
        assertEquals(4, order.getInt("orderType"));
        // The phone entered in the dialog becomes the order's customerAccount.
        assertEquals("13755550000", order.getString("customerAccount"));
        assertEquals("100_025_02502_0250201", order.getString("addressIds"));
        assertEquals(199.0, order.getDouble("payAmount"), 0.001);
        assertEquals("s1002", order.getJSONArray("orderItem").getJSONObject(0).getString("spuId"));
        // Exactly one member is added, and it carries the name entered in the dialog.
        assertEquals(members + 1, server.collection("members").length());
        assertEquals("王二", server.collection("members").getJSONObject(members).getString("realname"));
        // The checkout finishes after the order is stored.
        waitFor("the checkout to close", checkout::isFinishing);
    }

    @Test
    public void guestBuyingOneGoodKeepsTheGoodsSelectedInTheCart() throws Exception {
        saveArea(new ModelSuningArea("100", "江苏"), new ModelSuningArea("025", "南京市"),
                new ModelSuningArea("02502", "鼓楼区"), new ModelSuningArea("0250201", "宁海路街道"));
        ModelSuningAreas areas = SuningManager.getSuningAreas();
        areas.setConsumerName("王二");
        areas.setConsumerPhone("13755550000");
        areas.setConsumerAddress("宁海路8号");
        areas.save();
        // another cloud good waits selected in the cart, as its product screen stores it
        JSONObject other = server.collection("snProducts").getJSONObject(2);
        // The third seeded product's JSON is stored as a cart row for sku s1003; hasItem later
        // looks it up with the same 2.
        CartDao.getInstance().insertItem(true, 1, 2, "云商城", "云商城", "云商城", "", "", "s1003", other.toString());
        Activity checkout = buyNowInGulou();
        int before = server.collection("orders").length();
        checkout.findViewById(R.id.shopping_cart_buy_confirm).performClick();
        waitFor("the order", () -> server.collection("orders").length() > before);
        waitFor("the checkout to close", checkout::isFinishing);
        // Buying another good at once must leave the selected cart row in place.
        assertTrue(CartDao.getInstance().hasItem(2, "s1003"));
    }

    @Test
    public void refundOfACloudOrderLineIsStored() throws Exception {
        login("13800000000", "123456");
        // the arguments OrderDetailFragment passes for a paid cloud-mall line (申请退货)
        Bundle bundle = new Bundle();
        // Built by hand in the shape the order detail screen passes for a paid line: name, unit
        // price, count, trade number, sku and type.
        bundle.putString("productName", "苏宁电饭煲 4L");
        bundle.putDouble("productPrice", 199);
        bundle.putInt("buyCount", 2);
        bundle.putString("tradeNo", "SN2026120001");
        bundle.putString("produNo", "s1002");
        bundle.putInt("type", 4);
        Activity refund = open("obvara.consumer.suning.area.SuningRefundFragment", "申请退货", bundle).get();
        refund.findViewById(R.id.refund_apply_reason).performClick();
        idle();
        // The reason picker is an AlertDialog; item 1 is expected to be 商品质量问题, which the
        // application then stores as its reason.
        Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        refund.findViewById(R.id.refund_apply_submit).performClick();
        waitFor("the application", () -> server.collection("returns").length() > 0);
        JSONObject application = server.collection("returns").getJSONObject(0);
        assertEquals("SN2026120001", application.getString("tradeNo"));
        assertEquals("s1002", application.getString("produNo"));
        assertEquals("商品质量问题", application.getString("reason"));
        assertEquals(2, application.getInt("returnNum"));
        // returnMoney is price times count, 199 × 2 = 398.00, stored as a two-decimal string.
        assertEquals("398.00", application.getString("returnMoney"));
        JSONObject order = null;
        for (int i = 0; i < server.collection("orders").length(); i++) {
            // Finds the seeded order with this trade number by its orderNumber; if several match,
            // the last one is kept.
            if (server.collection("orders").getJSONObject(i).optString("orderNumber").equals("SN2026120001")) {
                order = server.collection("orders").getJSONObject(i);
            }
        }
        // Storing the application must also set returnState to 1 on the order's first line.
        assertEquals(1, order.getJSONArray("orderItem").getJSONObject(0).getInt("returnState"));
    }
}
