/*
 * Restyles TabView's tabs as a row of rounded, outlined buttons. Each styleTab call builds a fresh
 * rounded drawable, and the fill and text colours swap between the theme colour and white.
 * drawsIndicator turns off the base class's divider and underline, so the selected fill is the
 * only mark of selection.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * 圆角选项卡：与TabView相同，外观为一组圆角按钮，选中的按钮填充颜色
 */
public class RoundTabView extends TabView {

    private static final int COLOR_THEME = Color.parseColor("#E4393C");

    public RoundTabView(Context context) {
        this(context, null);
    }

    public RoundTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dpToPx(6);
        // Horizontal padding is twice the vertical. 6dp is 12px at density 2.0, so the view gets
        // 24px left and right and 12px top and bottom.
        setPadding(padding * 2, padding, padding * 2, padding);
        setBackgroundColor(Color.WHITE);
    }

    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void styleTab(Tab tab, boolean selected) {
        // A new drawable is built on every call, so each tab owns its background and restyling one
        // tab never changes another.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(16));
        background.setStroke(dpToPx(1), COLOR_THEME);
        background.setColor(selected ? COLOR_THEME : Color.WHITE);
        tab.setBackgroundDrawable(background);
        tab.setTextColor(selected ? Color.WHITE : COLOR_THEME);
    }

    @Override
    protected boolean drawsIndicator() {
        // Returning false makes TabView.dispatchDraw return right after drawing the tabs.
        return false;
    }

    public interface OnTabChangedListener extends TabView.OnTabChangedListener {
    }

}
