/*
 * Only measurement changes. When the height is not EXACTLY, each current child is measured at the
 * pager's width with no height limit, and the tallest result becomes an EXACTLY height for the
 * normal ViewPager measure.
 */
package obvara.consumer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager for pages of wrap-content height (e.g. grids of entrances inside a list): when its
 * own height is not fixed, it takes the height of its tallest page instead of filling the parent.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed height is kept exactly as given.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Only pages already added as children count, and with none the height is 0.
                // Example: children of 120 and 200 px give a 200 px pager.
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
