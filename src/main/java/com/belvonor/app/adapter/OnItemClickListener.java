/*
 * Callback that receives the adapter position of a clicked row or page.
 */
package com.belvonor.app.adapter;

public interface OnItemClickListener {
    void onItemClick(int pos);
}
