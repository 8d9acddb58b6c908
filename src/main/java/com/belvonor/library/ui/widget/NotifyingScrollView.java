/*
 * Extends ScrollView with two listeners fed from onScrollChanged. Every change is passed on
 * unchanged to the first listener. A flag tracks whether the vertical offset is past twice the
 * view's own height, and the second listener is called only when that flag flips. Both listeners
 * are optional.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView
 * <p>
 * Reports every scroll change, and tells the OnScroll2PageListener whether the view is scrolled
 * more than two screens down (true) or back within them (false), each time that changes.
 */
public class NotifyingScrollView extends ScrollView {

    private OnScrollChangedListener onScrollChangedListener;
    private OnScroll2PageListener onScroll2PageListener;
    /**
     * Starts false, so the first report can only be true, once the threshold is crossed.
     */
    private boolean beyondTwoPages = false;

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
        // The test is strictly more than two heights: with height 800, offset 1601 is beyond and
        // 1600 is not. A view with no height yet never counts as beyond.
        boolean beyond = getHeight() > 0 && t > 2 * getHeight();
        if (beyond != beyondTwoPages) {
            beyondTwoPages = beyond;
            if (onScroll2PageListener != null) {
                onScroll2PageListener.onScroll2Page(beyond);
            }
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    public void setOnScroll2PageListener(OnScroll2PageListener onScroll2PageListener) {
        this.onScroll2PageListener = onScroll2PageListener;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

}
