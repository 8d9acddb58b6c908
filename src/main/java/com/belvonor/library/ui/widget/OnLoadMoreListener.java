/*
 * Tracks whether a load-more request is running: startLoadMore marks it loading and calls
 * onLoadMore, and finishLoadMore marks it waiting again.
 */
package com.belvonor.library.ui.widget;

/**
 * 加载更多
 */
public abstract class OnLoadMoreListener {

    /**
     * 空闲：当前可以执行加载操作
     */
    public static final int STATE_WAITING = 0;
    /**
     * 加载中
     */
    public static final int STATE_LOADING = 1;

    /**
     * 加载状态
     */
    private int loadState = STATE_WAITING;

    /**
     * 加载更多
     */
    public void startLoadMore() {
        // The state is set before the callback, so getLoadState already reports loading inside
        // onLoadMore. startLoadMore does not check the current state itself.
        loadState = STATE_LOADING;
        onLoadMore();
    }

    /**
     * 加载完成
     */
    public void finishLoadMore() {
        loadState = STATE_WAITING;
    }

    /**
     * 加载更多
     */
    protected abstract void onLoadMore();

    /**
     * 获取当前加载状态
     */
    public int getLoadState() {
        return loadState;
    }

}
