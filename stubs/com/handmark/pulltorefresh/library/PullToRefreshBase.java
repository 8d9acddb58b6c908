// Stand-in for Android-PullToRefresh (chrisbanes, 2.1.1) com.handmark.pulltorefresh.library.PullToRefreshBase:
// the served apklib needs its own resources merged and an R of its own, so this small replacement
// keeps the library's names and behaviour without any resources. It is a vertical layout of a
// header strip, the refreshable view (getRefreshableView(): a real ListView, GridView or ScrollView)
// and a footer strip. Dragging down while the view is at its start (or up while it is at its end),
// as far as the mode allows, opens the strip; letting go once it is tall enough shows the refreshing
// label and calls the listener, and onRefreshComplete() closes it again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls refresh: DISABLED none, PULL_FROM_START a pull down at the top, PULL_FROM_END a
     * pull up at the bottom, BOTH either.
     */
    public enum Mode {
        /**
         * The library's Mode also has MANUAL_REFRESH_ONLY and the older PULL_DOWN_TO_REFRESH and
         * PULL_UP_TO_REFRESH names, which this stub lacks.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Tells a pull down from a pull up.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The strip opens by half the finger's travel, as in the library.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    /**
     * Height the strip must reach for a release to refresh; it keeps this height while refreshing.
     */
    private final int refreshHeight;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private boolean refreshing = false;
    private boolean beingDragged = false;
    private boolean pullingFromStart = true;
    private float initialX, initialY, lastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The layout's own ptr attributes, such as ptrMode, are not read in this stub, so mode and
        // labels come only from code, unlike the library, which reads them from XML.
        refreshableView = createRefreshableView(context, attrs);
        headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footerLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
        refreshHeight = headerLayout.dp(56);
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(wrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Builds the inner view; it gets the same attributes as this layout (as in the library), so
     * attributes such as android:numColumns reach it.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Children given in XML go into the refreshable view (a ScrollView's content).
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        if (!refreshing && !beingDragged) {
            reset();
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * The labels of both the header and the footer.
     */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                headerLayout.setPullLabel(pullLabel);
                footerLayout.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                headerLayout.setRefreshingLabel(refreshingLabel);
                footerLayout.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                headerLayout.setReleaseLabel(releaseLabel);
                footerLayout.setReleaseLabel(releaseLabel);
            }
        };
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
        getLoadingLayoutProxy().setReleaseLabel(releaseLabel);
    }

    /**
     * Ends a refresh: the strip closes and the next pull can start one. Does nothing when no
     * refresh is running.
     */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            reset();
        }
    }

    private boolean isPullToRefreshEnabled() {
        return mode != Mode.DISABLED && isEnabled();
    }

    private void reset() {
        setStripHeight(headerLayout, 0);
        setStripHeight(footerLayout, 0);
        headerLayout.setState(LoadingLayout.STATE_PULL);
        footerLayout.setState(LoadingLayout.STATE_PULL);
    }

    /**
     * Heights change at once with no animation, whereas the library slides the strip in and out
     * with a smooth scroll.
     */
    private void setStripHeight(LoadingLayout strip, int height) {
        ViewGroup.LayoutParams params = strip.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            strip.setLayoutParams(params);
        }
    }

    /**
     * Starts a drag once the finger has moved past the touch slop, mostly vertically, in a
     * direction the mode allows and the view is at the matching end.
     */
    private boolean checkStartDrag(MotionEvent event) {
        float dy = event.getY() - initialY;
        float dx = event.getX() - initialX;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                pullingFromStart = true;
                beingDragged = true;
            } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                pullingFromStart = false;
                beingDragged = true;
            }
        }
        return beingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh runs, touches are passed on to the inner view, so it can still scroll;
        // the library by default swallows move events during a refresh unless scrolling while
        // refreshing is enabled.
        if (!isPullToRefreshEnabled() || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkStartDrag(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled() || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged || checkStartDrag(event)) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && pulledDistance() >= refreshHeight) {
                        startRefreshing();
                    } else {
                        reset();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private int pulledDistance() {
        float distance = (lastY - initialY) / FRICTION;
        return Math.max(0, Math.round(pullingFromStart ? distance : -distance));
    }

    private void pullEvent() {
        LoadingLayout strip = pullingFromStart ? headerLayout : footerLayout;
        int distance = pulledDistance();
        setStripHeight(strip, distance);
        strip.setState(distance >= refreshHeight ? LoadingLayout.STATE_RELEASE : LoadingLayout.STATE_PULL);
    }

    private void startRefreshing() {
        refreshing = true;
        LoadingLayout strip = pullingFromStart ? headerLayout : footerLayout;
        setStripHeight(pullingFromStart ? footerLayout : headerLayout, 0);
        setStripHeight(strip, refreshHeight);
        strip.setState(LoadingLayout.STATE_REFRESHING);
        // The listener is called as soon as the strip is set to its refresh height, while the
        // library calls it only after its scroll animation to that height has finished.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullingFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
