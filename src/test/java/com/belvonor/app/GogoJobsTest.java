/*
 * Works the com.belvonor.yitian.gogo screens: the entrance that locates the user and picks a
 * store, the store picker, home with its tabs, product lists with filter drawers, product details,
 * cart and orders. Location comes from baidu.location.* system properties, which clearLocation
 * removes after each test. The chosen store lives in the store_info shared preferences, and
 * chooseStore writes them directly when a test does not exercise the choosing itself. Screens are
 * followed as activities (follow) or as fragments hosted by ContainerActivity (followJump), and
 * the checks read visible texts, dialogs, preferences and the server's collections.
 */
package com.belvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.yitian.gogo.EntranceActivity;
import com.belvonor.yitian.gogo.MainActivity;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.order.ConfirmOrder;
import com.belvonor.yitian.gogo.order.OrderDetail;
import com.belvonor.yitian.gogo.order.Orders;
import com.belvonor.yitian.gogo.product.ProductByClass;
import com.belvonor.yitian.gogo.product.ProductByName;
import com.belvonor.yitian.gogo.product.ProductDetail;
import com.belvonor.yitian.gogo.product.ProductSales;
import com.belvonor.yitian.gogo.product.Search;
import com.belvonor.yitian.gogo.tools.DataManager;
import com.belvonor.yitian.gogo.user.SelectJMD;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import obvara.consumer.base.ContainerActivity;

/**
 * The older version's screens (com.belvonor.yitian.gogo), started as the host starts them: EntranceActivity, its
 * MainActivity's tabs, and the screens those open.
 */
public class GogoJobsTest extends AppTestBase {

    private static final String[] LOCATION = {"baidu.location.lat", "baidu.location.lng", "baidu.location.province",
            "baidu.location.city", "baidu.location.district"};

    @After
    public void clearLocation() {
        for (String key : LOCATION) {
            System.clearProperty(key);
        }
    }

    /**
     * Private-mode preferences of the application under test; store_info and order_detail are read
     * and written through here.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Sets all five location properties together, the coordinates turned to text with
     * String.valueOf.
     */
    private static void locateAt(double lat, double lng, String province, String city, String district) {
        System.setProperty("baidu.location.lat", String.valueOf(lat));
        System.setProperty("baidu.location.lng", String.valueOf(lng));
        System.setProperty("baidu.location.province", province);
        System.setProperty("baidu.location.city", city);
        System.setProperty("baidu.location.district", district);
    }

    /** The store saved the way EntranceActivity and SelectJMD save it. */
    private void chooseStore(String id) throws Exception {
        // Scans gogoStores for the id and writes jmdId, name, number, a fixed address path and the
        // whole store JSON under mall; an unknown id writes nothing. commit() writes
        // synchronously, so a screen built right afterwards sees the store.
        JSONArray stores = server.collection("gogoStores");
        for (int i = 0; i < stores.length(); i++) {
            JSONObject store = stores.getJSONObject(i);
            if (store.getString("id").equals(id)) {
                prefs("store_info").edit().putString("jmdId", id).putString("jmdName", store.getString("servicename"))
                        .putString("jmdNo", store.getString("no")).putString("address", "江苏省>南京市>玄武区")
                        .putString("mall", store.toString()).commit();
            }
        }
    }

