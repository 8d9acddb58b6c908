/*
 * Two-column product list adapter. Each item is bound through an ItemInfoProvider into a
 * ProductViewHolder, and the left and right holder types alternate so each column gets its own
 * margins. Row clicks are reported to an OnItemClickListener by position. The items list is the
 * caller's own list and is read on every bind, so callers change it and notify the adapter
 * themselves.
 */
package com.belvonor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import obvara.consumer.util.ImageLoader;

public class ProductAdapter<T> extends RecyclerView.Adapter {

    /**
     * Always shows two decimals, for example 12.5 is shown as 12.50.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    private Context context;
    private OnItemClickListener clickListener;
    private List<T> items = new ArrayList<>();
    private ItemInfoProvider<T> infoProvider;

    public ProductAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ProductViewHolder) holder, position);
    }

    public ProductViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so 0 means an even position and the left holder.
        // Both types share one layout and differ only in margins.
        return viewType == 0 ? new LeftProductHolder(LayoutInflater.from(context).inflate(R.layout.v227_item_home_product, null))
                : new RightProductHolder(LayoutInflater.from(context).inflate(R.layout.v227_item_home_product, null));
    }

    public void bindHolder(ProductViewHolder holder, final int position) {
        T item = items.get(position);
        // Without a provider, a recycled holder keeps whatever image and text it last showed.
        if (infoProvider != null) {
            ImageLoader.loadImage(this.context, infoProvider.getImageUrl(item), holder.image);
            holder.nameView.setText(infoProvider.getName(item));
            // The price is prefixed with the currency sign, for example 8 becomes ￥8.00.
            holder.priceView.setText("￥" + priceFormat.format(infoProvider.getPrice(item)));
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
        // even positions use the left column holder, odd ones the right column holder
        return position % 2;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setInfoProvider(ItemInfoProvider<T> provider) {
        this.infoProvider = provider;
    }
}
