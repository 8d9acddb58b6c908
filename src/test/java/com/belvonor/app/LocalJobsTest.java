/*
 * Robolectric tests for the local-services screens, which find, view, buy, pay for, review and
 * refund services. Each screen is opened by fragment class name in a ContainerActivity, and a
 * click that starts another screen is followed by building one from the queued Intent. Screens the
 * tests do not need to show, such as the cashier and login, are checked only through the Intent's
 * extras. The fake server's "lsOrders", "uploads" and "lsEvaluations" collections are read back,
 * and sometimes changed, to check what the app stored. The order tests expect the fixtures to
 * start with two orders. The photo step of the review test relies on the nested Gallery provider
 * being registered under the "media" authority.
 */
package com.belvonor.app;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.stx.xhb.mylibrary.widget.ratingview.RatingView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import obvara.consumer.base.ContainerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Local services (易团): find a service by category, view it and its reviews, buy a voucher, pay a shop bill with
 * its discount, the service orders, review a used order, refund unused vouchers.
 */
public class LocalJobsTest extends AppTestBase {

    /**
     * Fragment package prefix; the trailing dot lets a bare class name be appended directly.
     */
    private static final String PKG = "com.belvonor.app.localService.";

    /** The screen the last one opened (the program starts it through startActivity). */
    private static ContainerActivity next(Activity from) {
        // Does not wait for a start, so it is only called right after a click that starts its
        // screen while the click is handled.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from, intent);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * For screens that are never built, where only the className and the arguments bundle matter.
     */
    private static Intent nextIntent(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from, intent);
        return intent;
    }

