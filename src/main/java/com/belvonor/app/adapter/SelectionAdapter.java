/*
 * Selection list adapter. Items are bound through an ItemInfoProvider into SelectionViewHolder
 * rows that show a name, plus a check mark when the provider reports the item as selected. The
 * last row gets its own layout. Clicks report only the position, and the adapter keeps no
 * selection state, so callers update their items and notify the adapter to move the mark;
 * isItemSelected asks the provider.
 */
package com.belvonor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

public class SelectionAdapter<T> extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private OnItemClickListener clickListener;
    private List<T> items = new ArrayList<>();
    private ItemInfoProvider<T> infoProvider;

    public SelectionAdapter(Context context, List<T> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SelectionViewHolder) holder, position);
    }

    public SelectionViewHolder createHolder(ViewGroup parent, int viewType) {
        // Type 2 is the last-row type from getItemViewType. Every other position returns 1 and
        // gets the normal layout.
        return viewType == 2 ? new SelectionViewHolder(inflater.inflate(R.layout.v301_item_selection_last, null))
                : new SelectionViewHolder(inflater.inflate(R.layout.v301_item_selection_normal, null));
    }

    public void bindHolder(SelectionViewHolder holder, final int position) {
        T item = items.get(position);
        if (infoProvider != null) {
            holder.nameView.setText(infoProvider.getName(item));
            // GONE is used rather than INVISIBLE, so unselected rows take no space for the mark.
            holder.selectedView.setVisibility(infoProvider.isSelected(item) ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // the last item uses its own layout
        return position == items.size() - 1 ? 2 : 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setInfoProvider(ItemInfoProvider<T> provider) {
        this.infoProvider = provider;
    }

    public boolean isItemSelected(int position) {
        // Reports false when no provider is set.
        return infoProvider != null ? infoProvider.isSelected(items.get(position)) : false;
    }
}
