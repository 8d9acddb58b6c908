/*
 * Draws a centred horizontal row of small round dots, one per page, with the current page's dot
 * filled in a highlight colour and the rest in a translucent white. setIndicatorCount must run
 * first: it builds the dots and resets the current dot to the first. setCurrentIndicator then
 * moves the highlight. Both end in updateDots, which repaints every dot from currentIndicator.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 页面指示器：一排圆点，当前页的圆点高亮
 */
public class IndicatorView extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#80FFFFFF");
    private static final int COLOR_SELECTED = Color.parseColor("#E4393C");

    private int indicatorCount = 0;
    private int currentIndicator = 0;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Converts dp to whole pixels by screen density; adding 0.5 before truncating rounds positive
     * values to the nearest pixel, e.g. 6 dp at density 2.75 is 16.5 + 0.5, giving 17.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Rebuilds the dots, one per page; the first one is current.
     */
    public void setIndicatorCount(int count) {
        // A negative count is treated as zero, so no dots are built.
        indicatorCount = Math.max(count, 0);
        currentIndicator = 0;
        removeAllViews();
        int size = dpToPx(6);
        for (int i = 0; i < indicatorCount; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(dpToPx(3), 0, dpToPx(3), 0);
            addView(dot, params);
        }
        updateDots();
    }

    /**
     * Marks the dot of this page; positions past the count wrap around, as looping pagers report
     * them.
     */
    public void setCurrentIndicator(int position) {
        if (indicatorCount > 0) {
            // The double modulo keeps the result in 0..count-1 for negative positions too: with 4
            // dots, position 5 gives 1 and position -1 gives (-1 + 4) % 4 = 3. With no dots the
            // call is ignored.
            currentIndicator = ((position % indicatorCount) + indicatorCount) % indicatorCount;
            updateDots();
        }
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets its own new drawable on every update, so no dot shares a background
            // whose colour is changed for another.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == currentIndicator ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setBackgroundDrawable(dot);
            getChildAt(i).setSelected(i == currentIndicator);
        }
    }

}
