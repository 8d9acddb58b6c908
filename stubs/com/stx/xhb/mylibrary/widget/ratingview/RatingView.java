// Stand-in for com.stx.xhb.mylibrary.widget.ratingview.RatingView (xhb "mylibrary"): a five-star
// rating bar that shows a score and lets the user pick one by tapping a star.
package com.stx.xhb.mylibrary.widget.ratingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of five stars. {@link #setRating(float)} fills them (halves included); tapping star i sets
 * the rating to i + 1. Every change of the rating is reported to the listener with the old and new
 * score.
 */
public class RatingView extends LinearLayout {

    public interface OnRatingChangedListener {
        void onRatingChanged(float lastScore, float currentScore);
    }

    private static final int STAR_COUNT = 5;
    private static final int FILLED_COLOR = 0xFFFFB400;
    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    private float rating;
    private OnRatingChangedListener onRatingChangedListener;

    public RatingView(Context context) {
        super(context);
        init(context);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        for (int i = 0; i < STAR_COUNT; i++) {
            final int score = i + 1;
            StarView star = new StarView(context, i);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(score);
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.leftMargin = gap;
            params.rightMargin = gap;
            addView(star, params);
        }
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        this.onRatingChangedListener = listener;
    }

    /**
     * Shows the given score (clamped to 0..5) and reports it when it differs from the current one.
     */
    public void setRating(float rating) {
        float newRating = Math.max(0f, Math.min(STAR_COUNT, rating));
        float lastRating = this.rating;
        this.rating = newRating;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
        if (lastRating != newRating && onRatingChangedListener != null) {
            onRatingChangedListener.onRatingChanged(lastRating, newRating);
        }
    }

    public float getRating() {
        return rating;
    }

    /**
     * One star, filled to the part of the rating that falls on it.
     */
    private class StarView extends View {

        private final int index;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        StarView(Context context, int index) {
            super(context);
            this.index = index;
            setClickable(true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                    ? MeasureSpec.getSize(heightMeasureSpec)
                    : resolveSize(defaultSize, heightMeasureSpec);
            setMeasuredDimension(size, size);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            path.reset();
            float cx = w / 2f;
            float cy = h / 2f;
            float outer = Math.min(w, h) / 2f;
            float inner = outer * 0.4f;
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI / 5 * i - Math.PI / 2;
                float r = i % 2 == 0 ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float fill = Math.max(0f, Math.min(1f, rating - index));
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(path, paint);
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(0, 0, getWidth() * fill, getHeight());
                paint.setColor(FILLED_COLOR);
                canvas.drawPath(path, paint);
                canvas.restore();
            }
        }
    }
}
