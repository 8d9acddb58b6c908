/*
 * Builds a form row in code: a fixed-style title TextView on the left and a borderless single-line
 * EditText taking the remaining width. The constructor creates both children first and only then
 * copies the layout's text, hint, inputType and maxLength onto them through readAttributes,
 * because that step writes into the children. Callers reach the field through getEditText. The
 * setFocusable override also switches the field between editable and read only.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 表单输入行：左侧标题，右侧输入框
 * <p>
 * The title is the layout's android:text; android:hint, android:inputType and android:maxLength
 * apply to the input field.
 */
public class TabEditView extends LinearLayout {

    private TextView labelView;
    private EditText editText;

    public TabEditView(Context context) {
        this(context, null);
    }

    public TabEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dpToPx(12);
        setPadding(padding, 0, padding, 0);
        // super(context, attrs) has already applied any background given in the layout, so white
        // is only a default.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        labelView.setTextColor(Color.parseColor("#333333"));
        labelView.setSingleLine(true);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = dpToPx(12);
        // A minimum width lines up the input fields of stacked rows whose titles are short.
        labelView.setMinWidth(dpToPx(80));
        addView(labelView, labelParams);

        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setHintTextColor(Color.parseColor("#999999"));
        editText.setBackgroundDrawable(null);
        editText.setPadding(0, 0, 0, 0);
        editText.setSingleLine(true);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the field take all width left after the title and its 12dp
        // margin.
        LayoutParams editParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        editParams.weight = 1;
        addView(editText, editParams);

        // This must run after both children exist, because it writes into labelView and editText.
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // A view built in code has no attributes, so both children keep their defaults.
        if (attrs == null) {
            return;
        }
        // obtainStyledAttributes needs the attribute ids in ascending order
        int[] ids = {android.R.attr.text, android.R.attr.hint, android.R.attr.inputType, android.R.attr.maxLength};
        Arrays.sort(ids);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ids);
        // binarySearch finds each id's position in the sorted array, which is that attribute's
        // index in the TypedArray.
        CharSequence label = typedArray.getText(Arrays.binarySearch(ids, android.R.attr.text));
        CharSequence hint = typedArray.getText(Arrays.binarySearch(ids, android.R.attr.hint));
        // TYPE_NULL and -1 mark an attribute the layout did not set, so the checks below leave the
        // field's own defaults in place.
        int inputType = typedArray.getInt(Arrays.binarySearch(ids, android.R.attr.inputType), InputType.TYPE_NULL);
        int maxLength = typedArray.getInt(Arrays.binarySearch(ids, android.R.attr.maxLength), -1);
        typedArray.recycle();
        if (label != null) {
            labelView.setText(label);
        }
        if (hint != null) {
            editText.setHint(hint);
        }
        if (inputType != InputType.TYPE_NULL) {
            editText.setInputType(inputType);
        }
        if (maxLength >= 0) {
            // This replaces any filters the field had. A maxLength of 5 caps typed or pasted text
            // at 5 characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * false also makes the input field read only, for values that may be shown but not changed.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // editText is still null for a call made before the constructor has created it.
        if (editText != null) {
            editText.setFocusable(focusable);
            editText.setFocusableInTouchMode(focusable);
        }
    }

}
