package com.belvonor.app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import obvara.consumer.tools.ScreenUtil;

/**
 * Left-column card: sets full width, wrap-content height and margins of dip2px 8 left, 8 top, 4
 * right and 0 bottom.
 */
public class ProductLeftViewHolder extends ProductViewHolder {

    public ProductLeftViewHolder(View itemView) {
        super(itemView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtil.dip2px(8), ScreenUtil.dip2px(8), ScreenUtil.dip2px(4), 0);
        itemView.setLayoutParams(layoutParams);
    }
}
