package com.belvonor.library.ui.widget;

/**
 * 滚动：滚动到页面的顶部和底部监听
 */
public interface OnScroll2PageListener {
    /**
     * 滚动
     *
     * @param isPageTop true：滚动到页面顶部  false：滚动到页面底部
     */
    void onScroll2Page(boolean isPageTop);
}
