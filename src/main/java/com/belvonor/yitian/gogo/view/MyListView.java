/*
 * Passes the XML constructor straight to InnerListView, so layouts can keep using this class name.
 */
package com.belvonor.yitian.gogo.view;

import android.content.Context;
import android.util.AttributeSet;

import obvara.consumer.view.InnerListView;

/**
 * The older screens' name for InnerListView: a list that takes the full height of its rows.
 */
public class MyListView extends InnerListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
