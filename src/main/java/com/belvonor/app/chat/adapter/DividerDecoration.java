/*
 * Reserves the divider's space in getItemOffsets and paints into it in onDraw. Both ask hasDivider
 * and thickness, so the painted line always fills exactly the gap that was reserved.
 */
package com.belvonor.app.chat.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider drawable between the rows of a list: under each row for a vertical list
 * (orientation 1, LinearLayoutManager.VERTICAL), right of each column for a horizontal one (0).
 * The inset keeps the line off the start edge; drawLast also puts one after the last row.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Any orientation other than 1 is treated as horizontal.
     */
    private static final int VERTICAL = 1;

    private final int orientation;
    private final Drawable divider;
    private final int inset;
    private final boolean drawLast;

    public DividerDecoration(Context context, int orientation, int drawableId, int inset, boolean drawLast) {
        this.orientation = orientation;
        // A null drawable turns both callbacks into no-ops.
        this.divider = ContextCompat.getDrawable(context, drawableId);
        this.inset = inset;
        this.drawLast = drawLast;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        // Views being removed have NO_POSITION and get no divider. Without drawLast the last item
        // is skipped: with 5 items, positions 0 to 3 get one.
        return position != RecyclerView.NO_POSITION && (drawLast || position < count - 1);
    }

    private int thickness() {
        int size = orientation == VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return Math.max(size, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || !hasDivider(view, parent)) {
            // Rows without a divider, including views being removed, get no extra space.
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, thickness());
        } else {
            outRect.set(0, 0, thickness(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                // The line starts below the child's bottom margin, where getItemOffsets added its
                // space.
                int top = child.getBottom() + params.bottomMargin;
                // The inset shifts only the left end; the right end stops at the parent's padding.
                divider.setBounds(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight(), top + thickness());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop() + inset, left + thickness(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
