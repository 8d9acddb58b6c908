/*
 * Gives a list footer row full width and a fixed height of ScreenUtil.dip2px(58), replacing any
 * layout params it had.
 */
package com.belvonor.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import obvara.consumer.tools.ScreenUtil;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
        super(itemView);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(58)));
    }
}
