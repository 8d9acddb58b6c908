/*
 * Covers the newer home screens under Robolectric: the launcher's home feed, notices, scanning,
 * the Yi-Mall tab and the screens they open, all against the test server's collections. started
 * takes the last intent queued on the application, and openStarted rebuilds that screen in a
 * ContainerActivity from the className, title and arguments extras. find looks up a fixture row by
 * id so tests can check counters the server updated, such as click counts and read flags. Screens
 * not reached by a tap are opened directly by fragment class name with the arguments their callers
 * would pass, and waitFor, waitForText and waitForView absorb asynchronous loading.
 */
package com.belvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvonor.app.main.MainActivity;
import com.belvonor.yitian.gogo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.util.PreferenceUtils;

/**
 * The home tab and browsing: the launcher's home feed and Yi-Mall tabs and the screens they open.
 */
public class HomeJobsTest extends AppTestBase {

    /** The screen the app asked to start last (ContainerActivity extras as BaseFragment.jump puts them). */
    private static Intent started() {
        // The application's shadow sees starts from any context, dialogs included; the intent is
        // removed from the queue as it is returned.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    private ContainerActivity openStarted(Intent intent) {
        // Opens a fresh container from the intent's extras instead of building from the intent
        // itself, so the fragment receives its arguments bundle as it would after a jump.
        return open(intent.getStringExtra("className"), intent.getStringExtra("title"), intent.getBundleExtra("arguments")).get();
    }

    /**
     * Throws instead of returning null when no row has the id, so a missing fixture fails and
     * names the id.
     */
    private static JSONObject find(org.json.JSONArray rows, String id) {
        for (int i = 0; i < rows.length(); i++) {
            if (id.equals(rows.optJSONObject(i).optString("id"))) {
                return rows.optJSONObject(i);
            }
        }
        throw new AssertionError("no row " + id);
    }

    // The launcher opens on the home tab; its feed, grid and blocks come from the server; the centre advert
    // counts the click and opens the agricultural hall it names
    @Test
    public void launcherShowsHomeFeedAndAdvertCountsClick() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of main_tab being selected is what marks the home tab as active.
        assertTrue("the home tab", ((android.view.ViewGroup) activity.findViewById(R.id.main_tab)).getChildAt(0).isSelected());
        waitForText(activity, "农特馆");
        waitForText(activity, "易田家电旗舰店");
        // the paged products follow the header blocks
        android.support.v7.widget.RecyclerView feed = ((com.belvonor.library.ui.widget.RefreshableRecyclerView)
                activity.findViewById(R.id.main_home_refreshable_recycler_view)).getRecyclerView();
        waitFor("the products", () -> feed.getAdapter().getItemCount() > 4);
        // RecyclerView binds only the rows it lays out, so the feed is scrolled to position 1 for
        // the product texts, then back to the top where the advert is.
        feed.scrollToPosition(1);
        waitForText(activity, "美的电压力锅 5L"); // the newest first
        waitForText(activity, "海尔滚筒洗衣机 8kg");
        feed.scrollToPosition(0);
        idle();

