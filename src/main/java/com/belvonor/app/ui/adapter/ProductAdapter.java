/*
 * Binds a list of any model type into product cards. Even positions use ProductLeftViewHolder and
 * odd positions use ProductRightViewHolder, which differ only in mirrored side margins. A
 * ValueGetter pulls the image, name and price out of each model. Taps are reported by position to
 * an OnItemClickListener.
 */
package com.belvonor.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表适配器
 */
public class ProductAdapter<T> extends RecyclerView.Adapter<ProductViewHolder> {

    private OnItemClickListener onItemClickListener;
    private ValueGetter valueGetter;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private List<T> dataList = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public ProductAdapter(Context context, List<T> dataList) {
        // The list reference is kept as given, so later changes to it need the usual adapter
        // notify calls. A null list yields a count of 0.
        this.dataList = dataList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is position % 2 from getItemViewType. Inflating with a null parent drops the
        // layout root's own params, and each holder then sets its own.
        if (viewType == 0) {
            return new ProductLeftViewHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
        } else {
            return new ProductRightViewHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
        }
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        T model = dataList.get(position);
        // Without a ValueGetter the views are left as they are, so a recycled holder keeps
        // whatever it showed before. The price always gets two decimals, for example 12.5 becomes
        // "￥12.50".
        if (valueGetter != null) {
            ImageLoader.getInstance().displayImage(valueGetter.getImage(model), holder.imageView);
            holder.nameTextView.setText(valueGetter.getName(model));
            holder.priceTextView.setText("￥" + decimalFormat.format(valueGetter.getPrice(model)));
        }
        // The listener is read when the tap happens, not when the row is bound, so a listener set
        // after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 5 gives 1 and so a right-hand holder.
        return position % 2;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setValueGetter(ValueGetter<T> valueGetter) {
        this.valueGetter = valueGetter;
    }
}
