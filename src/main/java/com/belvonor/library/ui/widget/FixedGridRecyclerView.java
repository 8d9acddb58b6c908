/*
 * Grid list with a fixed column count that sizes its own height to fit every row, so all items are
 * laid out at once. The column count, item margin and item height come from the
 * FixedGridRecyclerView attributes, and onMeasure derives the height from the adapter's item
 * count.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belvonor.yitian.gogo.R;

public class FixedGridRecyclerView extends RecyclerView {

    private int columnCount;
    private float itemMargin;
    private float itemHeight;

    public FixedGridRecyclerView(Context context) {
        super(context);
        init(null);
    }

    public FixedGridRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FixedGridRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null) {
            columnCount = 1;
            itemMargin = 0;
            itemHeight = 0;
        } else {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FixedGridRecyclerView);
            // Attributes are read by position in the styleable: column count, then margin, then
            // item height, defaulting to 1, 0 and 0.
            columnCount = typedArray.getInteger(0, 1);
            itemMargin = typedArray.getDimensionPixelSize(1, 0);
            itemHeight = typedArray.getDimensionPixelSize(2, 0);
            typedArray.recycle();
        }
        setLayoutManager(new GridLayoutManager(getContext(), columnCount));
    }

    /**
     * Takes effect on the next measure; 0 restores square items.
     */
    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float width = getMeasuredWidth();
        // Each item gets a margin on both sides. Width 1080, margin 10 and 3 columns give (1080 -
        // 60) / 3 = 340.
        float itemWidth = (width - (2 * itemMargin) * columnCount) / (float) columnCount;
        // A zero height means square items. The width-derived value is stored, so later passes
        // keep it until setItemHeight changes it.
        if (itemHeight == 0) {
            itemHeight = itemWidth;
        }
        int count = 0;
        if (getAdapter() != null) {
            int itemCount = getAdapter().getItemCount();
            if (itemCount > 0) {
                // Rows round up: 7 items in 3 columns need 3 rows, so with the numbers above the
                // height is 3 * (340 + 20) = 1080.
                count = itemCount % columnCount == 0 ? itemCount / columnCount : itemCount / columnCount + 1;
            }
        }
        setMeasuredDimension((int) width, (int) (count * (itemHeight + 2 * itemMargin)));
    }
}
