// Stand-in for Android-PullToRefresh (chrisbanes, 2.1.1) com.handmark.pulltorefresh.library.PullToRefreshGridView:
// a pull layout around a real GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // A plain GridView with no id, where the library builds its own GridView subclass and
        // gives it R.id.gridview.
        GridView gridView = new GridView(context, attrs);
        // the inner view must not carry the outer view's id
        gridView.setId(View.NO_ID);
        return gridView;
    }
}
