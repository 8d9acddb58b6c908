/*
 * Checks the product search screen: a keyword filters the catalogue and enters the search history,
 * a chosen scope narrows the results, and an empty keyword is refused with a toast. Each test
 * builds a fresh SearchActivity, and the history carries over from one instance to the next within
 * the first test.
 */
package com.belvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvonor.app.search.SearchActivity;
import com.belvonor.yitian.gogo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Search products with a scope, and the search history. */
public class SearchJobsTest extends AppTestBase {

    /** The search screen as the home and list screens start it (a plain intent, scope 全部). */
    private SearchActivity openSearch() {
        // The intent carries no extras, so the screen starts with its default scope.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void type(SearchActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.search_edit)).setText(keyword);
        // Clicks whatever view shows 搜索, not an id, so the button's label is part of what this
        // test relies on.
        clickText(activity, "搜索");
    }

    @Test
    public void keywordShowsOnlyMatchingProductsAndIsRemembered() {
        SearchActivity activity = openSearch();
        type(activity, "大米");
        waitForText(activity, "五常大米 5kg");
        waitForText(activity, "东北大米 10kg");
        // findText returns null when no view in the tree shows the text, so an oil product in the
        // results fails the test.
        assertNull(findText(activity.getWindow().getDecorView(), "花生油 5L"));

        // the next visit lists the keyword in the history; 清空 clears it
        SearchActivity again = openSearch();
        // A second instance reads the stored history, where the earlier keyword must now be a row.
        ListView history = again.findViewById(R.id.search_history_list);
        waitForText(again, "大米");
        clickText(again, "清空");
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.search_history_empty).getVisibility());
        // Only footer rows may remain after clearing, so the adapter count minus the footers must
        // be zero.
        assertEquals(0, history.getAdapter().getCount() - history.getFooterViewsCount());
    }

    @Test
    public void scopeNarrowsTheCatalogue() {
        SearchActivity activity = openSearch();
        activity.findViewById(R.id.search_type).performClick();
        // The scope picker is a PopupWindow, taken as the application's latest one; position 3 is
        // expected to be 农特馆, which the screen then shows.
        ListView scopes = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_list);
        // A null view is passed, so the picker's click listener is relied on not to use its view
        // argument.
        scopes.performItemClick(null, 3, 3);
        waitForText(activity, "农特馆");
        type(activity, "大米");
        waitForText(activity, "东北大米 10kg");
        assertNull(findText(activity.getWindow().getDecorView(), "五常大米 5kg"));
    }

    @Test
    public void emptyKeywordIsRefused() {
        SearchActivity activity = openSearch();
        type(activity, "");
        idle();
        assertEquals("输入您要搜索的商品名称", ShadowToast.getTextOfLatestToast());
        // isShown needs the view and all its ancestors visible; the empty-history view still
        // showing means the refused keyword was not stored.
        assertTrue(activity.findViewById(R.id.search_history_empty).isShown());
    }
}
