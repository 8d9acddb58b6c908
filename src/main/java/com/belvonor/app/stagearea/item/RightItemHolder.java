/*
 * A product cell for the right grid column. It mirrors the left cell's margins with 4dp on the
 * left, 8dp on the top and right, and none at the bottom, so the gutter between columns comes to
 * 8dp.
 */
package com.belvonor.app.stagearea.item;

import android.view.View;
import android.widget.LinearLayout;

import obvara.consumer.util.DensityUtils;

public class RightItemHolder extends ProductItemHolder {

    public RightItemHolder(View itemView) {
        super(itemView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(DensityUtils.dpToPx(4.0F), DensityUtils.dpToPx(8.0F), DensityUtils.dpToPx(8.0F), 0);
        itemView.setLayoutParams(layoutParams);
    }
}
