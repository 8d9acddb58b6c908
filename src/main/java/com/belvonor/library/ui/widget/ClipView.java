/*
 * Draws a dimming mask with a clear square hole of side clipWidth centred in the view, then
 * outlines the hole in white.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪遮罩层
 */
public class ClipView extends View {

    private Paint paint;
    private int clipWidth = 0;

    public ClipView(Context context) {
        super(context);
        init();
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);
        // Left and right strips cover the full height, while top and bottom bands span only the
        // hole's width, so no area is dimmed twice. With 1080x1920 and clipWidth 540, the strips
        // are at x 0..270 and 810..1080 and the bands at y 0..690 and 1230..1920.
        canvas.drawRect(0, 0, (width - clipWidth) / 2, height, paint);
        canvas.drawRect(width - (width - clipWidth) / 2, 0, width, height, paint);
        canvas.drawRect((width - clipWidth) / 2, 0, width - (width - clipWidth) / 2, (height - clipWidth) / 2, paint);
        canvas.drawRect((width - clipWidth) / 2, height - (height - clipWidth) / 2, width - (width - clipWidth) / 2, height, paint);
        paint.setColor(Color.parseColor("#ffffff"));
        // The 2 px white stroke traces the hole's edge.
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect((width - clipWidth) / 2, (height - clipWidth) / 2, width - (width - clipWidth) / 2, height - (height - clipWidth) / 2, paint);
    }

    /**
     * Does not redraw by itself; the new width shows on the next draw.
     */
    public void setClipWidth(int clipWidth) {
        this.clipWidth = clipWidth;
    }
}
