// Stand-in for Android-PullToRefresh (chrisbanes, 2.1.1) com.handmark.pulltorefresh.library.PullToRefreshListView:
// a pull layout around a real ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // A plain ListView, where the library builds its own ListView subclass that adds loading
        // header and footer layouts.
        ListView listView = new ListView(context, attrs);
        // as in the library: the inner view must not carry the outer view's id
        listView.setId(android.R.id.list);
        return listView;
    }
}
