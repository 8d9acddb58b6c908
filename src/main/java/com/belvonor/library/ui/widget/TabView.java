/*
 * Builds a horizontal bar of equal-width tabs, each a Tab that carries an int state and an
 * optional fragment class name. addTab styles each new tab as unselected and wires its click into
 * select. select is the single path that restyles the old and new tab, records selectedTab,
 * redraws and notifies the listener. Subclasses change the look through styleTab and
 * drawsIndicator. dispatchDraw paints the bottom divider and the selected tab's underline over the
 * children.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项卡
 * <p>
 * A row of equal-width tabs. Each tab carries a state (for example an order state), which is
 * also the key used by {@link #selectTab(int)} and {@link #getTab(int)}; a tab may also carry the
 * class name of the fragment it shows.
 */
public class TabView extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_SELECTED = Color.parseColor("#E4393C");

    /**
     * Kept in the order added, which matches the child order. Lookups scan this list, not the
     * child views.
     */
    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Null until the first select. Afterwards it always refers to one of the tabs.
     */
    private Tab selectedTab;
    private OnTabChangedListener onTabChangedListener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Clears the layout's no-draw flag so the view gets drawing passes of its own.
        setWillNotDraw(false);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // Only fills in a height when the layout gave no minimum. 44dp is 88px at density 2.
        if (getMinimumHeight() == 0) {
            setMinimumHeight(dpToPx(44));
        }
    }

    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addTab(String title, int orderState) {
        addTab(title, null, orderState);
    }

    public void addTab(String title, String fragmentName, int orderState) {
        // The tab is final so the click listener below can compare it with selectedTab.
        final Tab tab = new Tab(getContext(), orderState, fragmentName);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Every tab starts unselected. Nothing is selected until a click or selectTab.
        styleTab(tab, false);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab already shown changes nothing
                if (selectedTab != tab) {
                    select(tab);
                }
            }
        });
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        // Weight 1 on zero width gives all tabs the same width. With four tabs each takes a
        // quarter of the bar.
        addView(tab, params);
        tabs.add(tab);
    }

    /**
     * Selects the tab added with this state and reports the change, also when it is already
     * selected, so a caller can use it to load the first page.
     */
    public void selectTab(int orderState) {
        Tab tab = getTab(orderState);
        if (tab != null) {
            select(tab);
        }
    }

    private void select(Tab tab) {
        // The old tab is restyled before the field changes, so exactly one tab carries the
        // selected style afterwards.
        if (selectedTab != null) {
            styleTab(selectedTab, false);
        }
        selectedTab = tab;
        styleTab(tab, true);
        // The underline is drawn by this layout, not by the tab, so the layout itself must redraw.
        invalidate();
        // This is called after selectedTab is set, so the listener can read getSelectedTab or
        // getSelectedOrderState to learn the new tab.
        if (onTabChangedListener != null) {
            onTabChangedListener.onTabChanged();
        }
    }

    /**
     * Look of a tab: red text when selected; the underline is drawn in dispatchDraw.
     */
    protected void styleTab(Tab tab, boolean selected) {
        tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
    }

    /**
     * Whether the bottom divider and the underline of the selected tab are drawn.
     */
    protected boolean drawsIndicator() {
        return true;
    }

    /**
     * The tab added with this state, or null.
     */
    public Tab getTab(int orderState) {
        // This is a linear scan in insertion order. With two tabs that share a state, the first
        // one added wins.
        for (Tab tab : tabs) {
            if (tab.getOrderState() == orderState) {
                return tab;
            }
        }
        return null;
    }

    public Tab getSelectedTab() {
        return selectedTab;
    }

    /**
     * State of the selected tab; 0 before any tab is selected.
     */
    public int getSelectedOrderState() {
        // Both this and getSelectedTab read the same field, so they stay consistent.
        return selectedTab == null ? 0 : selectedTab.getOrderState();
    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
        this.onTabChangedListener = onTabChangedListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after super.dispatchDraw puts the lines on top of the tab children.
        if (!drawsIndicator()) {
            return;
        }
        // Divider along the bottom and an indicator under the selected tab
        linePaint.setColor(Color.parseColor("#E5E5E5"));
        // The divider is 0.5dp high, rounded to whole pixels. At density 3 that is 1.5 + 0.5 =
        // 2px.
        canvas.drawRect(0, getHeight() - dpToPx(0.5f), getWidth(), getHeight(), linePaint);
        // A width of 0 means the tab has not been laid out yet, so no underline is drawn until
        // layout has run.
        if (selectedTab != null && selectedTab.getWidth() > 0) {
            // The underline is half the tab's width, centred under it. A 200px tab at left 400
            // gets a 100px line from 450 to 550.
            int indicatorWidth = selectedTab.getWidth() / 2;
            int left = selectedTab.getLeft() + (selectedTab.getWidth() - indicatorWidth) / 2;
            linePaint.setColor(COLOR_SELECTED);
            canvas.drawRect(left, getHeight() - dpToPx(2), left + indicatorWidth, getHeight(), linePaint);
        }
    }

    /**
     * One tab: its title, its state and the optional fragment class name.
     */
    public static class Tab extends TextView {

        /**
         * This is fixed at construction and is the key matched by getTab and selectTab.
         */
        private final int orderState;
        private final String fragmentName;

        public Tab(Context context, int orderState, String fragmentName) {
            super(context);
            this.orderState = orderState;
            this.fragmentName = fragmentName;
        }

        public int getOrderState() {
            return orderState;
        }

        public String getFragmentName() {
            return fragmentName;
        }
    }

    public interface OnTabChangedListener {
        void onTabChanged();
    }

}
