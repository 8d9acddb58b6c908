// Stand-in for com.gxz.library.StickyNavLayout (gxz's sticky header layout after hongyang's
// StickyNavLayout): a vertical layout of top view, tab indicator and ViewPager in which the top view
// scrolls away until the indicator sticks at the top.
package com.gxz.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Children are found by the ids id_stickynavlayout_topview, id_stickynavlayout_indicator and
 * id_stickynavlayout_viewpager; a page's list may carry id_stickynavlayout_innerscrollview. The
 * layout scrolls by up to the top view's height (as given to {@link #setTopViewHeight}, less the
 * offset that stays visible). Dragging the top part scrolls it; lists in the pages scroll it first
 * through nested scrolling and only then scroll themselves. At the end of the range the indicator is
 * stuck, which is reported to the listener together with the scrolled fraction.
 */
public class StickyNavLayout extends LinearLayout {

    public interface onStickStateChangeListener {
        void isStick(boolean isStick);

        void scrollPercent(float percent);
    }

    private View topView;
    private View navView;
    private ViewPager viewPager;

    private int topViewHeight;
    private int stickOffset;
    private boolean topHeightGiven;
    private boolean sticking;
    private onStickStateChangeListener stickStateChangeListener;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private float lastY;
    private boolean dragging;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(com.gxz.R.id.id_stickynavlayout_topview);
        navView = findViewById(com.gxz.R.id.id_stickynavlayout_indicator);
        View pager = findViewById(com.gxz.R.id.id_stickynavlayout_viewpager);
        if (pager instanceof ViewPager) {
            viewPager = (ViewPager) pager;
        }
        if (topView == null && getChildCount() > 0) {
            topView = getChildAt(0);
        }
    }

    public void setOnStickStateChangeListener(onStickStateChangeListener listener) {
        this.stickStateChangeListener = listener;
    }

    /**
     * Sets how far the layout scrolls: the top part is topViewHeight high and offset pixels of it stay
     * visible above the stuck indicator. The pager is sized to the space below the stuck indicator.
     */
    public void setTopViewHeight(int topViewHeight, int offset) {
        this.topViewHeight = topViewHeight;
        this.stickOffset = offset;
        this.topHeightGiven = true;
        requestLayout();
        scrollTo(getScrollX(), getScrollY());
    }

    private int getMaxScroll() {
        return Math.max(0, topViewHeight - stickOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (viewPager != null) {
            int navHeight = navView == null ? 0 : navView.getMeasuredHeight();
            int pagerHeight = Math.max(0, getMeasuredHeight() - navHeight - stickOffset);
            viewPager.measure(MeasureSpec.makeMeasureSpec(viewPager.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!topHeightGiven && topView != null) {
            topViewHeight = topView.getMeasuredHeight();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int clamped = Math.max(0, Math.min(y, getMaxScroll()));
        if (clamped != getScrollY()) {
            super.scrollTo(x, clamped);
        }
        int max = getMaxScroll();
        boolean stickNow = max > 0 && clamped == max;
        if (stickStateChangeListener != null) {
            if (stickNow != sticking) {
                stickStateChangeListener.isStick(stickNow);
            }
            stickStateChangeListener.scrollPercent(max == 0 ? 0f : clamped / (float) max);
        }
        sticking = stickNow;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    private void fling(int velocityY) {
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, getMaxScroll());
        postInvalidateOnAnimation();
    }

    /**
     * Whether the touch at y (in this view's coordinates) is on the pager, whose lists scroll this
     * layout through nested scrolling.
     */
    private boolean isOnPager(float y) {
        return viewPager != null && y + getScrollY() >= viewPager.getTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) <= touchSlop) {
                    break;
                }
                if (!isOnPager(lastY) || shouldDragFromPager(dy)) {
                    dragging = true;
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * A page list without nested scrolling cannot hand its scroll to this layout, so the drag is
     * taken over while the top part can still hide (finger moving up) or show (list at its top).
     */
    private boolean shouldDragFromPager(float dy) {
        ViewGroup inner = findInnerScrollView();
        if (inner == null || inner.isNestedScrollingEnabled()) {
            return false;
        }
        boolean hideTop = dy < 0 && getScrollY() < getMaxScroll();
        boolean showTop = dy > 0 && getScrollY() > 0 && !inner.canScrollVertically(-1);
        return hideTop || showTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollBy(0, (int) -dy);
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minimumVelocity) {
                        fling(-velocityY);
                    }
                }
                recycleVelocityTracker();
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Scrolling up first hides the top part; scrolling down shows it again once the list is
        // back at its first item.
        boolean hideTop = dy > 0 && getScrollY() < getMaxScroll();
        boolean showTop = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideTop || showTop) {
            int before = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (velocityY > 0 && getScrollY() < getMaxScroll()) {
            fling((int) velocityY);
            return true;
        }
        if (velocityY < 0 && getScrollY() > 0 && !target.canScrollVertically(-1)) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (!consumed) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        scroller.abortAnimation();
        recycleVelocityTracker();
        super.onDetachedFromWindow();
    }

    /**
     * The list of the page now on screen, if it carries id_stickynavlayout_innerscrollview.
     */
    private ViewGroup findInnerScrollView() {
        if (viewPager == null) {
            return null;
        }
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            if (page.getLeft() - viewPager.getScrollX() == 0) {
                View inner = page.findViewById(com.gxz.R.id.id_stickynavlayout_innerscrollview);
                if (inner instanceof ViewGroup) {
                    return (ViewGroup) inner;
                }
            }
        }
        return null;
    }
}