    /** The device's media store, as far as the gallery's answer is read: one picture row with its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set from outside after the provider is created. It stays null until then, and the row
         * then holds null.
         */
        String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the uri, projection and selection and always answers with the one DATA
            // column. Any picked image therefore resolves to the file in path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes do nothing: insert returns no uri, and delete and update report zero rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private JSONObject order(String id) {
        // Matches on the record's "id" field, not its order number. optString gives "" for a
        // record with no id, so that record never matches.
        for (int i = 0; i < server.collection("lsOrders").length(); i++) {
            JSONObject order = server.collection("lsOrders").optJSONObject(i);
            if (id.equals(order.optString("id"))) {
                return order;
            }
        }
        throw new AssertionError("no order " + id);
    }

    @Test
    public void aCategoryOfTheHomeNarrowsTheServiceList() {
        Activity home = open(PKG + "LocalServiceFragment", "易团", null).get();
        // Tapping a category on the home opens a filtered list as a new screen, and next() builds
        // that screen.
        clickText(home, "美食");

        Activity filter = next(home);
        waitForText(filter, "蜀香火锅店");
        waitForText(filter, "海港自助餐厅");
        // texts() is read once here, so both checks see the same snapshot of the screen's strings.
        List<String> shown = texts(filter);
        assertTrue(shown.toString(), shown.contains("双人火锅套餐"));
        assertFalse(shown.toString(), shown.contains("青丝美发沙龙"));
    }

    @Test
    public void aSortChosenOnThePanelReordersTheServices() {
        Activity home = open(PKG + "LocalServiceFragment", "易团", null).get();
        clickText(home, "美食");

        Activity filter = next(home);
        waitForText(filter, "海港自助餐厅");
        // The first click opens the sort panel and the second picks the option. The waitForText
        // then checks that the panel's label now reads the chosen sort.
        clickText(filter, "智能排序");
        clickText(filter, "销售最高");
        waitForText(filter, "销售最高");
        // 海港自助餐厅 has sold 80, 蜀香火锅店 35
        waitFor("the best seller first", () -> texts(filter).indexOf("海港自助餐厅") >= 0
                && texts(filter).indexOf("海港自助餐厅") < texts(filter).indexOf("蜀香火锅店"));
    }

    @Test
    public void aKeywordSearchFindsMatchingServicesAndIsKeptInTheHistory() {
        // An empty title is passed, since the search screen is opened with none.
        ActivityController<ContainerActivity> searchScreen = open("com.belvonor.app.search.SearchFragment", "", null);
        Activity search = searchScreen.get();
        ((EditText) search.findViewById(com.belvonor.yitian.gogo.R.id.search_edit)).setText("自助");
        search.findViewById(com.belvonor.yitian.gogo.R.id.search_search).performClick();
        idle();
        // The search screen is paused and stopped as it would be behind the results. Restarting it
        // at 293 lets it run its return-to-screen path before the history is checked.
        searchScreen.pause().stop();

        Activity results = next(search);
        waitForText(results, "海港自助餐厅");
        // Searching 自助 must leave out the hotpot shop, whose name does not contain it.
        assertFalse(texts(results).toString(), texts(results).contains("蜀香火锅店"));

        searchScreen.restart().resume();
        waitFor("自助 in the history", () -> findText(
                search.findViewById(com.belvonor.yitian.gogo.R.id.search_history_list), "自助") != null);
    }

    @Test
    public void aServiceShowsItsDetailAndReviews() {
        Bundle args = new Bundle();
        args.putString("serviceId", "ls-v1");
        Activity detail = open(PKG + "ServiceDetailsFragment", "服务详情", args).get();
        waitForText(detail, "双人火锅套餐");
        // 1人评价 is the review count taken from the fixture data, and that count is one.
        waitForText(detail, "1人评价");
        waitForText(detail, "鼓楼区五四路10号");

        // The reviews row on the detail screen opens the full review list as a new screen.
        detail.findViewById(com.belvonor.yitian.gogo.R.id.rel_service_details_eveluate).performClick();
        Activity reviews = next(detail);
        waitForText(reviews, "锅底很香");
        waitForText(reviews, "13900000000");
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theReviewsShowOnAPhoneSetToADecimalComma() {
        Bundle args = new Bundle();
        args.putString("serviceId", "ls-v1");
        Activity reviews = open(PKG + "UserEvaluateFragment", "用户评价", args).get();
        waitForText(reviews, "1人评价");
        waitForText(reviews, "锅底很香");
    }

    @Test
    public void aServiceNoLongerOfferedIgnoresTheBuyButton() {
        Bundle args = new Bundle();
        args.putString("serviceId", "ls-gone");
        Activity detail = open(PKG + "ServiceDetailsFragment", "服务详情", args).get();
        // ls-gone has no service behind it, so the detail shows its empty-state text.
        waitForText(detail, "暂无数据");
        detail.findViewById(com.belvonor.yitian.gogo.R.id.btn_service_details_buy).performClick();
        idle();
        // No screen is started, which shows the buy button does nothing without a service.
        assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aVoucherOrderIsStoredAtItsPriceAndGoesToTheCashier() throws Exception {
        login("13800000000", "123456");
        Bundle args = new Bundle();
        args.putString("serviceId", "ls-v2");
        Activity detail = open(PKG + "ServiceDetailsFragment", "服务详情", args).get();
        clickText(detail, "立即抢购");

        Activity commit = next(detail);
        waitForText(commit, "海鲜自助晚餐");
        // One tap on add raises the count from its starting value to the 2 stored below.
        commit.findViewById(com.belvonor.yitian.gogo.R.id.product_count_add).performClick();
        commit.findViewById(com.belvonor.yitian.gogo.R.id.service_order_commit_confirm).performClick();

        // The fixtures hold two orders, so the new one is the third, at index 2.
        waitFor("the order", () -> server.collection("lsOrders").length() == 3);
        JSONObject stored = server.collection("lsOrders").getJSONObject(2);
        assertEquals("13800000000", stored.getString("memberAccount"));
        assertEquals(79.0, stored.getDouble("price"), 0.001);
        assertEquals(2, stored.getInt("serviceNum"));
        // 79.00 each times 2 gives 158.00, and the cashier must be handed the same amount.
        assertEquals(158.0, stored.getDouble("totalMoney"), 0.001);
        assertEquals(1, stored.getInt("orderState"));

        waitFor("the cashier", () -> Shadows.shadowOf(commit).peekNextStartedActivity() != null);
        Intent cashier = nextIntent(commit);
        assertEquals("com.belvonor.app.pay.MoneyPayFragment", cashier.getStringExtra("className"));
        JSONObject pay = new JSONObject(cashier.getBundleExtra("arguments").getString("data"));
        assertEquals(158.0, pay.getDouble("totalMoney"), 0.001);
        // The cashier links the payment to this order by filing its order number under the key
        // "10".
        assertEquals(stored.getString("orderNumber"), new JSONObject(pay.getString("orderNumberAndTypes")).getString("10"));
    }

    @Test
    public void theDiscountBillPaysTheNetAmount() throws Exception {
        login("13800000000", "123456");
        Bundle args = new Bundle();
        args.putString("id", "ls-s1");
        Activity shop = open(PKG + "ServiceShopFragment", "蜀香火锅店", args).get();
        clickText(shop, "每满100减20");

        Activity bill = next(shop);
        ((EditText) bill.findViewById(com.belvonor.yitian.gogo.R.id.discount_buy_input)).setText("250");
        idle();
        waitForText(bill, "-40.00");
        bill.findViewById(com.belvonor.yitian.gogo.R.id.discount_buy_confirm).performClick();

        Intent cashier = nextIntent(bill);
        JSONObject pay = new JSONObject(cashier.getBundleExtra("arguments").getString("data"));
        assertEquals(210.0, pay.getDouble("totalMoney"), 0.001);
        // The bill is handed on under the key "12" with the discount's id, not an order number.
        assertEquals("ls-d1", new JSONObject(pay.getString("orderNumberAndTypes")).getString("12"));
    }

    @Test
    public void theServiceOrdersListTheMembersOrdersAndOpenTheirVouchers() {
        login("13800000000", "123456");
        Activity orders = open("com.belvonor.app.order.service2.ServiceOrderListFragment", "服务订单", null).get();
        waitForText(orders, "蜀香火锅店");
        waitForText(orders, "青丝美发沙龙");
        clickText(orders, "查看券码");

        Activity vouchers = next(orders);
        // The row whose 查看券码 was tapped is order LS2026120002, and its vouchers screen shows that
        // number.
        waitForText(vouchers, "订单号：LS2026120002");
        waitForText(vouchers, "精剪造型");
        waitForText(vouchers, "券码2：");
    }

    @Test
    public void aDiscountedOrderShowsItsTotalBesideWhatWasPaid() throws Exception {
        login("13800000000", "123456");
        // The stored order is changed in place before the list loads, so the list reads the new
        // paid amount.
        order("ls-o2").put("payMoney", 68); // 精剪造型, 78.00 with 10.00 off
        Activity orders = open("com.belvonor.app.order.service2.ServiceOrderListFragment", "服务订单", null).get();
        waitForText(orders, "实付款：68.00");
        waitForText(orders, "总价：78.00");
    }

    @Test
    public void anOrderOfTheListOpensItsDetailWithVouchersAmountAndShop() {
        login("13800000000", "123456");
        Activity orders = open("com.belvonor.app.order.service2.ServiceOrderListFragment", "服务订单", null).get();
        clickText(orders, "精剪造型");

        Activity detail = next(orders);
        waitForText(detail, "青丝美发沙龙");
        waitForText(detail, "鼓楼区东街3号");
        waitForText(detail, "880000000022");
        waitForText(detail, "申请退款");
        // Both of the order's two vouchers are unused, so 待使用 appears twice, matching 数量：2.
        assertEquals(2, java.util.Collections.frequency(texts(detail), "待使用"));
        // Number, quantity and total all sit in this one TextView, so each is checked as a
        // substring of its text.
        String info = ((android.widget.TextView) detail.findViewById(com.belvonor.yitian.gogo.R.id.order_detail_info_info))
                .getText().toString();
        assertTrue(info, info.contains("订单号：LS2026120002"));
        assertTrue(info, info.contains("数量：2"));
        assertTrue(info, info.contains("总价：78.00"));
    }

    @Test
    public void aUsedOrderTakesAReviewThatThenShows() throws Exception {
        login("13800000000", "123456");
        Bundle args = new Bundle();
        args.putString("id", "ls-o1");
        Activity review = open(PKG + "OrderEvaluationFragment", "评价", args).get();
        RatingView rating = review.findViewById(com.belvonor.yitian.gogo.R.id.evaluationratingBars);
        // Child 4 is the fifth star, which is why the finished review later shows 5分.
        rating.getChildAt(4).performClick();
        ((EditText) review.findViewById(com.belvonor.yitian.gogo.R.id.evaluationValueEdit)).setText("服务周到，菜品新鲜");

        // a photo from the gallery: the add tile opens the picker, 从相册选择 starts the gallery, whose answer names
        // a media row holding the picture's path
        File picture = new File(review.getCacheDir(), "dish.png");
        // try-with-resources closes the file, so the PNG is fully written before the app reads it.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.buildContentProvider(Gallery.class).create("media").get().path = picture.getPath();
        RecyclerView photos = review.findViewById(com.belvonor.yitian.gogo.R.id.evaluationImageRecycler);
        // The first tile of the photo list opens the picker dialog.
        photos.getChildAt(0).findViewById(com.belvonor.yitian.gogo.R.id.item_home_product_image).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(com.belvonor.yitian.gogo.R.id.image_picker_gallery).performClick();
        idle();
        // The gallery is started for a result. receiveResult feeds RESULT_OK and the picked uri
        // back to the review screen under the request code of that same start.
        Intent gallery = Shadows.shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Shadows.shadowOf(review).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        // A count of 2 shows the picked picture was added to the photo list.
        assertEquals(2, photos.getAdapter().getItemCount());

        review.findViewById(com.belvonor.yitian.gogo.R.id.evaluationBtnSubmit).performClick();

        // The review screen finishes itself once the upload and the review have both been sent.
        waitFor("the review", () -> review.isFinishing());
        assertTrue(order("ls-o1").getBoolean("evaluated"));
        JSONObject upload = server.collection("uploads").getJSONObject(server.collection("uploads").length() - 1);
        assertEquals("images", upload.getString("bucketName"));
        JSONArray reviewsStored = server.collection("lsEvaluations");
        // With one photo, the review's imageList is exactly the saveurl the upload returned.
        assertEquals(upload.getString("saveurl"),
                reviewsStored.getJSONObject(reviewsStored.length() - 1).getString("imageList"));

        Bundle service = new Bundle();
        service.putString("serviceId", "ls-v1");
        Activity reviews = open(PKG + "UserEvaluateFragment", "用户评价", service).get();
        View row = waitForText(reviews, "服务周到，菜品新鲜");
        // Climbs from the text to its row directly under the RecyclerView, so 5分 is looked for in
        // this review's row only and not in another review.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        assertNotNull(findText(row, "5分"));
    }

    @Test
    public void refundingEveryUnusedVoucherRefundsTheOrder() throws Exception {
        login("13800000000", "123456");
        Activity orders = open("com.belvonor.app.order.service2.ServiceOrderListFragment", "服务订单", null).get();
        clickText(orders, "申请退款"); // on the row of the unused order LS2026120002

        Activity refund = next(orders);
        // Both vouchers of LS2026120002 are selected. At 39.00 each they add up to the 78.00
        // refund shown next.
        clickText(refund, "券码1：880000000021");
        clickText(refund, "券码2：880000000022");
        waitForText(refund, "申请退款金额:¥78.00");
        refund.findViewById(com.belvonor.yitian.gogo.R.id.btn_apply_for_refund_sure).performClick();

        // An orderState of 4 marks the whole order as refunded once every voucher is returned.
        waitFor("the refund", () -> order("ls-o2").optInt("orderState") == 4);
        waitFor("the refund's answer", () -> Shadows.shadowOf(refund).peekNextStartedActivity() != null);
        Intent done = nextIntent(refund);
        assertEquals("com.belvonor.app.order.service.ReturnSuccessFragment", done.getStringExtra("className"));
    }

    @Test
    public void aVisitorIsSentToLoginBeforeBuyingAndNothingIsOrdered() {
        Bundle args = new Bundle();
        args.putString("serviceId", "ls-v1");
        Activity detail = open(PKG + "ServiceDetailsFragment", "服务详情", args).get();
        clickText(detail, "立即抢购");

        Intent login = nextIntent(detail);
        // A visitor is sent to login, and the arguments carry the order screen's class name as the
        // place to go after login.
        assertEquals("obvara.consumer.user.login.LoginFragment", login.getStringExtra("className"));
        assertEquals("com.belvonor.app.order.commit.CommitFragment",
                login.getBundleExtra("arguments").getString("className"));
        // Still the two fixture orders, so the visitor's tap stored nothing.
        assertEquals(2, server.collection("lsOrders").length());
    }

    @Test
    public void aBillBelowTheMinimumGetsNoDiscount() throws Exception {
        login("13800000000", "123456");
        Bundle args = new Bundle();
        args.putString("id", "ls-s3");
        Activity shop = open(PKG + "ServiceShopFragment", "青丝美发沙龙", args).get();
        clickText(shop, "全单9折");

        Activity bill = next(shop);
        EditText amount = bill.findViewById(com.belvonor.yitian.gogo.R.id.discount_buy_input);
        amount.setText("20");
        idle();
        // 20 is below the offer's minimum, so no discount applies and the line shows -0.00.
        waitForText(bill, "-0.00");
        amount.setText("800");
        idle();
        // 10% of 800 is 80, capped at the offer's highest discount of 50
        waitForText(bill, "-50.00");
        bill.findViewById(com.belvonor.yitian.gogo.R.id.discount_buy_confirm).performClick();

        JSONObject pay = new JSONObject(nextIntent(bill).getBundleExtra("arguments").getString("data"));
        // 800 less the capped 50 discount gives 750.
        assertEquals(750.0, pay.getDouble("totalMoney"), 0.001);
    }
}
