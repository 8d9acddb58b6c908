/*
 * Base RecyclerView adapter for a grid of square images, where subclasses supply the item count,
 * the URL for each position and the tap handling. Every cell is a bare ImageView whose size is set
 * in its holder. The adapter itself is the click listener and recovers the tapped position from
 * the view id it wrote at bind time.
 */
package com.belvonor.app.order.install;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvonor.app.tool.AppUtils;

import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

public abstract class ImageGridAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;

    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    public abstract String getImageUrl(int position);

    public abstract void onImageClick(int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(new ImageView(context));
    }

    public void bindImage(ImageViewHolder holder, int position) {
        // The position is stored as the view id so onClick can pass it to onImageClick. It is
        // rewritten on every bind, so a recycled cell reports its current position.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(this);
        ImageLoader.loadImage(context, AppUtils.fixImageUrl(getImageUrl(position)), holder.imageView);

    }

    @Override
    public void onClick(View v) {
        onImageClick(v.getId());
    }

    public static final class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // This gives four cells per row. For a 1080 px wide screen at density 3, 48 dp is 144
            // px, so each cell is (1080 - 144) / 4 = 234 px square, plus a 4 dp margin on every
            // side.
            float size = (DensityUtils.getScreenWidth() - DensityUtils.dpToPx(48)) / 4;
            int margin = DensityUtils.dpToPx(4);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) size, (int) size);
            params.setMargins(margin, margin, margin, margin);
            itemView.setLayoutParams(params);
        }
    }
}
