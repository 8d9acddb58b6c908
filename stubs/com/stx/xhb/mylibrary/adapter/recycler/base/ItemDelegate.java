// Stand-in for com.stx.xhb.mylibrary.adapter.recycler.base.ItemDelegate (xhb "mylibrary" recycler
// helpers): one item type of a MultiTypeAdapter.
package com.stx.xhb.mylibrary.adapter.recycler.base;

/**
 * One view type of a {@link com.stx.xhb.mylibrary.adapter.recycler.MultiTypeAdapter}: its layout,
 * which items it takes, and how it binds them.
 */
public interface ItemDelegate<T> {

    int getLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ItemViewHolder holder, T item, int position);
}
