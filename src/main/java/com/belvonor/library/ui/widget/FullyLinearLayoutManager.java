/*
 * Configures a LinearLayoutManager so that its RecyclerView measures its whole content, vertical
 * by default.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 能完整显示所有条目的LinearLayoutManager
 * <p>
 * Keeps auto-measure on, so a RecyclerView with wrap_content height (for example inside a
 * ScrollView, where it gets an unspecified height) lays out and measures every item instead of a
 * screenful.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        this(context, VERTICAL);
    }

    public FullyLinearLayoutManager(Context context, int orientation) {
        // The false means items are never laid out in reverse. Auto-measure is turned on at once,
        // so the first measure uses it.
        super(context, orientation, false);
        setAutoMeasureEnabled(true);
    }

}
