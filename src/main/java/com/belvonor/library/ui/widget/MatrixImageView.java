/*
 * Shows an image through a matrix that starts as a centred fit and is then scaled and moved by
 * gestures. Every touch event goes to a ScaleGestureDetector for pinches and to a GestureDetector
 * for double taps, and onTouchEvent itself turns single-finger moves into drags. All changes go
 * through zoomBy or moveBy, which post onto drawMatrix, correct it with keepInBounds and apply it.
 * resetMatrix rebuilds the fit whenever the image or the view size changes. startDragging and
 * stopDragging tell the listener only when the dragging flag flips.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片
 * <p>
 * The image is fitted to the view; pinch or double tap zooms it (up to four times), and a zoomed
 * image can be dragged within its bounds. While it is dragged the OnMovingListener is told, so a
 * pager around it does not turn the page.
 */
public class MatrixImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * The fitted matrix for the current image and size; drawMatrix starts as a copy of it and
     * collects all zooming and panning.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Zoom relative to the fitted size, kept between 1 and MAX_SCALE; at 1 the image cannot be
     * dragged.
     */
    private float scale = 1f;
    private boolean dragging = false;
    private float lastX;
    private float lastY;

    private OnMovingListener onMovingListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public MatrixImageView(Context context) {
        this(context, null);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to take effect when drawing.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: any zoom above 1 returns to the fit, otherwise it zooms to
                // twice the fit around the tapped point.
                if (scale > 1f) {
                    resetMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnMovingListener(OnMovingListener onMovingListener) {
        this.onMovingListener = onMovingListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call this override before this class's field initialisers
        // have run, while baseMatrix is still null; the view has no size at that point anyway.
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /**
     * Fits the whole image into the view, centred, at zoom 1.
     */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        scale = 1f;
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, getWidth(), getHeight());
            // CENTER scales uniformly to the side that fits first and centres the image, e.g. a
            // 500 by 1000 image in a 1000 by 1000 view keeps scale 1 and sits 250 px from the
            // left.
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        drawMatrix.set(baseMatrix);
        setImageMatrix(drawMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The requested factor is clamped so the total stays within 1..MAX_SCALE, then turned back
        // into the step actually applied: at scale 3 a factor of 2 would give 6, is clamped to 4
        // and applied as 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        // Scaling about the focus point keeps the pixel under the fingers or the tap in place,
        // before keepInBounds shifts the image.
        drawMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        setImageMatrix(drawMatrix);
    }

    private void moveBy(float dx, float dy) {
        drawMatrix.postTranslate(dx, dy);
        keepInBounds();
        setImageMatrix(drawMatrix);
    }

    /**
     * Centres a side of the image smaller than the view, and stops a larger side from leaving a
     * gap at its edges.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Mapping the image's intrinsic bounds through the current matrix gives where it is drawn
        // on screen.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            // E.g. view width 1000 and drawn width 800 at left 50: dx = 100 - 50 = 50, which
            // centres it at left 100.
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // A wider image whose left edge has moved inside the view is pulled back flush left,
            // e.g. left 100 gives dx -100; the right edge is handled the same way.
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        drawMatrix.postTranslate(dx, dy);
    }

    /**
     * True when the image can still move horizontally in the direction of dx.
     */
    private boolean canMoveHorizontally(float dx) {
        Drawable drawable = getDrawable();
        if (drawable == null || scale <= 1f) {
            return false;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        // A drag to the right (dx > 0) moves the image right, which is possible only while its
        // left edge is still off screen; a drag to the left needs the right edge beyond the view's
        // width.
        return dx > 0 ? rect.left < 0 : rect.right > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the drag handling, so pinches and double taps work
        // alongside drags.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // A zoomed image claims the gesture from the first touch, so the listener can hold
                // off the pager at once.
                if (scale > 1f) {
                    startDragging();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // The last point is updated on every move, even during a pinch, so the drag that
                // follows does not jump by the distance covered meanwhile.
                lastX = event.getX();
                lastY = event.getY();
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > 1f) {
                    // Mostly vertical moves are always taken by the image; horizontal ones only
                    // while it still has room to move that way.
                    if (canMoveHorizontally(dx) || Math.abs(dy) > Math.abs(dx)) {
                        startDragging();
                        moveBy(dx, dy);
                    } else {
                        // At the edge of the zoomed image a sideways drag goes back to the pager
                        stopDragging();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch, which the pager must not take even at zoom 1.
                startDragging();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                break;
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }

    private void startDragging() {
        if (!dragging) {
            dragging = true;
            if (onMovingListener != null) {
                onMovingListener.startDrag();
            }
        }
    }

    private void stopDragging() {
        if (dragging) {
            dragging = false;
            if (onMovingListener != null) {
                onMovingListener.stopDrag();
            }
        }
    }

    public interface OnMovingListener {
        void startDrag();

        void stopDrag();
    }

}
