/*
 * Lets PagerView ask whether the page can scroll no further up or down. Both answers come from the
 * current scroll offset compared with the single child's measured height plus padding.
 */
package com.belvonor.library.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Describe:商品详情上半页
 * <p>
 * The top page of {@link PagerView}: a ScrollView that tells when it has reached its top or its
 * end, so a further drag can move on to the page below.
 */
public class ScrollViewPager extends ScrollView implements PagerView.Pager {

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean atTop() {
        return getScrollY() <= 0;
    }

    @Override
    public boolean atBottom() {
        // With no content, or content shorter than the view, the page is at its end from the start
        if (getChildCount() == 0) {
            return true;
        }
        View child = getChildAt(0);
        // Example: with a view 800 tall, a child 2000 tall and no padding, the end is reached at
        // scrollY 1200. A child 500 tall gives 0 + 800 >= 500, so the page is at its end from the
        // start.
        return getScrollY() + getHeight() >= child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
    }

}
