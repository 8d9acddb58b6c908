/*
 * Builds a clickable menu row from code: an optional icon, a label that fills the free width, and
 * a ">" arrow. The icon and label come from android:src and android:text in the layout XML. A row
 * with no icon hides that view entirely.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 菜单项：左侧图标和文字，右侧箭头
 * <p>
 * The icon is the layout's android:src and the label its android:text; the whole row is
 * clickable.
 */
public class IconLabelIndicatorView extends LinearLayout {

    public IconLabelIndicatorView(Context context) {
        this(context, null);
    }

    public IconLabelIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // 12dp of padding on the left and right, none above or below.
        int padding = dpToPx(12);
        setPadding(padding, 0, padding, 0);
        // A background set in the layout is kept; only a row without one gets white.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        Drawable icon = null;
        CharSequence label = null;
        if (attrs != null) {
            // obtainStyledAttributes needs the attribute ids in ascending order
            int[] ids = {android.R.attr.src, android.R.attr.text};
            Arrays.sort(ids);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ids);
            // Sorting may reorder the two ids, so each attribute's index is found by searching the
            // sorted array.
            icon = typedArray.getDrawable(Arrays.binarySearch(ids, android.R.attr.src));
            label = typedArray.getText(Arrays.binarySearch(ids, android.R.attr.text));
            typedArray.recycle();
        }

        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            // A GONE icon takes no space, so its 10dp margin also vanishes and the label starts at
            // the padding.
            iconView.setVisibility(GONE);
        }
        LayoutParams iconParams = new LayoutParams(dpToPx(20), dpToPx(20));
        iconParams.rightMargin = dpToPx(10);
        addView(iconView, iconParams);

        TextView labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        labelView.setTextColor(Color.parseColor("#333333"));
        labelView.setSingleLine(true);
        if (label != null) {
            labelView.setText(label);
        }
        LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // A width of 0 with weight 1 lets the label fill all the space left, which pushes the
        // arrow to the right edge.
        labelParams.weight = 1;
        addView(labelView, labelParams);

        TextView arrowView = new TextView(context);
        arrowView.setText(">");
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        arrowView.setTextColor(Color.parseColor("#999999"));
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 20dp at density 1.33
        // is 26.6, plus 0.5 is 27.1, so 27px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

}
