/*
 * Stacks two full-height pages vertically and lets a drag move between them. The top page is a
 * ScrollViewPager and the bottom is a WebPager wrapping a web view. Touches go to the visible page
 * until it reaches its edge and the finger keeps going past it; then onInterceptTouchEvent claims
 * the gesture, onTouchEvent scrolls this container directly, and on release a Scroller snaps to
 * whichever page is more than half showing. computeScroll drives that animation and reports a
 * combined scroll offset to the listener. Layout and touch handling check both pages for null and
 * do nothing special until setPagers supplies them.
 */
package com.belvonor.library.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class PagerView extends ViewGroup {

    /**
     * Last pointer Y in view pixels. It is set on down and advanced on each move, so every move
     * scrolls by the delta since the previous event.
     */
    private int currentPointerY = 0;
    private ScrollViewPager topView;
    private WebPager bottomView;
    private Scroller scroller;
    /**
     * Set to true when a snap to the top page starts and to false when a snap to the bottom
     * starts; it picks which page's edge the intercept test checks.
     */
    private boolean isTopViewShowing = true;
    private int scrollDistance = 0;
    private OnScrollListener onScrollListener;

    public PagerView(Context context) {
        super(context);
        init(context);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Linear interpolation makes the 250 ms snap move at constant speed.
        scroller = new Scroller(context, new LinearInterpolator());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ((topView != null) && (bottomView != null)) {
            // Each page is measured against the same specs as this view, matching the full-size
            // slot onLayout gives it.
            topView.measure(widthMeasureSpec, heightMeasureSpec);
            bottomView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if ((topView != null) && (bottomView != null)) {
            // Each child gets a slot the size of this view, stacked downward. With a 1000 px
            // height, child 0 spans 0..1000 and child 1 spans 1000..2000, so scrolling this view
            // by its height reveals the second page.
            int top2 = 0;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                final View childView = getChildAt(i);
                childView.layout(0, top2, getMeasuredWidth(), top2 + getMeasuredHeight());
                top2 += getMeasuredHeight();
            }
        }
    }

    private void updateScrollState() {
        if ((topView != null) && (bottomView != null)) {
            // Sums the top page's inner scroll, this container's scroll and the bottom page's
            // inner scroll into one value for the listener.
            scrollDistance = topView.getScrollY() + getScrollY() + bottomView.getScrollY();
        } else {
            scrollDistance = getScrollY();
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(scrollDistance);
        }
    }

    private void addViews() {
        if ((topView != null) & (bottomView != null)) {
            addView(topView);
            addView(bottomView);
        }
    }

    public void setPagers(ScrollViewPager topView, WebPager bottomView) {
        this.topView = topView;
        this.bottomView = bottomView;
        addViews();
    }

    /**
     * Starts the snap back to the top page and resets both pages' inner scroll to their start.
     */
    public void goTop() {
        scrollToTop();
        topView.scrollTo(0, 0);
        bottomView.scrollToTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if ((topView != null) && (bottomView != null)) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    currentPointerY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int scrollRange = (int) event.getY();
                    // A positive dampY means the finger moved up, toward the lower page.
                    int dampY = currentPointerY - scrollRange;
                    // Claims the gesture only when the showing page is at its edge and the finger
                    // has travelled more than 10 px toward the other page since the down event.
                    // Smaller moves, and moves the other way, stay with the child.
                    if (isTopViewShowing) {
                        return topView.atBottom() && (dampY >= 0) && (dampY > 10);
                    } else {
                        return bottomView.atTop() && (dampY <= 0) && (dampY < -10);
                    }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if ((topView != null) && (bottomView != null)) {
            // While a snap animation runs, touches go to the default handling, so a drag cannot
            // start mid-snap.
            if (!scroller.isFinished()) {
                return super.onTouchEvent(event);
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    currentPointerY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int scrollRange = (int) event.getY();
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    // Clamps the step so this view's scroll stays within 0..height. At scrollY
                    // 100, a step of -150 becomes -100, landing exactly on the top page.
                    int dampY = currentPointerY - scrollRange;
                    int scrollY = getScrollY();
                    if ((dampY < 0) && (scrollY + dampY < 0)) {
                        dampY = 0 - scrollY;
                    } else if ((dampY > 0) && (scrollY + dampY > getHeight())) {
                        dampY = getHeight() - scrollY;
                    }
                    scrollBy(0, dampY);
                    currentPointerY = scrollRange;
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, more than half a page scrolled snaps to the bottom page,
                    // otherwise back to the top. With height 1000, scrollY 501 goes down and 500
                    // goes up.
                    if (getScrollY() > getHeight() / 2) {
                        scrollToBottom();
                    } else {
                        scrollToTop();
                    }
                    break;
            }
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    private void scrollToBottom() {
        // Ignored while a snap is running. Switching to the bottom page is what triggers the web
        // content load, which showHtmlData performs once per data set.
        if (scroller.isFinished()) {
            isTopViewShowing = false;
            bottomView.getWebViewPager().showHtmlData();
            scroller.startScroll(0, getScrollY(), 0, getHeight() - getScrollY(), 250);
            invalidate();
        }
    }

    private void scrollToTop() {
        if (scroller.isFinished()) {
            isTopViewShowing = true;
            scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY(), 250);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Reports the scroll offset on every computeScroll pass, including frames with no
        // animation running.
        updateScrollState();
        // While the Scroller is active, this applies its current offset and requests another
        // frame, which calls back here until the 250 ms scroll ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScroll(int scrollValue);
    }

    public boolean isTopViewShowing() {
        return isTopViewShowing;
    }

    /**
     * Edge queries a page answers so the container can decide when to take over a drag; WebPager
     * and WebViewPager implement it.
     */
    public interface Pager {

        boolean atTop();

        boolean atBottom();
    }
}
