/*
 * Binds flash-sale entries into fixed-size horizontal cards showing image, original price, sale
 * price and a countdown. The list is held by reference, so the caller mutates it and then calls
 * notifyDataSetChanged. Taps are reported by position to the OnItemSelectListener set through
 * setOnItemSelectListener.
 */
package com.belvonor.app.localbusiness;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.library.ui.widget.LineTextView;
import com.belvonor.library.ui.widget.TimerTextView;
import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;
import java.util.List;

import obvara.consumer.tools.ScreenUtil;

public class LocalShopKillAdapter extends
        RecyclerView.Adapter<LocalShopKillAdapter.KillViewHolder> {
    /**
     * Prices always show two decimals, so "12.5" becomes "￥12.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private Context context;
    private List<LocalShopKillEntity> list;
    private OnItemSelectListener onItemSelectListener;

    public LocalShopKillAdapter(Context context,
                                List<LocalShopKillEntity> list) {
        super();
        this.context = context;
        this.list = list;
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    @Override
    public KillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's own params are not applied;
        // KillViewHolder sets the card size itself.
        return new KillViewHolder(LayoutInflater.from(context).inflate(
                R.layout.v227_item_home_kill, null));
    }

    @Override
    public void onBindViewHolder(KillViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage(
                list.get(position).getCommodityImg(), holder.imageView);
        // A price that Double.parseDouble cannot read is not caught here and propagates out of the
        // bind.
        holder.priceTextView.setText("￥"
                + decimalFormat.format(Double.parseDouble(list.get(position)
                .getPrice())));
        // A bad sale price is only logged, and a recycled card keeps the sale text from its
        // previous item.
        try {
            holder.salePriceTextView.setText("￥"
                    + decimalFormat.format(Double.parseDouble(list.get(position)
                    .getKillPrice()))
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener captures the position at bind time and does nothing when no listener is
        // set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemSelectListener) {
                    onItemSelectListener.onItemSelect(position);
                }
            }
        });
        // Start and end times are divided by 1000 and narrowed to int, e.g. 90000 becomes 90. The
        // sale count is parsed from its string form.
        holder.item_kill_time.setData((int) (Long.valueOf(list.get(position).getStartTime()) / 1000),
                (int) (Long.valueOf(list.get(position).getEndTime()) / 1000),
                Integer.valueOf(list.get(position).getSaleCount())
        );
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    class KillViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private LineTextView priceTextView;
        private TextView salePriceTextView;
        private TimerTextView item_kill_time;

        public KillViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.item_kill_image);
            priceTextView = (LineTextView) view.findViewById(R.id.item_kill_price);
            salePriceTextView = (TextView) view.findViewById(R.id.item_kill_sale_price);
            item_kill_time = (TimerTextView) view.findViewById(R.id.item_kill_time);
            // Each card is 30% of screen width wide and 38% tall, matching the strip height set by
            // the home page; on a 1080 px screen that is 324 by 410 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) (ScreenUtil.getScreenWidth() * 0.3f),
                    (int) (ScreenUtil.getScreenWidth() * 0.38f));
            view.setLayoutParams(layoutParams);
        }
    }
}
