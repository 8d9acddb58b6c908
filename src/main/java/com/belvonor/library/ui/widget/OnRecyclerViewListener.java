package com.belvonor.library.ui.widget;

/**
 * RecyclerView 事件回调
 */
public interface OnRecyclerViewListener {

    /**
     * 点击
     *
     * @param position 点击条目位置
     */
    void onItemClick(int position);

}
