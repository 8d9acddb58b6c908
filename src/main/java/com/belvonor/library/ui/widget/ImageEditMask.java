/*
 * Darkens everything except a centred square whose side is half the view width, then outlines that
 * square with a 2px white stroke, as a crop guide.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ImageEditMask extends View {

    private Paint paint;

    public ImageEditMask(Context context) {
        super(context);
        init();
    }

    public ImageEditMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getWidth();
        int measuredHeight = getHeight();
        // E.g. 400x600: the side is 200, so the clear square spans x 100–300 and y 200–400, and
        // the four fill rectangles cover the left, right, top and bottom bands; integer division
        // can leave the square a pixel off centre.
        int sideLength = measuredWidth / 2;
        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, (measuredWidth - sideLength) / 2, measuredHeight, paint);
        canvas.drawRect(measuredWidth - (measuredWidth - sideLength) / 2, 0, measuredWidth, measuredHeight, paint);
        canvas.drawRect((measuredWidth - sideLength) / 2, 0, measuredWidth - (measuredWidth - sideLength) / 2, (measuredHeight - sideLength) / 2, paint);
        canvas.drawRect((measuredWidth - sideLength) / 2, measuredHeight - (measuredHeight - sideLength) / 2, measuredWidth - (measuredWidth - sideLength) / 2, measuredHeight, paint);
        // Colour and style are set again before each pass because the same Paint carries the last
        // pass's settings into the next draw.
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect((measuredWidth - sideLength) / 2, (measuredHeight - sideLength) / 2, measuredWidth - (measuredWidth - sideLength) / 2, measuredHeight - (measuredHeight - sideLength) / 2, paint);
    }
}
