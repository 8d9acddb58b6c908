/*
 * Lets the user pinch-zoom and drag an image behind a centered square crop area that is clipWidth
 * pixels wide. Touch events go to a ScaleGestureDetector for zooming and to a drag handler for
 * panning. Both edit the image matrix in place and then apply a correction step. After zooming,
 * checkScale keeps the scale at most maxScale and the shorter image side at least clipWidth. After
 * panning, checkBorder moves the image so it still covers the square. clip() renders the view,
 * cuts out that square and scales it down.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    /**
     * Side of the square crop area, centered in the view. It stays 0 until setClipWidth is called,
     * and every border and scale check measures against it.
     */
    private int clipWidth = 0;
    private float maxScale = 4f;
    private ScaleGestureDetector scaleGestureDetector;
    private float currentPointerX = 0;
    private float currentPointerY = 0;

    public ZoomImageView(Context context) {
        super(context);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setClipWidth(int clipWidth) {
        this.clipWidth = clipWidth;
    }

    public Bitmap clip() {
        Bitmap screenshot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        draw(new Canvas(screenshot));
        // The crop starts at half the leftover space on each axis. For example, with a 1080x1920
        // view and clipWidth 600 it starts at (240, 660).
        return getScaledBitmap(Bitmap.createBitmap(screenshot, (getWidth() - clipWidth) / 2, (getHeight() - clipWidth) / 2, clipWidth, clipWidth));
    }

    private Bitmap getScaledBitmap(Bitmap bitmap) {
        float scale = 1f;
        // The longer side is scaled to 200 pixels. A 600x600 crop lands in the else branch with
        // scale 200/600 and becomes 200x200.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            scale = 200f / bitmap.getWidth();
        } else {
            scale = 200f / bitmap.getHeight();
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void translate(float offsetX, float offsetY) {
        getImageMatrix().postTranslate(offsetX, offsetY);
        invalidate();
        checkBorder();
    }

    /**
     * Each edge is checked only on an axis where the image is at least as large as the square. If
     * an edge has moved inside the square, an offset snaps it back. With a view width of 1080 and
     * clipWidth 600 the square spans x 240 to 840, so a left edge at 300 gets offsetX -60.
     */
    private void checkBorder() {
        RectF rectF = getRectF();
        float offsetX = 0;
        float offsetY = 0;
        if (rectF.width() >= clipWidth) {
            if (rectF.left > (getWidth() - clipWidth) / 2) {
                offsetX = (getWidth() - clipWidth) / 2 - rectF.left;
            }
            if (rectF.right < (getWidth() + clipWidth) / 2) {
                offsetX = (getWidth() + clipWidth) / 2 - rectF.right;
            }
        }
        if (rectF.height() >= clipWidth) {
            if (rectF.top > (getHeight() - clipWidth) / 2) {
                offsetY = (getHeight() - clipWidth) / 2 - rectF.top;
            }
            if (rectF.bottom < (getHeight() + clipWidth) / 2) {
                offsetY = (getHeight() + clipWidth) / 2 - rectF.bottom;
            }
        }
        if (offsetX != 0 || offsetY != 0) {
            getImageMatrix().postTranslate(offsetX, offsetY);
            invalidate();
        }
    }

    private void scale(float scale) {
        // postScale with no pivot scales about the matrix origin, so zooming also shifts the
        // image.
        getImageMatrix().postScale(scale, scale);
        invalidate();
        checkScale();
    }

    private void checkScale() {
        float current = getCurrentScale();
        RectF rectF = getRectF();
        float scale = 0;
        // Past the limit, the ratio brings the scale back to maxScale, for example 4/5 when the
        // current scale is 5. Otherwise, a shorter side at or below clipWidth is enlarged to
        // clipWidth, for example 600/400 = 1.5.
        if (current >= maxScale) {
            scale = maxScale / current;
        } else if (rectF.width() > rectF.height()) {
            if (rectF.height() <= clipWidth) {
                scale = clipWidth / rectF.height();
            }
        } else {
            if (rectF.width() <= clipWidth) {
                scale = clipWidth / rectF.width();
            }
        }
        if (scale != 0) {
            getImageMatrix().postScale(scale, scale);
            invalidate();
        }
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        // The x scale stands for the whole scale, since scaling here always uses equal x and y
        // factors.
        return values[Matrix.MSCALE_X];
    }

    private RectF getRectF() {
        RectF bound = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            bound.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Maps the drawable's intrinsic bounds into view coordinates. Without a drawable the
            // result is an empty rect at the origin.
            getImageMatrix().mapRect(bound);
        }
        return bound;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. Moves are also handled below, so a pinch can pan
        // the image while it scales.
        scaleGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                currentPointerX = currentX;
                currentPointerY = currentY;
                break;
            // Pans by the distance moved since the last recorded point, then stores the new point.
            // Coordinates are cast to whole pixels first.
            case MotionEvent.ACTION_MOVE:
                translate(currentX - currentPointerX, currentY - currentPointerY);
                currentPointerX = currentX;
                currentPointerY = currentY;
                break;
        }
        return true;
    }
}
