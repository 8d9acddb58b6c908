/*
 * Finds the product row's image, quality check, name and price views, and sizes the image as a
 * square column cell.
 */
package com.belvonor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DensityUtils;

public class ProductViewHolder extends RecyclerView.ViewHolder {
    public ImageView image, qualityCheckView;
    public TextView nameView, priceView;

    public ProductViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.item_home_product_image);
        qualityCheckView = view.findViewById(R.id.quality_check_view);
        nameView = view.findViewById(R.id.item_home_product_name);
        priceView = view.findViewById(R.id.item_home_product_price);
        // square image: half of the screen width minus the margins
        int h = (int) (((float) DensityUtils.getScreenWidth() - DensityUtils.dpToPx(24.0F)) / 2.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, h);
        this.image.setLayoutParams(lp);
    }
}
