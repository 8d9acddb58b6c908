/*
 * Supplies a fixed row of four plan cells, each with a number image and a per-period amount, each
 * sized to a quarter of the screen width. getItemCount returns 4 whatever the list size. The image
 * is picked from imageResIds by position, while the text is set only when the list has an entry at
 * that position.
 */
package com.belvonor.app.product.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.product.model.ModelInstallment;
import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;
import java.util.List;

import obvara.consumer.tools.ScreenUtils;

public class InstallmentAdapter extends RecyclerView.Adapter<InstallmentAdapter.InstallmentViewHolder> {

    private List<ModelInstallment> installments;
    private Context context;
    /**
     * Two decimals, e.g. 12.5 becomes "12.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    /**
     * Indexed by adapter position 0..3, so it needs at least getItemCount entries.
     */
    private int[] imageResIds = new int[]{
            R.mipmap.img_fenqi_1,
            R.mipmap.img_fenqi_3,
            R.mipmap.img_fenqi_6,
            R.mipmap.img_fenqi_12
    };

    public InstallmentAdapter(List<ModelInstallment> installments, Context context) {
        this.installments = installments;
        this.context = context;
    }

    @Override
    public InstallmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InstallmentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fenqi, null));
    }

    @Override
    public void onBindViewHolder(InstallmentViewHolder holder, int position) {
        holder.numberImage.setImageResource(imageResIds[position]);
        // When the list has fewer than four plans, the extra cells get their image but their text
        // is left as it was.
        if (installments.size() > position) {
            ModelInstallment installment = installments.get(position);
            // A single-stage plan shows a fixed label instead of an amount.
            if (installment.getStagesCount() == 1) {
                holder.valueText.setText("30天免息");
            } else {
                holder.valueText.setText(priceFormat.format(installment.getEachPayAmount()) + "元/期");
            }
        }
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    public static class InstallmentViewHolder extends RecyclerView.ViewHolder {

        public ImageView numberImage;
        public TextView valueText;

        public InstallmentViewHolder(View itemView) {
            super(itemView);
            numberImage = (ImageView) itemView.findViewById(R.id.item_fenqi_number);
            valueText = (TextView) itemView.findViewById(R.id.item_fenqi_value);
            // A quarter of the screen width lets the four cells fill one row; the height is 48dp
            // converted to pixels.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth() / 4, ScreenUtils.dpToPx(48.0F)));
        }
    }
}
