/*
 * Configures a GridLayoutManager so that its RecyclerView measures its whole content.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 能完整显示所有条目的GridLayoutManager
 * <p>
 * Keeps auto-measure on, so a RecyclerView with wrap_content height (for example inside a
 * ScrollView, where it gets an unspecified height) lays out and measures every row instead of a
 * screenful.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // Set in the constructor, before the manager is attached, so the first measure already
        // uses it.
        setAutoMeasureEnabled(true);
    }

}
