/*
 * Product row holder for the right grid column and a mirror of LeftProductHolder. It sets 4dp
 * left, 8dp top and 8dp right margins, so the two columns share an 8dp gap.
 */
package com.belvonor.app.adapter;

import android.view.View;
import android.widget.LinearLayout;

import obvara.consumer.util.DensityUtils;

public class RightProductHolder extends ProductViewHolder {
    public RightProductHolder(View view) {
        super(view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DensityUtils.dpToPx(4.0F), DensityUtils.dpToPx(8.0F), DensityUtils.dpToPx(8.0F), 0);
        view.setLayoutParams(lp);
    }
}
