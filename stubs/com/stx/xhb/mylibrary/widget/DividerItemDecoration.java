// Stand-in for com.stx.xhb.mylibrary.widget.DividerItemDecoration (xhb "mylibrary"): the list
// divider, drawn by the support library's DividerItemDecoration (theme's android:listDivider).
package com.stx.xhb.mylibrary.widget;

import android.content.Context;

/**
 * Divider between RecyclerView items; orientation is LinearLayoutManager.VERTICAL or HORIZONTAL.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
