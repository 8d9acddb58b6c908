package com.belvonor.library.ui.widget;

/**
 * 滚动事件
 */
public interface OnScrollListener {

    /**
     * 页面滚动
     *
     * @param state 滚动状态
     */
    void onScroll(int state);

}
