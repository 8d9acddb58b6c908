/*
 * Draws a show or hide label inside extra right padding and switches the input type when that zone
 * is tapped. It keeps the cursor where it was across the switch. Text changes go to the listener
 * through a TextWatcher, and focus changes through onFocusChanged.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 密码输入框：右侧的“显示/隐藏”切换明文和密文
 * <p>
 * Text changes and focus changes are also reported to the listener.
 */
public class HidePwEditText extends EditText {

    private final Paint togglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    /**
     * Starts false, so the field first shows masked text.
     */
    private boolean passwordVisible = false;
    private onCallBackListener listener;

    public HidePwEditText(Context context) {
        this(context, null);
    }

    public HidePwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        togglePaint.setColor(Color.parseColor("#999999"));
        // The toggle label is drawn at 85% of the field's text size.
        togglePaint.setTextSize(getTextSize() * 0.85f);
        // Adds the toggle's width to whatever right padding the layout set, so typed text stops
        // before the label and the tap zone matches it.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + toggleWidth(), getPaddingBottom());
        applyInputType();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChange(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setListener(onCallBackListener listener) {
        this.listener = listener;
    }

    private String toggleText() {
        return passwordVisible ? "隐藏" : "显示";
    }

    private int toggleWidth() {
        // Always measured on the same label, so the reserved width stays the same when the label
        // switches. Example: a label 40px wide at density 2 gives 40 + 24 = 64px.
        return (int) togglePaint.measureText("隐藏") + (int) (12 * getResources().getDisplayMetrics().density);
    }

    private void applyInputType() {
        // setInputType can move the cursor, so its position is saved first and restored afterwards
        // if it still lies within the text.
        int selection = getSelectionEnd();
        setInputType(InputType.TYPE_CLASS_TEXT | (passwordVisible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        if (selection >= 0 && selection <= length()) {
            setSelection(selection);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (listener != null) {
            listener.onFocusChange(focused);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap on the toggle at the right edge switches between plain and hidden text
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight()) {
            passwordVisible = !passwordVisible;
            applyInputType();
            invalidate();
            // Consuming the event keeps the field's own handling of this lift out of the toggle
            // tap.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = toggleText();
        togglePaint.getTextBounds(text, 0, text.length(), textBounds);
        // The canvas is in scrolled coordinates, so getScrollX is added to keep the label fixed at
        // the right. The label is centred within the reserved width.
        float x = getScrollX() + getWidth() - toggleWidth() + (toggleWidth() - togglePaint.measureText(text)) / 2;
        // The baseline is placed half the label's bounds height below the middle, which roughly
        // centres the glyphs vertically.
        float y = getScrollY() + getHeight() / 2f + textBounds.height() / 2f;
        canvas.drawText(text, x, y, togglePaint);
    }

    public interface onCallBackListener {
        void onTextChange(CharSequence s);

        void onFocusChange(boolean hasFocus);
    }

}
