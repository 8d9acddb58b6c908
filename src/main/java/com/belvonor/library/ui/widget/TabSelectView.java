/*
 * Builds a clickable form row with a title, a one-line value with its hint, and a trailing ">"
 * marker. The title and hint come from the layout's android:text and android:hint, read with the
 * same sorted-id lookup as TabEditView. The row does no choosing itself: the screen sets a click
 * listener, opens its own picker, and writes the result through getRightTextView.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 表单选择行：左侧标题，右侧显示已选的值，点击后由页面打开选择
 * <p>
 * The title is the layout's android:text and the hint of the value is android:hint.
 */
public class TabSelectView extends LinearLayout {

    private TextView labelView;
    private TextView rightTextView;

    public TabSelectView(Context context) {
        this(context, null);
    }

    public TabSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Clickable so the whole row, not a child, receives presses and the screen's click
        // listener.
        setClickable(true);
        int padding = dpToPx(12);
        setPadding(padding, 0, padding, 0);
        // A background from the layout, already applied by super, is kept; white is only the
        // fallback.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        labelView.setTextColor(Color.parseColor("#333333"));
        labelView.setSingleLine(true);
        // A minimum width keeps the value column aligned across stacked rows with short titles.
        labelView.setMinWidth(dpToPx(80));
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = dpToPx(12);
        addView(labelView, labelParams);

        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        rightTextView.setTextColor(Color.parseColor("#333333"));
        rightTextView.setHintTextColor(Color.parseColor("#999999"));
        rightTextView.setSingleLine(true);
        rightTextView.setGravity(Gravity.CENTER_VERTICAL);
        // Weight 1 on zero width lets the value take the space between the title and the arrow,
        // keeping the arrow at the right edge.
        LayoutParams rightParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        rightParams.weight = 1;
        addView(rightTextView, rightParams);

        TextView arrowView = new TextView(context);
        arrowView.setText(">");
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        arrowView.setTextColor(Color.parseColor("#999999"));
        // The arrow is added last and kept in no field, so it always stays after the value.
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // obtainStyledAttributes needs the attribute ids in ascending order
            int[] ids = {android.R.attr.text, android.R.attr.hint};
            Arrays.sort(ids);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ids);
            // binarySearch on the sorted ids gives each attribute's index in the TypedArray.
            CharSequence label = typedArray.getText(Arrays.binarySearch(ids, android.R.attr.text));
            CharSequence hint = typedArray.getText(Arrays.binarySearch(ids, android.R.attr.hint));
            // Values are read out before recycling, since the TypedArray must not be used after
            // this.
            typedArray.recycle();
            if (label != null) {
                labelView.setText(label);
            }
            if (hint != null) {
                rightTextView.setHint(hint);
            }
        }
    }

    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The text view showing the chosen value.
     */
    public TextView getRightTextView() {
        return rightTextView;
    }

}
