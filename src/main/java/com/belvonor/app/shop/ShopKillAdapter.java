/*
 * Binds a list of ShopKillEntity items to RecyclerView rows that show a promotion image, the
 * original price and the promotional price, each prefixed with ￥ and formatted to two decimals.
 * Each row is inflated from a layout, and its holder resizes it to a height of 44% of the screen
 * width with 4dp side margins. Tapping a row reports the row's position to the listener set
 * through setOnItemSelectListener, if one has been set. The list is kept by reference, so
 * getItemCount always follows the list's current size.
 */
package com.belvonor.app.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.shop.model.ShopKillEntity;
import com.belvonor.library.ui.widget.LineTextView;
import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;
import java.util.List;

import obvara.consumer.tools.ScreenUtil;

public class ShopKillAdapter extends RecyclerView.Adapter<ShopKillAdapter.KillViewHolder> {

    private Context context;
    private List<ShopKillEntity> list;
    private OnItemSelectListener onItemSelectListener;
    /**
     * The "0.00" pattern prints at least one integer digit and exactly two fraction digits, so
     * "12.5" becomes "12.50" and "3" becomes "3.00". The decimal separator follows the default
     * locale.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public ShopKillAdapter(Context context, List<ShopKillEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public KillViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new KillViewHolder(LayoutInflater.from(context).inflate(R.layout.v227_item_home_kill, null));
    }

    @Override
    public void onBindViewHolder(KillViewHolder killViewHolder, final int position) {
        ImageLoader.getInstance().displayImage(list.get(position).getPromotionImg(), killViewHolder.imageView);
        // Price strings are parsed to double before formatting, so a non-numeric string throws
        // NumberFormatException and a null string throws NullPointerException.
        killViewHolder.priceTextView.setText("￥" + decimalFormat.format(Double.parseDouble(list.get(position).getProductPrice())));
        killViewHolder.salePriceTextView.setText("￥" + decimalFormat.format(Double.parseDouble(list.get(position).getPromotionalPrice())));
        // A fresh click listener is attached on every bind and captures the position the row had
        // at bind time.
        killViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check means taps before setOnItemSelectListener is called do nothing.
                if (onItemSelectListener != null) {
                    onItemSelectListener.onItemSelect(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class KillViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private LineTextView priceTextView;
        private TextView salePriceTextView;

        public KillViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_kill_image);
            priceTextView = (LineTextView) itemView.findViewById(R.id.item_kill_price);
            salePriceTextView = (TextView) itemView.findViewById(R.id.item_kill_sale_price);
            // The row height is 0.44 of the screen width and is truncated to int, so a 1080px-wide
            // screen gives 475px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenWidth() * 0.44f));
            layoutParams.setMargins(ScreenUtil.dip2px(4), 0, ScreenUtil.dip2px(4), 0);
            itemView.setLayoutParams(layoutParams);
        }

    }

    /**
     * Callback that receives the adapter position of a tapped row.
     */
    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

}
