/*
 * Exercises the local-shopping home and shop screens. The local home lists shops and new local
 * goods, and a shop's entry opens that shop with only its own goods. A recreated shop home reloads
 * its content, and a supplier shop's search narrows to its own goods. Screens come from
 * AppTestBase's open, and next builds the screen a click started from the intent recorded on the
 * shadow.
 */
package com.belvonor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import obvara.consumer.base.ContainerActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Local shopping (同城购) and browsing a shop: the local home with its new local goods, a supplier shop with its
 * own goods and the in-shop search.
 */
public class ShopJobsTest extends AppTestBase {

    /**
     * getNextStartedActivity consumes the recorded intent, so two calls on one screen read two
     * different starts; the failure message names the source screen.
     */
    private static ContainerActivity next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from, intent);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Scrolls the screen's vertical lists to their second row, past the header (a list lays out only the rows in view). */
    private static void scrollPastHeader(View view) {
        // Recursion stops at the first RecyclerView met, so lists nested inside it are not
        // scrolled.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            // Only lists with more than one row and a vertically scrolling layout manager move;
            // horizontal carousels are left alone.
            if (list.getAdapter().getItemCount() > 1 && list.getLayoutManager() != null && list.getLayoutManager().canScrollVertically()) {
                list.scrollToPosition(1);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollPastHeader(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void theLocalHomeShowsTheNewLocalGoods() {
        Activity home = open("com.belvonor.app.main.YiCircleMainFragment", "同城购", null).get();
        waitForText(home, "闽侯农家店");
        // The new goods lie below the header, out of view, and may arrive after an earlier scroll,
        // so the scroll is repeated on every poll.
        waitFor("the new local goods", () -> {
            scrollPastHeader(home.getWindow().getDecorView());
            return texts(home).contains("连城地瓜干");
        });
        waitForText(home, "平和蜜柚");
    }

    @Test
    public void aGoodShopOfTheLocalHomeOpensTheAgencyShopWithItsGoods() {
        Activity home = open("com.belvonor.app.main.YiCircleMainFragment", "同城购", null).get();
        waitForText(home, "闽侯农家店");
        // findViewById returns the first view with this id in the home's tree.
        home.findViewById(com.belvonor.yitian.gogo.R.id.shop_enter).performClick();
        idle();

        Activity shop = next(home);
        waitForText(shop, "闽侯农家店");
        waitForText(shop, "古田银耳");
        // A good belonging to another shop must be absent, so the shop's list is filtered to that
        // shop.
        assertFalse(texts(shop).contains("连江鲍鱼"));
    }

    @Test
    public void aShopHomeRecreatedShowsItsHomeTabAgain() {
        Bundle args = new Bundle();
        args.putString("spId", "sh-sp1");
        // The ActivityController is kept, not just the activity, so the test can recreate the
        // screen.
        ActivityController<ContainerActivity> shop = open("com.belvonor.app.shop.home.ShopHomeFragment", "", args);
        waitForText(shop.get(), "古田银耳");

        // the system recreates the screen, on rotation for example
        shop.recreate();
        // After recreate, get returns the new instance, whose fragment has to bring back its
        // header and goods.
        Activity again = shop.get();
        waitForText(again, "闽侯农家店");
        waitForText(again, "古田银耳");
        // The loading text 请稍候 has to disappear, so the recreated screen is not left behind its
        // loading view.
        waitFor("the loading view to hide", () -> findText(again.getWindow().getDecorView(), "请稍候") == null);
    }

    @Test
    public void aShopShowsItsOwnGoodsAndItsSearchNarrowsThem() {
        Bundle args = new Bundle();
        args.putString("storeId", "sh-sp1");
        Activity shop = open("com.belvonor.app.shop.SupplyShopFragment", "店铺首页", args).get();
        waitForText(shop, "高山红茶");
        waitForText(shop, "古田银耳");
        assertFalse(texts(shop).contains("连江鲍鱼"));

        shop.findViewById(com.belvonor.yitian.gogo.R.id.class_title_search).performClick();
        idle();
        // The search is a separate screen started by the shop; its results must stay limited to
        // this shop's goods.
        Activity search = next(shop);
        ((EditText) search.findViewById(com.belvonor.yitian.gogo.R.id.search_edit)).setText("银耳");
        search.findViewById(com.belvonor.yitian.gogo.R.id.search_search).performClick();
        waitForText(search, "古田银耳");
        List<String> shown = texts(search);
        // The list of shown texts is the failure message, so a failure prints everything that was
        // on screen.
        assertFalse(shown.toString(), shown.contains("高山红茶"));
        assertTrue(shown.toString(), !shown.contains("连江鲍鱼"));
    }
}
