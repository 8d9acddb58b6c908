/*
 * Combines pull-to-refresh, paging and a back-to-top button around one RecyclerView. The
 * constructor stacks a SwipeRefreshLayout holding the list, a loading footer and a round top
 * button inside this FrameLayout. One scroll listener then updates the button, forwards the offset
 * and asks for the next page near the end. No paging state is kept here: tryLoadMore reads the
 * load listener's getLoadState, and complete or clear tell that listener to finish. Callers reach
 * the list and the refresh layout through the getters to set adapters and refresh listeners.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表
 * <p>
 * A SwipeRefreshLayout holding a RecyclerView. Scrolling to the last item calls
 * {@link OnLoadMoreListener#startLoadMore()} while loading more is allowed and the listener is
 * waiting; {@link #complete()} ends both a refresh and a load-more. A "back to top" button shows
 * once the list is scrolled past one screen.
 */
public class RefreshableRecyclerView extends FrameLayout {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView loadingView;
    private TextView topButton;

    private OnLoadMoreListener onLoadMoreListener;
    private OnScrollListener onScrollListener;

    /**
     * Changed only through setCanLoadMore; it gates tryLoadMore and is never reset here, not even
     * by clear.
     */
    private boolean canLoadMore = true;
    private boolean showTopButton = true;
    /**
     * Kept in dp as passed to setTopPadding; the list itself holds the pixel value.
     */
    private int topPadding = 0;

    public RefreshableRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#E4393C"));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // With clipping off, the top padding only spaces the first item, and items scroll through
        // it instead of being cut off at its edge.
        recyclerView.setClipToPadding(false);
        swipeRefreshLayout.addView(recyclerView, new SwipeRefreshLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Footer shown over the bottom of the list while a page is loading
        loadingView = new TextView(context);
        loadingView.setText("正在加载...");
        loadingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        loadingView.setTextColor(Color.parseColor("#666666"));
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setBackgroundColor(Color.parseColor("#E6FFFFFF"));
        loadingView.setVisibility(GONE);
        // Added after the list, so this FrameLayout draws it over the list's bottom 40 dp.
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(40), Gravity.BOTTOM));

        // Back to top button
        topButton = new TextView(context);
        topButton.setText("顶部");
        topButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        topButton.setTextColor(Color.WHITE);
        topButton.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#99000000"));
        topButton.setBackgroundDrawable(circle);
        topButton.setVisibility(GONE);
        LayoutParams topParams = new LayoutParams(dpToPx(40), dpToPx(40), Gravity.BOTTOM | Gravity.RIGHT);
        // Placed 16 dp from the right and 56 dp from the bottom, which keeps it above the 40 dp
        // loading footer.
        topParams.setMargins(0, 0, dpToPx(16), dpToPx(56));
        addView(topButton, topParams);
        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping a running fling first keeps it from carrying the list on after the jump
                // to the first item.
                recyclerView.stopScroll();
                recyclerView.scrollToPosition(0);
                topButton.setVisibility(GONE);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Total pixels scrolled from the top, so the listener and updateTopButton get an
                // absolute position rather than this step's dy.
                int offset = view.computeVerticalScrollOffset();
                if (onScrollListener != null) {
                    onScrollListener.onScroll(offset);
                }
                updateTopButton(offset);
                // Only a scroll towards the end asks for the next page
                if (dy > 0 && isAtEnd()) {
                    tryLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // When scrolling settles at the end of a list that has content above, the next
                // page is asked for again, so an end reached while a load or refresh blocked
                // tryLoadMore is retried. A list that fits on one screen cannot scroll, so neither
                // path asks it for more pages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isAtEnd() && view.canScrollVertically(-1)) {
                    tryLoadMore();
                }
            }
        });
    }

    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void updateTopButton(int offset) {
        // Visible only past one full height of this view, e.g. height 1200 and offset 1300; before
        // layout, when the height is 0, it stays hidden.
        if (showTopButton && offset > getHeight() && getHeight() > 0) {
            topButton.setVisibility(VISIBLE);
        } else {
            topButton.setVisibility(GONE);
        }
    }

    /**
     * True when the last item of the adapter is on screen.
     */
    private boolean isAtEnd() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() == 0) {
            return false;
        }
        int lastPosition = RecyclerView.NO_POSITION;
        // Also covers GridLayoutManager, which extends LinearLayoutManager.
        if (layoutManager instanceof LinearLayoutManager) {
            lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Each span reports its own last visible position; the largest stands for the list,
            // and NO_POSITION remains when none is visible.
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            for (int position : positions) {
                lastPosition = Math.max(lastPosition, position);
            }
        } else {
            // Other layout managers fall back to whether the list can still scroll down.
            return !recyclerView.canScrollVertically(1);
        }
        // E.g. with 20 items this is true once position 19 is on screen.
        return lastPosition >= adapter.getItemCount() - 1;
    }

    private void tryLoadMore() {
        // No second request while one is running or while the list is being refreshed
        if (canLoadMore && onLoadMoreListener != null
                && onLoadMoreListener.getLoadState() == OnLoadMoreListener.STATE_WAITING
                && !swipeRefreshLayout.isRefreshing()) {
            // The footer is shown before startLoadMore runs and stays until complete or clear
            // hides it.
            loadingView.setVisibility(VISIBLE);
            onLoadMoreListener.startLoadMore();
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Allows or stops loading further pages, e.g. false after a short last page.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public boolean isLoadingMore() {
        // Reads only the listener's state; with no listener it is false.
        return onLoadMoreListener != null && onLoadMoreListener.getLoadState() == OnLoadMoreListener.STATE_LOADING;
    }

    /**
     * Ends a running refresh and a running load-more, so the next page can be asked for.
     */
    public void complete() {
        // Both are ended together, so a call after a refresh also runs finishLoadMore, and a call
        // after a page also stops any refresh indicator.
        swipeRefreshLayout.setRefreshing(false);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.finishLoadMore();
        }
        loadingView.setVisibility(GONE);
    }

    /**
     * Resets the load-more state before the list is loaded again from its first page.
     */
    public void clear() {
        // Unlike complete, this leaves a running refresh and canLoadMore unchanged.
        if (onLoadMoreListener != null) {
            onLoadMoreListener.finishLoadMore();
        }
        loadingView.setVisibility(GONE);
        topButton.setVisibility(GONE);
    }

    /**
     * Space above the first item, in dp.
     */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
        // Only the top padding changes; the pixel value comes from dpToPx, e.g. 10 dp at density 3
        // gives 30 px.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), dpToPx(topPadding),
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setShowTopButton(boolean showTopButton) {
        this.showTopButton = showTopButton;
        // Turning the button back on shows nothing until the next scroll reaches updateTopButton.
        if (!showTopButton) {
            topButton.setVisibility(GONE);
        }
    }

    /**
     * The listener receives the vertical scroll offset of the list in pixels.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

}
