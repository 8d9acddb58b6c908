/*
 * Abstract RecyclerView adapter base that wraps each row in a SparseViewHolder. Creation runs
 * onCreateViewHolder, then createHolder, createItemView and getItemLayoutId, so subclasses can
 * override any single step and supply binding and count themselves.
 */
package com.belvonor.app.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvonor.app.viewholder.SparseViewHolder;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {

    private Context context;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SparseViewHolder createHolder(ViewGroup parent, int viewType) {
        return new SparseViewHolder(createItemView(parent, viewType));
    }

    public View createItemView(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view; RecyclerView attaches it.
        return LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false);
    }

    @LayoutRes
    public int getItemLayoutId(int viewType) {
        // This is a fallback layout used until a subclass overrides the method.
        return android.R.layout.activity_list_item;
    }

    public Context getContext() {
        return context;
    }
}
