/*
 * Callback that receives the adapter position of a tapped product row.
 */
package com.belvonor.app.ui.adapter;

/**
 * 列表项点击事件
 */
public interface OnItemClickListener {

    public void onItemClick(int position);

}
