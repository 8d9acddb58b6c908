/*
 * Form row with a fixed-width label on the left and a single-line value on the right that fills
 * the rest of the width. Sizes, colors and texts come from the FormTextView attributes when
 * inflated from XML, or from the same dp-based defaults when built in code. The value side shows a
 * grey hint while empty.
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

import com.belvonor.yitian.gogo.R;

public class FormTextView extends LinearLayout {

    private String name;
    private int nameWidth;
    private float nameTextSize;
    private int nameTextColor;
    private int namePadding;

    private TextView nameTextView;
    private TextView valueTextView;

    private String valueHint;
    private float valueTextSize;
    private int valueTextColor;
    private int valueTextColorHint;

    public FormTextView(Context context) {
        super(context);
        init(null);
    }

    public FormTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FormTextView);
            name = typedArray.getString(0);
            // Attributes are read by position in the styleable: label text, width, size, color and
            // padding, then hint, value size, value color and hint color. Missing dimensions fall
            // back to dp defaults already converted to pixels.
            nameWidth = typedArray.getDimensionPixelSize(1, dpToPx(100));
            nameTextSize = typedArray.getDimensionPixelSize(2, dpToPx(15));
            nameTextColor = typedArray.getColor(3, Color.parseColor("#111111"));
            namePadding = typedArray.getDimensionPixelSize(4, dpToPx(12));
            valueHint = typedArray.getString(5);
            valueTextSize = typedArray.getDimensionPixelSize(6, dpToPx(15));
            valueTextColor = typedArray.getColor(7, Color.parseColor("#111111"));
            valueTextColorHint = typedArray.getColor(8, Color.parseColor("#cccccc"));
            typedArray.recycle();
        } else {
            name = "";
            nameWidth = dpToPx(100);
            nameTextSize = dpToPx(15);
            nameTextColor = Color.parseColor("#111111");
            namePadding = dpToPx(12);
            valueHint = "";
            valueTextSize = dpToPx(15);
            valueTextColor = Color.parseColor("#111111");
            valueTextColorHint = Color.parseColor("#cccccc");
        }
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameTextView = new TextView(getContext());
        nameTextView.setLayoutParams(new LayoutParams(nameWidth, LayoutParams.WRAP_CONTENT));
        nameTextView.setSingleLine(true);
        // Padding applies on both sides inside the fixed label width, so a 100 dp label with 12 dp
        // padding leaves 76 dp for text.
        nameTextView.setPadding(namePadding, 0, namePadding, 0);
        // Sizes are already in pixels, so COMPLEX_UNIT_PX stops the text view from scaling them
        // again.
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        nameTextView.setTextColor(nameTextColor);
        nameTextView.setText(name);
        addView(nameTextView);

        valueTextView = new TextView(getContext());
        // Zero width with weight 1 makes the value take all the width left after the label. Full
        // height lets its centre gravity line up with the label.
        LayoutParams valueParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        valueParams.weight = 1;
        valueTextView.setLayoutParams(valueParams);
        valueTextView.setGravity(Gravity.CENTER_VERTICAL);
        valueTextView.setSingleLine(true);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        valueTextView.setTextColor(valueTextColor);
        valueTextView.setHintTextColor(valueTextColorHint);
        valueTextView.setHint(valueHint);
        // A fully transparent background lets the row's own background show through.
        valueTextView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        addView(valueTextView);
    }

    public String getValue() {
        return valueTextView.getText().toString();
    }

    public void setValue(String value) {
        valueTextView.setText(value);
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    /**
     * Truncates toward zero: 15 dp at density 2.75 is 41.25, giving 41 px.
     */
    private int dpToPx(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }
}
