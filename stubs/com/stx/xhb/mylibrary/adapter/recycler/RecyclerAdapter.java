// Stand-in for com.stx.xhb.mylibrary.adapter.recycler.RecyclerAdapter (xhb "mylibrary" recycler
// helpers): a single-layout MultiTypeAdapter.
package com.stx.xhb.mylibrary.adapter.recycler;

import android.content.Context;

import com.stx.xhb.mylibrary.adapter.recycler.base.ItemDelegate;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemViewHolder;

import java.util.List;

/**
 * Adapter whose items all use one layout. Subclasses bind an item by overriding either
 * {@link #convert} or {@link #bindItem}; convert hands over to bindItem unless overridden.
 */
public class RecyclerAdapter<T> extends MultiTypeAdapter<T> {

    public RecyclerAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addDelegate(new ItemDelegate<T>() {
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ItemViewHolder holder, T item, int position) {
                RecyclerAdapter.this.convert(holder, item, position);
            }
        });
    }

    protected void convert(ItemViewHolder holder, T item, int position) {
        bindItem(holder, item, position);
    }

    /**
     * Binds one item; the hook for subclasses that do not override convert. The base binds nothing.
     */
    protected void bindItem(ItemViewHolder holder, T item, int position) {
    }
}
