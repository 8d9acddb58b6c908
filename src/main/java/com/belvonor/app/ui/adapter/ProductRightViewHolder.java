package com.belvonor.app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import obvara.consumer.tools.ScreenUtil;

/**
 * Mirrors the left holder: margins of dip2px 4 left, 8 top, 8 right and 0 bottom, with full width
 * and wrap-content height.
 */
public class ProductRightViewHolder extends ProductViewHolder {

    public ProductRightViewHolder(View itemView) {
        super(itemView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(8), ScreenUtil.dip2px(8), 0);
        itemView.setLayoutParams(layoutParams);
    }
}
