/*
 * A product cell for the left grid column. After the base setup, it replaces the item's layout
 * params with full width and wrapped height. Its margins are 8dp on the left and top, 4dp on the
 * right and none at the bottom.
 */
package com.belvonor.app.stagearea.item;

import android.view.View;
import android.widget.LinearLayout;

import obvara.consumer.util.DensityUtils;

public class LeftItemHolder extends ProductItemHolder {

    public LeftItemHolder(View itemView) {
        super(itemView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(DensityUtils.dpToPx(8.0F), DensityUtils.dpToPx(8.0F), DensityUtils.dpToPx(4.0F), 0);
        itemView.setLayoutParams(layoutParams);
    }
}
