/*
 * Looks up a product card's image, name and price views once and gives the image a fixed height
 * derived from the screen width. The adapter fills these views in when it binds a row.
 */
package com.belvonor.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.tools.ScreenUtil;

/**
 * 产品列表单项
 */
public class ProductViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public TextView nameTextView;
    public TextView priceTextView;

    public ProductViewHolder(View itemView) {
        super(itemView);
        // These ids must exist in the inflated layout, because imageView is used right away below.
        imageView = (ImageView) itemView.findViewById(R.id.item_home_product_image);
        nameTextView = (TextView) itemView.findViewById(R.id.item_home_product_name);
        priceTextView = (TextView) itemView.findViewById(R.id.item_home_product_price);
        // The 24 equals the horizontal margins of one left and one right holder, 8+4+4+8. With a
        // screen 1080 px wide and dip2px(24) returning 72, the height is (1080-72)/2 = 504 px.
        int imageSize = (ScreenUtil.getScreenWidth()-ScreenUtil.dip2px(24))/2;
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize);
        imageView.setLayoutParams(imageLayoutParams);
    }
}
