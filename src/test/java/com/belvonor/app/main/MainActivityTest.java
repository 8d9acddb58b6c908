/*
 * Checks under Robolectric that the launcher's bottom menu holds exactly four items with the
 * labels 首页, 易商城, 购物车 and 我的 in that order. It also checks that clicking the second item selects
 * it and leaves the first unselected.
 */
package com.belvonor.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvonor.yitian.gogo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import obvara.consumer.view.BottomMenuItemView;
import obvara.consumer.view.BottomMenuView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void launcherShowsTheBottomMenuAndSelectsATab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomMenuView menu = activity.findViewById(R.id.main_tab);
        String[] labels = {"首页", "易商城", "购物车", "我的"};
        // Checking the count first makes a missing or extra item fail here, rather than as a cast
        // or index error inside the loop.
        assertEquals(labels.length, menu.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((BottomMenuItemView) menu.getChildAt(i)).getLabel());
        }
        menu.getChildAt(1).performClick();
        // Idling the main looper runs any work the click posted, so a selection that is set
        // asynchronously is in place before the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(menu.getChildAt(1).isSelected());
        assertFalse(menu.getChildAt(0).isSelected());
    }
}
