// Stand-in for com.stx.xhb.mylibrary.widget.FullyLinearLayoutManager (xhb "mylibrary"): a linear
// layout manager for lists nested in a scrolling parent.
package com.stx.xhb.mylibrary.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays out every item so a wrap_content RecyclerView takes the height of all its rows inside a
 * scrolling parent, and leaves vertical scrolling to that parent.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    public FullyLinearLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
