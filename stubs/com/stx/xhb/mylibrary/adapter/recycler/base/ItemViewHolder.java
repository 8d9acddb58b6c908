// Stand-in for com.stx.xhb.mylibrary.adapter.recycler.base.ItemViewHolder (xhb "mylibrary" recycler
// helpers): a view holder that finds and caches the views of one inflated item.
package com.stx.xhb.mylibrary.adapter.recycler.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holder of one list item; views looked up by id are cached.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;

    public ItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    /**
     * Inflates layoutId under parent (not attached) and wraps it in a holder.
     */
    public static ItemViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ItemViewHolder(context, itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public Context getContext() {
        return context;
    }

    public ItemViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