        activity.findViewById(R.id.home_ads_image).performClick();
        Intent intent = started();
        assertEquals("com.belvonor.app.nongtechan.NtgProductFragment", intent.getStringExtra("className"));
        // The click is reported asynchronously; both the logged click row and the advert's
        // clickCount are expected to reflect exactly one click.
        waitFor("the click count", () -> server.collection("advertClicks").length() == 1);
        assertEquals("h-ad2", server.collection("advertClicks").optJSONObject(0).optString("adverId"));
        assertEquals(1, find(server.collection("homeAdverts"), "h-ad2").optInt("clickCount"));
    }

    // A member's unread notice marks the message icon and pops up once; its detail reads it
    @Test
    public void unreadNoticePopsUpAndDetailReadsIt() {
        login("13800000000", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The unread mark turns visible once the member's messages have loaded after login.
        waitFor("the unread mark", () -> activity.findViewById(R.id.menu_msg_new).getVisibility() == View.VISIBLE);
        // the pop-up is a dialog window of its own
        waitFor("the pop-up", () -> activity.getSupportFragmentManager().findFragmentByTag("") != null);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        View dialogView = dialog.getDialog().getWindow().getDecorView();
        assertEquals("系统升级通知", ((TextView) dialogView.findViewById(R.id.message_dialog_title)).getText().toString());
        // Opening the detail starts a ContainerActivity, which openStarted rebuilds from the
        // captured intent.
        dialogView.findViewById(R.id.message_dialog_detail).performClick();
        idle();

        ContainerActivity detail = openStarted(started());
        waitForText(detail, "本周六凌晨系统升级，暂停下单两小时。");
        // The notice's readed field turns to 1 once the detail has been shown.
        assertEquals(1, find(server.collection("messages"), "h-m1").optInt("readed"));

        ContainerActivity list = open("com.belvonor.app.message.MessageTypeFragment", "系统通知", null).get();
        waitForText(list, "欢迎加入易田购购");
        assertTrue(texts(list).contains("系统升级通知"));
        // Neither notice shows 未读 in the list any more.
        assertFalse("both are read now", texts(list).contains("未读"));
    }

    // The title bar's scan icon opens the capture screen when the camera may be used
    @Test
    public void scanIconOpensCaptureScreen() {
        // The camera permission is granted before the screen is built, so the tap goes straight to
        // the capture screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.main_home_title_scan).performClick();
        // The capture screen is started by its component class, not through a ContainerActivity
        // jump.
        assertEquals("com.dtr.zxing.activity.CaptureActivity", started().getComponent().getClassName());
    }

    // The Yi-Mall tab; a brand opens that brand's products only
    @Test
    public void yiMallBrandShowsItsProducts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(activity, "易商城");
        android.support.v7.widget.RecyclerView brands = waitForView(activity, R.id.yi_mall_brand_list);
        // At least three brand cells are needed, because the third child is the one tapped.
        waitFor("the brands", () -> brands.getChildCount() >= 3);
        brands.getChildAt(2).performClick(); // 海尔
        Intent intent = started();
        assertEquals("com.belvonor.app.product.ProductByBrandFragment", intent.getStringExtra("className"));
        assertEquals("海尔", intent.getStringExtra("title"));

        ContainerActivity products = openStarted(intent);
        waitForText(products, "海尔滚筒洗衣机 8kg");
        waitForText(products, "海尔双门冰箱 BCD-190");
        assertFalse(texts(products).contains("美的电压力锅 5L"));
    }

    // Main classes sorted by id, a sub class opens the list of that class's products
    @Test
    public void subClassOpensItsProductList() {
        Bundle arguments = new Bundle();
        arguments.putInt("filter_mall", 1);
        ContainerActivity classes = open("obvara.consumer.product.ui.ProductClassesFragment", "分类", arguments).get();
        waitForText(classes, "冰箱洗衣机");
        List<String> shown = texts(classes);
        assertTrue(shown.indexOf("大家电") < shown.indexOf("厨房电器"));
        TextView sub = waitForText(classes, "双门冰箱");
        View cell = sub;
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        // The position passed is the cell's index among the grid's children, and the item id is 0.
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        Intent intent = started();
        // The sub class's id reaches the product list in the arguments bundle under
        // filter_classid.
        assertEquals("h-c111", intent.getBundleExtra("arguments").getString("filter_classid"));

        ContainerActivity list = openStarted(intent);
        android.support.v7.widget.RecyclerView products = ((com.belvonor.library.ui.widget.RefreshableRecyclerView)
                list.findViewById(R.id.refreshable_recyclerview)).getRecyclerView();
        // the three products of 双门冰箱, not the catalogue's others
        waitFor("the class's products", () -> products.getAdapter() != null && products.getAdapter().getItemCount() == 3);
    }

    // A price range with decimals narrows a class's products
    @Test
    public void decimalPriceRangeNarrowsTheClassProducts() {
        Bundle arguments = new Bundle();
        // These arguments are the ones the sub class tap of the previous test passes, so the list
        // opens as it would from the classes screen.
        arguments.putString("filter_classid", "h-c111");
        arguments.putInt("filter_type", 0);
        arguments.putInt("filter_mall", 1);
        ContainerActivity list = open("com.belvonor.app.product.ProductListFragment", "双门冰箱", arguments).get();
        android.support.v7.widget.RecyclerView products = ((com.belvonor.library.ui.widget.RefreshableRecyclerView)
                list.findViewById(R.id.refreshable_recyclerview)).getRecyclerView();
        waitFor("the class's products", () -> products.getAdapter().getItemCount() == 3);
        list.findViewById(R.id.product_filter_filterlayout).performClick();
        ((android.widget.EditText) waitForView(list, R.id.filter_et_start)).setText("1000");
        ((android.widget.EditText) waitForView(list, R.id.filter_et_end)).setText("1999.5");
        list.findViewById(R.id.filter_submit).performClick();
        waitForText(list, "海尔双门冰箱 BCD-190");
        waitFor("the products in range", () -> products.getAdapter().getItemCount() == 1);
    }

    // The upcoming seckill counts down to its start from the synchronised server time, not the phone's clock
    @Test
    public void upcomingSeckillCountsDownAgainstServerTime() throws Exception {
        long now = System.currentTimeMillis();
        long serverNow = now + 24L * 3600 * 1000; // the server's clock runs a day ahead of the phone's
        // time_sync stores the phone and server clocks together, so the screen can convert phone
        // time into server time.
        PreferenceUtils.putString("time_sync", new JSONObject().put("localTime", now).put("serverTime", serverNow).toString());
        // The start is set 27 hours and 1 minute after server time; measured against server time
        // that gives 1 day 3 hours, but against the phone's clock, a day behind, it would read 2
        // days 3 hours.
        find(server.collection("promotions"), "h-p2").put("startTime", serverNow + (24 + 3) * 3600L * 1000 + 60000);

        ContainerActivity miaosha = open("com.belvonor.app.miaosha.MiaoshaFragment", "限时秒杀", null).get();
        waitForText(miaosha, "剩余12件"); // the running one
        // The third tab lists the upcoming seckill, whose countdown is checked.
        miaosha.findViewById(R.id.ms_tab3_tv).performClick();
        waitForText(miaosha, "美的电压力锅 5L");
        waitForText(miaosha, "距开始还有1天3小时");
    }

    // 优品购 classes, switching the class switches the goods
    @Test
    public void preferredGoodsFollowTheClass() {
        ContainerActivity preference = open("obvara.consumer.product.ui.ProductPreferenceFragment", "优品购", null).get();
        waitForText(preference, "粮油");
        AdapterView<?> top = (AdapterView<?>) preference.findViewById(R.id.top_list);
        android.support.v7.widget.RecyclerView goods = ((com.belvonor.library.ui.widget.RefreshableRecyclerView)
                preference.findViewById(R.id.refreshable_recycler)).getRecyclerView();
        // the goods show as pictures only: 生鲜 has one, 粮油 two
        waitFor("the goods of 生鲜", () -> goods.getAdapter().getItemCount() == 1);
        // The second row of the top list, 粮油, is tapped with position 1 and id 1.
        top.performItemClick(top.getChildAt(1), 1, 1);
        waitFor("the goods of 粮油", () -> goods.getAdapter().getItemCount() == 2);
    }

    // 推荐商品 and 特价促销 as the home blocks' "more" open them
    @Test
    public void recommendedAndSpecialLists() {
        Bundle recommend = new Bundle();
        // hotsale_type 1 is the argument this list is opened with for its products.
        recommend.putInt("hotsale_type", 1);
        ContainerActivity recomm = open("com.belvonor.app.recomm.RecommListFragment", "推荐商品", recommend).get();
        waitForText(recomm, "海尔滚筒洗衣机 8kg");
        assertFalse("a farm good", texts(recomm).contains("五常稻花香大米 5kg"));

        Bundle special = new Bundle();
        special.putInt("type", 1);
        // The special list opened with type 1 shows a special offer and leaves the seckill item
        // out.
        ContainerActivity sale = open("obvara.consumer.product.ui.SaleSpecialFragment", "特价促销", special).get();
        waitForText(sale, "海尔双门冰箱 BCD-190");
        assertFalse("a seckill", texts(sale).contains("美的变频空调 1.5匹"));
    }

    // The agricultural hall, a nearby hall and its goods
    @Test
    public void agriculturalHallOpensANearbyHall() {
        ContainerActivity home = open("com.belvonor.app.nongtechan.NongTeGuanHomeFragment", "农特馆", null).get();
        waitForText(home, "五常稻花香大米 5kg");
        clickText(home, "浙江特色馆");
        ContainerActivity hall = openStarted(started());
        waitForText(hall, "安吉白茶 100g");
        // The hall lists only its own goods, not those of the other hall.
        assertFalse(texts(hall).contains("东北黑木耳 250g"));
    }

    // 票务 (login) opens the ticket page with the member's details; its fixed address follows app.server
    @Test
    public void ticketPageGoesThroughTheServerSetting() {
        login("13800000000", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(activity, "票务");
        Intent intent = started();
        String url = intent.getBundleExtra("arguments").getString("url");
        // The arguments carry the fixed address, while the WebView is expected to load the same
        // path and query under the test server's base url, so the address is redirected before
        // loading.
        assertTrue(url, url.startsWith("http://203.0.113.10:81/index.html?customerAccount=13800000000"));
        ContainerActivity page = openStarted(intent);
        android.webkit.WebView webView = (android.webkit.WebView) page.findViewById(R.id.web_page_webview);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/index.html?customerAccount=13800000000"));
    }

    // 质检 (login) opens the quality-inspection page from the stand-in server with the member's account
    @Test
    public void qualityCheckPageComesFromTheServer() throws Exception {
        login("13800000000", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(activity, "质检");
        Intent intent = started();
        assertEquals("com.belvonor.app.nongtechan.QualityCheckFragment", intent.getStringExtra("className"));
        ContainerActivity page = openStarted(intent);
        // The WebView is the first child of the web_view container, not a view with its own id.
        android.webkit.WebView webView = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(R.id.web_view)).getChildAt(0);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/clientview/detection/productTesting.html?userid="));
        assertTrue(loaded, loaded.endsWith("&memberAccount=13800000000"));
        // Fetches the loaded url directly, to confirm that the page the server returns contains
        // the member's account and the inspection record.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(loaded).openConnection();
        assertEquals(200, connection.getResponseCode());
        String html = new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html, html.contains("13800000000") && html.contains("安吉白茶 100g 2026-11-28 合格"));
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V waitForView(android.app.Activity activity, int id) {
        View[] found = new View[1];
        // Polls until the view exists and is shown; the cast to V is unchecked, so the caller has
        // to pick the right type.
        waitFor("view " + id, () -> (found[0] = activity.findViewById(id)) != null && found[0].isShown());
        return (V) found[0];
    }
}
