/*
 * Crop screen made of a zoomable image with a mask overlay on top, both filling the layout. The
 * clip square's side is half the layout width and is pushed to both children on each measure, so
 * the drawn frame and the cropped area stay the same size. clip() takes the result from the image
 * view.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 图片裁剪控件
 */
public class ClipImageLayout extends FrameLayout {

    private ZoomImageView zoomImageView;

    private ClipView clipView;

    private int clipWidth = 0;

    public ClipImageLayout(Context context) {
        super(context);
        init(context);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        zoomImageView = new ZoomImageView(context);
        zoomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        clipView = new ClipView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The mask is added second so that it draws over the image.
        addView(zoomImageView, params);
        addView(clipView, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth is the size from the last layout, so the value settles once a layout has
        // happened; a width of 1080 gives a 540 px square.
        clipWidth = getWidth() / 2;
        clipView.setClipWidth(clipWidth);
        zoomImageView.setClipWidth(clipWidth);
    }

    public Bitmap clip() {
        return zoomImageView.clip();
    }

    public void setImage(Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
    }

}
