/*
 * Lays out a RecyclerView as one full-width header row followed by goods cells that alternate
 * between a left and a right layout. Subclasses supply the context, the header layout, the data
 * count and the two bind steps. The adapter maps each adapter position to a view type, and it
 * shifts every position after the header down by one before bindItem sees it.
 */
package com.belvonor.app.shop.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvonor.app.viewholder.SparseViewHolder;
import com.belvonor.yitian.gogo.R;

public abstract class GoodsGridAdapter extends RecyclerView.Adapter {

    public static final int TYPE_HEADER = 1;
    public static final int TYPE_LEFT = 2;
    public static final int TYPE_RIGHT = 3;

    public abstract Context getContext();

    public abstract int getHeaderLayoutId();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SparseViewHolder) holder, position);
    }

    // Position 0 is the header; the goods alternate between left and right columns
    @Override
    public int getItemViewType(int position) {
        // Odd positions go left and even positions go right, so position 1 is data index 0 on the
        // left, position 2 is index 1 on the right and position 3 is index 2 on the left.
        if (position != 0) {
            if (position % 2 == 1) {
                return TYPE_LEFT;
            } else {
                return TYPE_RIGHT;
            }
        } else {
            return TYPE_HEADER;
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty data set still shows one row.
        return getDataCount() + 1;
    }

    public SparseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        SparseViewHolder viewHolder;
        switch (viewType) {
            case TYPE_HEADER:
                viewHolder = new SparseViewHolder(LayoutInflater.from(getContext()).inflate(getHeaderLayoutId(), null));
                break;
            case TYPE_LEFT:
                viewHolder = new SparseViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_goods_left, null));
                break;
            // Any type other than header or left falls here, not just TYPE_RIGHT, and gets the
            // right-hand layout.
            default:
                viewHolder = new SparseViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_goods_right, null));
                break;
        }
        return viewHolder;
    }

    // Item positions passed on are shifted by one to skip the header
    public void bindViewHolder(SparseViewHolder viewHolder, int position) {
        if (position == 0) {
            bindHeader(viewHolder);
        } else {
            bindItem(viewHolder, position - 1);
        }
    }

    public abstract int getDataCount();

    public abstract void bindHeader(SparseViewHolder viewHolder);

    public abstract void bindItem(SparseViewHolder viewHolder, int position);

}
