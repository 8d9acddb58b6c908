/*
 * Shows a busy indicator that start and stop control, with the running flag making repeated start
 * calls do nothing. With a frame animation drawable set, start plays its frames. Otherwise the
 * whole view is rotated by a view animation, which turns either the set image or, when there is
 * none, the ring that onDraw paints. Detaching from the window stops it.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 加载动画
 * <p>
 * start() plays a frame animation drawable, or turns the image (a spinner arc when no image is
 * set) round once a second; stop() ends it.
 */
public class LoadingImageView extends ImageView {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Set by start and cleared by stop; it only blocks a second start, and stop works whatever its
     * value.
     */
    private boolean running = false;

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#E4393C"));
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        } else {
            // Pivots at half width and half height, so the view spins about its own centre.
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            startAnimation(rotate);
        }
    }

    public void stop() {
        running = false;
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        // Called in every case, so a rotation ends even if the drawable has since become a frame
        // animation.
        clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before the view leaves the window ends an endless rotation or frame animation
        // left running by the caller.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            // Without an image a three-quarter ring is drawn, which the rotation turns round
            float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
            // The stroke is a tenth of the shorter side but at least 2 px, e.g. a 40 by 40 px view
            // gives 4 px. The ring is inset by the stroke inside the padding, so its round-capped
            // edge stays within the view.
            arcPaint.setStrokeWidth(stroke);
            arcRect.set(getPaddingLeft() + stroke, getPaddingTop() + stroke,
                    getWidth() - getPaddingRight() - stroke, getHeight() - getPaddingBottom() - stroke);
            // Sweeps 270 degrees clockwise from the right-hand side, leaving a quarter gap that
            // makes the rotation visible.
            canvas.drawArc(arcRect, 0, 270, false, arcPaint);
        }
    }

}
