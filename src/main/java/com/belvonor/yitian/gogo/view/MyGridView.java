/*
 * Passes the XML constructor straight to InnerGridView, so layouts can keep using this class name.
 */
package com.belvonor.yitian.gogo.view;

import android.content.Context;
import android.util.AttributeSet;

import obvara.consumer.view.InnerGridView;

/**
 * The older screens' name for InnerGridView: a grid that takes the full height of its rows.
 */
public class MyGridView extends InnerGridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
