/*
 * A base holder for stage-area product cells. It finds the tag, image, name and price views that
 * the adapter fills. It also sizes the image so that it comes out square in a half-width column.
 */
package com.belvonor.app.stagearea.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DensityUtils;

public class ProductItemHolder extends RecyclerView.ViewHolder {

    public ImageView tagView;
    public ImageView imageView;
    public TextView nameView;
    public TextView priceView;

    public ProductItemHolder(View itemView) {
        super(itemView);
        tagView = (ImageView) itemView.findViewById(R.id.item_stage_area_tag);
        imageView = (ImageView) itemView.findViewById(R.id.item_stage_area_image);
        nameView = (TextView) itemView.findViewById(R.id.item_stage_area_name);
        priceView = (TextView) itemView.findViewById(R.id.item_stage_area_price);
        // Each column's margins add up to 24dp across the screen: 8+4 on the left cell and 4+8 on
        // the right. So a column's width is (screen − 24dp) / 2, and the image height matches it.
        // For example, a 1080 px screen at density 3 gives (1080 − 72) / 2 = 504.
        int imageSpace = (int) (((float) DensityUtils.getScreenWidth() - DensityUtils.dpToPx(24.0F)) / 2.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, imageSpace);
        imageView.setLayoutParams(layoutParams);
    }
}
