/*
 * Decorates a RecyclerView: getItemOffsets reserves dividerHeight pixels under each item, and
 * onDraw paints beneath the items for every child currently attached. The constructor rejects any
 * orientation other than the two LinearLayoutManager constants. The shorter constructor gives a 1
 * px light grey line.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线
 * <p>
 * Leaves a gap of the given height below every item and paints it: with HORIZONTAL the gap is
 * filled as a horizontal line across the item (the usual divider between rows), with VERTICAL a
 * line of that width is drawn down the right edge of each item.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int dividerHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A 1 px light gray line.
     */
    public RecycleViewDivider(Context context, int orientation) {
        this(context, orientation, 1, Color.parseColor("#E5E5E5"));
    }

    /**
     * @param orientation   direction of the drawn line: LinearLayoutManager.HORIZONTAL or VERTICAL
     * @param dividerHeight thickness in pixels
     * @param dividerColor  colour of the line
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("orientation must be VERTICAL or HORIZONTAL");
        }
        this.orientation = orientation;
        this.dividerHeight = dividerHeight;
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The gap is below the item in both orientations; only the HORIZONTAL line is painted
        // inside it.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Starts just below the item's bottom margin and spans the list's width inside its
                // padding, e.g. child bottom 200, margin 0 and height 1 fill from 200 to 201.
                int top = child.getBottom() + params.bottomMargin;
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + dividerHeight, paint);
            } else {
                // A strip dividerHeight wide just right of the item and its right margin, running
                // the item's full height including its top and bottom margins.
                int left = child.getRight() + params.rightMargin;
                canvas.drawRect(left, child.getTop() - params.topMargin, left + dividerHeight,
                        child.getBottom() + params.bottomMargin, paint);
            }
        }
    }

}
