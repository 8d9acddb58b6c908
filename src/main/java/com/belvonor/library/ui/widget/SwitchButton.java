/*
 * Draws an on/off switch by itself instead of using the stock widget look. The constructor removes
 * the stock background and button drawable, and onMeasure asks for 50 by 30 dp. onDraw paints a
 * pill-shaped track centred in the padded area and a white circular thumb at the checked or
 * unchecked end. Clicks toggle the checked state through CompoundButton, and the setChecked
 * override redraws.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：圆角滑轨和圆形滑块，点击切换
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = Color.parseColor("#4CD964");
    private static final int COLOR_OFF = Color.parseColor("#E5E5E5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundDrawable(null);
        // Without the stock check-mark drawable, only what onDraw paints is shown.
        setButtonDrawable(null);
    }

    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the 50×30dp default unless the parent fixes the size exactly or caps
        // it lower.
        setMeasuredDimension(resolveSize(dpToPx(50), widthMeasureSpec), resolveSize(dpToPx(30), heightMeasureSpec));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // A redraw is requested so that the track colour and thumb side follow every change of the
        // checked state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Keeps the track at 1.6:1 and inside the padded area. At density 2 with no padding,
        // 100×60px gives trackHeight min(60, 62.5) = 60 and trackWidth 96, centred 2px from the
        // left.
        float trackHeight = Math.min(height, width / 1.6f);
        float trackWidth = trackHeight * 1.6f;
        float left = getPaddingLeft() + (width - trackWidth) / 2;
        float top = getPaddingTop() + (height - trackHeight) / 2;
        track.set(left, top, left + trackWidth, top + trackHeight);
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, trackHeight / 2, trackHeight / 2, paint);
        // The thumb is inset 2dp from the track edge. Its centre sits half a track height in from
        // the chosen end, which puts it in the round cap.
        float radius = trackHeight / 2 - dpToPx(2);
        float centerX = isChecked() ? track.right - trackHeight / 2 : track.left + trackHeight / 2;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, track.centerY(), radius, paint);
    }

}