    /** Logs in through the older screens' 登录 (Login), which hands the member to "user_info" when it closes. */
    private void gogoLogin(String account, String password) {
        // The login screen is hosted in ContainerActivity like any jumped-to fragment.
        ActivityController<ContainerActivity> controller = open("com.belvonor.yitian.gogo.user.Login", "登录", null);
        ContainerActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_confirm).performClick();
        waitFor("the login", () -> obvara.consumer.user.model.User.getUser().isLogin());
        // Pausing, stopping and destroying the screen, then idling, runs its closing steps before
        // the test goes on.
        controller.pause().stop().destroy();
        idle();
    }

    /** The activity the screen started last, built and brought up as the system would. */
    @SuppressWarnings("unchecked")
    private static <A extends Activity> A follow(Activity from, Class<A> expected) {
        // Waits for the next started Intent, checks that it names the expected class, and builds
        // that activity from the Intent so its extras arrive.
        Intent[] started = new Intent[1];
        waitFor("an activity started from " + from, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Intent intent = started[0];
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        A next = (A) Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return next;
    }

    /** The ContainerActivity that jump() started with this fragment. */
    private static ContainerActivity followJump(Activity from, Class<? extends Fragment> fragment) {
        // Unlike follow, this does not wait: the jump must already have been recorded, or
        // assertNotNull fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from, intent);
        assertEquals(fragment.getName(), intent.getStringExtra("className"));
        ContainerActivity next = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return next;
    }

    /** Taps what a shown dialog shows with this text: a row of its list or grid as AdapterView does, else the view. */
    private static void clickInDialog(String text) {
        View view = waitForDialogText(text);
        // Climbs until a clickable view or a direct child of an AdapterView; a list row is then
        // tapped through performItemClick with its position and id, as a touch would do, and any
        // other view through performClick.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    private static TextView waitForDialogText(String text) {
        TextView[] found = new TextView[1];
        waitFor("a dialog showing \"" + text + "\"", () -> {
            // Searches every dialog ShadowDialog recorded as shown, skipping those no longer
            // showing, and stops at the first one holding the text.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && (found[0] = findText(dialog.getWindow().getDecorView(), text)) != null) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** 筛选 from the list's toolbar; its drawer slides open frame by frame, which Robolectric does not draw. */
    private static void openFilters(Activity list) {
        ((Toolbar) list.findViewById(R.id.product_title)).getMenu().performIdentifierAction(R.id.product_selector, 0);
        // The drawer is opened from the toolbar menu item and then stepped by hand below.
        DrawerLayout drawer = list.findViewById(R.id.product_selection_layout);
        waitFor("the filter drawer", () -> {
            // Each pass moves the main looper clock by 16 ms, about one frame, and computeScroll
            // advances the drawer's slide, until the end drawer reports open.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.END);
        });
    }

    // Located in 玄武区, the nearer of its two stores is chosen, saved as the code saves it, and home opens.
    @Test
    public void entranceChoosesTheNearestStoreAndOpensHome() {
        // EntranceActivity saves the store before starting home, so the wait is on the mall key;
        // the saved id, name, number and address path are checked next.
        locateAt(32.0750, 118.7970, "江苏省", "南京市", "玄武区");
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();

        waitFor("the store to be saved", () -> prefs("store_info").contains("mall"));
        SharedPreferences store = prefs("store_info");
        assertEquals("g501", store.getString("jmdId", ""));
        assertEquals("玄武湖配送点", store.getString("jmdName", ""));
        assertEquals("JMD501", store.getString("jmdNo", ""));
        assertEquals("江苏省>南京市>玄武区", store.getString("address", ""));
        MainActivity home = follow(entrance, MainActivity.class);
        assertTrue(entrance.isFinishing());
        waitForText(home, "海尔 55英寸智能电视");
    }

    // A district the server does not know falls back to choosing the store by hand.
    @Test
    public void entranceFallsBackToChoosingByHand() {
        // Located in a district the server has no store for: the entrance finishes with the
        // manual-choice toast, writes no mall key, and its next start is the SelectJMD jump.
        locateAt(31.2300, 121.4700, "上海市", "上海市", "黄浦区");
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();

        waitFor("the store screen", () -> entrance.isFinishing());
        assertEquals("自动设置为最近配送点失败，请手动选择", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs("store_info").contains("mall"));
        followJump(entrance, SelectJMD.class);
    }

    // A newer version on the server offers the update first; the entrance stays to go on afterwards.
    @Test
    public void entranceOffersANewerVersion() throws Exception {
        // The seeded version record is changed in place; each test gets a fresh server, so the
        // change lasts only for this test. The entrance starts UpdateActivity and is not
        // finishing.
        server.collection("gogoVersions").getJSONObject(0).put("verCode", "2").put("verName", "2.0");
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        Activity update = follow(entrance, com.belvonor.yitian.gogo.about.UpdateActivity.class);
        waitForText(update, "发现新版本 2.0");
        assertFalse(entrance.isFinishing());
    }

    // Province, city, district and town tapped, a store's contact called, then the store chosen: it is saved
    // and home opens.
    @Test
    public void storeChosenByHandIsSaved() {
        ActivityController<ContainerActivity> controller = open(SelectJMD.class.getName(), "设置配送点", null);
        ContainerActivity activity = controller.get();
        // Each clickItem waits for the next level's list to show the name before tapping it.
        clickItem(activity, "江苏省");
        clickItem(activity, "南京市");
        clickItem(activity, "玄武区");
        clickItem(activity, "孝陵卫街道");
        waitForText(activity, "孝陵卫配送点");
        // Only the town's store is listed, not the district's other store.
        assertFalse(texts(activity).contains("玄武湖配送点"));
        // Climbs from the store's name to the row that holds the select button, so contact and
        // select act on this store's row.
        View row = (View) waitForText(activity, "孝陵卫配送点").getParent();
        while (row.findViewById(R.id.mall_select) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.mall_contact).performClick();
        idle();
        // The call dialog shows the contact and number; its call button starts an Intent with a
        // tel: URI built from that number.
        android.app.Dialog call = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("赵六(02580000002)", ((android.widget.TextView) call.findViewById(R.id.call_name)).getText().toString());
        call.findViewById(R.id.call_call).performClick();
        assertEquals("tel:02580000002", shadowOf(activity).getNextStartedActivity().getDataString());
        // Selecting saves the store with the full four-level address path, finishes the picker,
        // and starts MainActivity.
        row.findViewById(R.id.mall_select).performClick();
        idle();

        SharedPreferences store = prefs("store_info");
        assertEquals("g502", store.getString("jmdId", ""));
        assertEquals("孝陵卫配送点", store.getString("jmdName", ""));
        assertEquals("江苏省>南京市>玄武区>孝陵卫街道", store.getString("address", ""));
        assertTrue(activity.isFinishing());
        follow(activity, MainActivity.class);
    }

    // A promotion of the home's pager lists that promotion class's offers only.
    @Test
    public void promotionListsItsOffers() throws Exception {
        chooseStore("g501");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = home.findViewById(R.id.home_activity);
        // Waits until the pager holds both promotion pages.
        waitFor("the promotions", () -> pager.getChildCount() == 2);
        View page = null;
        // Each page is clicked once to learn its title from the started Intent; the page whose
        // jump is titled 家电节 is kept. Those clicks also take their Intents off the queue, so the
        // later click on the kept page is the one followJump reads.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            if ("家电节".equals(shadowOf(home).getNextStartedActivity().getStringExtra("title"))) {
                page = pager.getChildAt(i);
            }
        }
        page.performClick();
        ContainerActivity sales = followJump(home, ProductSales.class);

        waitForText(sales, "电视特惠");
        waitForText(sales, "海尔 55英寸智能电视");
        waitForText(sales, "¥2799.00");
        assertFalse(texts(sales).contains("空调特惠"));
    }

    // The cart's product ticked and settled, the order confirmed (after login), listed in my orders and
    // opened there.
    @Test
    public void orderPlacedIsListed() throws Exception {
        chooseStore("g501");
        gogoLogin("13800000000", "123456");
        // A cart row is written straight into the cart table through DataManager: product g902,
        // count 2, price 3099.00, already selected, with attribute id and text.
        List<ContentValues> products = new ArrayList<>();
        ContentValues product = new ContentValues();
        product.put("product_id", "g902");
        product.put("product_count", 2);
        product.put("product_name", "美的 变频空调");
        product.put("product_selected", "1");
        product.put("product_price", "3099.00");
        product.put("product_img", "http://img.shop.example/p/ac1.jpg");
        product.put("product_attrid", "g9522");
        product.put("product_attr", "匹数:2匹");
        products.add(product);
        new DataManager(RuntimeEnvironment.getApplication()).saveDatas(products, DataManager.TABLE_CAR);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_car).performClick();
        idle();
        waitForText(home, "美的 变频空调");
        // Ticking the row's selector makes the total 2 × 3099.00 = 6198.00, which the cart shows
        // and the order sends as totalMoney.
        home.findViewById(R.id.list_car_select_selector).performClick();
        waitForText(home, "¥6198.00");
        home.findViewById(R.id.car_pay).performClick();
        idle();
        ContainerActivity confirm = followJump(home, ConfirmOrder.class);
        ((EditText) confirm.findViewById(R.id.confirm_order_name)).setText("张三");
        ((EditText) confirm.findViewById(R.id.confirm_order_phone)).setText("13800000000");
        ((EditText) confirm.findViewById(R.id.confirm_order_address)).setText("中山路1号");
        confirm.findViewById(R.id.confirm_order_confirm).performClick();

        // The confirmed order must reach the server for this member and store, with quantity 2 on
        // its single product line.
        waitFor("the order", () -> server.collection("gogoOrders").length() == 1);
        JSONObject order = server.collection("gogoOrders").getJSONObject(0);
        assertEquals("13800000000", order.getString("userNumber"));
        assertEquals("g501", order.getString("jmdId"));
        assertEquals("6198.00", order.getString("totalMoney"));
        assertEquals("2", order.getJSONArray("productInfoSet").getJSONObject(0).getString("productQuantity"));

        // Peeking leaves the Intent queued for followJump; the wait covers the server's answer
        // that comes before the jump.
        waitFor("the order list", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        ContainerActivity orders = followJump(confirm, Orders.class);
        waitForText(orders, "订单号：" + order.getString("orderNumber"));
        // The attribute saved as 匹数:2匹 is listed with a full-width colon.
        waitForText(orders, "匹数：2匹");
        clickText(orders, "订单号：" + order.getString("orderNumber"));
        ContainerActivity detailActivity = followJump(orders, OrderDetail.class);
        OrderDetail detail = fragment(detailActivity);
        waitForText(detailActivity, "中山路1号");
        assertTrue(texts(detailActivity).contains("订单号：" + order.getString("orderNumber")));
        assertTrue(texts(detailActivity).contains("待处理"));
    }

    // The classes tab opens on its first main and mid class; a min class lists that class's products, and its
    // drawer offers the class's attributes, a value chosen showing on its row.
    @Test
    public void classListsItsProducts() throws Exception {
        chooseStore("g501");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(home, "分类");
        // Tapping the class row on the classes tab starts ProductByClass as its own activity.
        clickItem(home, "电视");
        ProductByClass list = follow(home, ProductByClass.class);

        waitForText(list, "海尔 55英寸智能电视");
        waitForText(list, "海尔 32英寸电视");
        assertFalse(texts(list).contains("美的 变频空调"));
        openFilters(list);
        // In the drawer, tapping the 颜色 attribute row opens a value dialog; the chosen value then
        // shows on that row.
        clickItem(list, "颜色");
        clickInDialog("银色");
        waitForText(list, "银色");
    }

    // The phone turned on a class's product list: the list and its drawer's filters are built again
    @Test
    public void classListKeptWhenThePhoneIsTurned() throws Exception {
        chooseStore("g501");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(home, "分类");
        clickItem(home, "电视");
        // The Intent is built into a controller kept here, so the test can recreate the same
        // activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<ProductByClass> controller = Robolectric.buildActivity(ProductByClass.class, intent).setup();
        waitForText(controller.get(), "海尔 55英寸智能电视");
        openFilters(controller.get());
        clickItem(controller.get(), "颜色");

        // Recreated while the value dialog is open: no shown dialog may still display 银色, and the
        // rebuilt list must show its products and offer the same filter again.
        turnWithNoDialogLeft(controller, "银色");
        ProductByClass list = controller.get();
        waitForText(list, "海尔 55英寸智能电视");
        waitForText(list, "海尔 32英寸电视");
        openFilters(list);
        clickItem(list, "颜色");
        clickInDialog("银色");
        waitForText(list, "银色");
    }

    // The phone turned while an older screen shows a dialog: the screen is built again and the dialog, whose data
    // was the old screen's, closes.
    @Test
    public void dialogsCloseWhenThePhoneIsTurned() throws Exception {
        // The order detail reads its order from the order_detail preferences; the JSON uses
        // unquoted keys and single quotes, which org.json accepts.
        prefs("order_detail").edit().putString("orderDetail", "{id: 'g1001', productInfoSet: []}").commit();
        ActivityController<ContainerActivity> order = open(OrderDetail.class.getName(), OrderDetail.TITLE, null);
        clickText(order.get(), "删除订单");
        turnWithNoDialogLeft(order, "确定要删除此订单吗？");

        ActivityController<ContainerActivity> stores = open(SelectJMD.class.getName(), "设置配送点", null);
        for (String area : new String[] {"江苏省", "南京市", "玄武区", "孝陵卫街道"}) {
            clickItem(stores.get(), area);
        }
        // Tapping the contact name opens the call dialog that the recreate must close.
        clickText(stores.get(), "赵六");
        turnWithNoDialogLeft(stores, "赵六(02580000002)");

        chooseStore("g502");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetail.class).putExtra("product_id", "g902");
        ActivityController<ProductDetail> product = Robolectric.buildActivity(ProductDetail.class, intent).setup();
        waitForText(product.get(), "美的 变频空调");
        clickText(product.get(), "加入购物车");
        // The attribute picker of the product detail must close on recreate as well.
        turnWithNoDialogLeft(product, "2匹");
    }

    private static void turnWithNoDialogLeft(ActivityController<?> screen, String dialogText) {
        // The dialog must be showing before the recreate; afterwards any dialog still showing the
        // same text fails the test, while dismissed ones kept in ShadowDialog's record are
        // ignored.
        waitForDialogText(dialogText);
        screen.recreate();
        idle();
        assertFalse(ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && findText(dialog.getWindow().getDecorView(), dialogText) != null));
    }

    // A keyword searched from the home's search button lists its products; the drawer's price range narrows them.
    @Test
    public void searchNarrowedByPrice() throws Exception {
        chooseStore("g501");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_search).performClick();
        // The search button jumps to the Search fragment; pressing search then starts
        // ProductByName as an activity.
        ContainerActivity search = followJump(home, Search.class);
        ((EditText) search.findViewById(R.id.search_word)).setText("海尔");
        search.findViewById(R.id.search_search).performClick();
        ProductByName list = follow(search, ProductByName.class);
        waitForText(list, "海尔 55英寸智能电视");
        waitForText(list, "海尔 32英寸电视");

        openFilters(list);
        ((EditText) list.findViewById(R.id.product_price_end)).setText("1000");
        clickText(list, "确定");
        waitFor("the cheaper product alone", () -> texts(list).contains("海尔 32英寸电视")
                && !texts(list).contains("海尔 55英寸智能电视"));
        waitForText(list, "¥999.00");
    }

    // 加入购物车 opens the attribute picker, a value chosen shows its price, and the product goes into the cart
    // table with that value.
    @Test
    public void attributeChosenAndAddedToCart() throws Exception {
        chooseStore("g502");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetail.class).putExtra("product_id", "g902");
        ProductDetail detail = Robolectric.buildActivity(ProductDetail.class, intent).setup().get();
        waitForText(detail, "美的 变频空调");
        clickText(detail, "加入购物车");
        // Picking 2匹 makes the picker show that value's price before the product is added.
        clickInDialog("2匹");
        waitForDialogText("¥3099.00");
        clickInDialog("加入购物车");

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The cart table must then hold exactly one row with the product id, the attribute id and
        // the name:value text.
        List<ContentValues> car = new DataManager(RuntimeEnvironment.getApplication()).loadProductsInCar();
        assertEquals(1, car.size());
        assertEquals("g902", car.get(0).getAsString("product_id"));
        assertEquals("g9522", car.get(0).getAsString("product_attrid"));
        assertEquals("匹数:2匹", car.get(0).getAsString("product_attr"));
    }

    // An order opened from my orders and deleted with 删除订单 in its bar is gone from the server and from the list.
    @Test
    public void orderDeletedFromItsDetail() throws Exception {
        chooseStore("g501");
        gogoLogin("13800000000", "123456");
        // The order is put straight into the server's gogoOrders for the logged-in member, so the
        // order list has a row to open.
        server.collection("gogoOrders").put(new JSONObject("{id: 'g1001', orderNumber: '202001011001', userNumber: "
                + "'13800000000', customerName: '张三', phone: '13800000000', shippingaddress: '中山路1号', totalMoney: "
                + "'999.00', sellTime: '2020-01-01 10:00:00', orderStatusBean: {orderStatusName: '待处理'}, "
                + "productInfoSet: []}"));
        ActivityController<ContainerActivity> ordersController = open(Orders.class.getName(), Orders.TITLE, null);
        ContainerActivity orders = ordersController.get();
        clickText(orders, "订单号：202001011001");
        ContainerActivity detail = followJump(orders, OrderDetail.class);
        // Pausing the list while the detail is in front lets resume() later bring it back, after
        // which the deleted order must leave its rows.
        ordersController.pause();
        waitForText(detail, "中山路1号");

        clickText(detail, "删除订单");
        // Confirming with 删除 must close the detail, show the deleted toast and remove the record
        // from the server.
        clickInDialog("删除");
        waitFor("the order page to close", detail::isFinishing);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.collection("gogoOrders").length());
        ordersController.resume();
        waitFor("the order to leave the list", () -> !texts(orders).contains("订单号：202001011001"));
    }
}
