/*
 * Base RecyclerView adapter for installation orders, where subclasses supply the orders by
 * position, the count, the row click handler and what happens when an installation is confirmed.
 * Each row shows the store name, the install state text and the paid amount. Below that it shows
 * either one product's image, name and attributes or a strip of thumbnails for every product, as
 * chosen by getItemViewType. The action area is rebuilt on every bind, and only state 3 gets a
 * confirm button, which hands the order number to onConfirmInstall. The row position is stored as
 * the item view's tag for the subclass's onClick.
 */
package com.belvonor.app.order.install;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.order.model.ModelInstallOrder;
import com.belvonor.app.order.model.ModelOrder;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

public abstract class InstallOrderAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;

    public InstallOrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrder((OrderViewHolder) holder, position);
    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        // Type 1 uses the single-product layout and every other type uses the multi-product one.
        // Both are inflated with a null parent, so the item roots' XML layout attributes are
        // dropped.
        return viewType == 1 ? new SingleItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order_single, null)) : new MultiItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order, null));
    }

    public abstract ModelInstallOrder getOrderItem(int position);

    public abstract void onOrderClick(String orderNumber);

    public abstract void onConfirmInstall(String orderNumber);

    /**
     * Expects getOrderItem to return an order whose getOrder is non-null, since its values are
     * read without checks.
     */
    public void bindOrder(OrderViewHolder holder, int position) {
        final ModelInstallOrder order = getOrderItem(position);
        ModelOrder modelOrder = order.getOrder();
        holder.storeText.setText(modelOrder.getServiceName());
        holder.stateText.setText(getStateText(order.getInstallState()));
        holder.moneyText.setText("实付款:" + AppUtils.formatMoney(modelOrder.getPayAmount()));

        bindActions(holder.manageLayout, order);

        // The tag holds the adapter position as an Integer, which the subclass's onClick reads
        // back. Rebinding refreshes it for recycled rows.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        switch (getItemViewType(position)) {
            case 1: {
                SingleItemViewHolder singleItemViewHolder = (SingleItemViewHolder) holder;
                // This branch is reached only when the order has exactly one item, so index 0
                // always exists.
                ModelOrder.ModelOrderItem orderItem = modelOrder.getOrderItems().get(0);
                ImageLoader.loadImage(context, AppUtils.fixImageUrl(orderItem.getImg()), singleItemViewHolder.productImage);
                singleItemViewHolder.productName.setText(orderItem.getName());
                singleItemViewHolder.productAttr.setText(orderItem.getAttr());
            }
            break;
            case 2: {
                MultiItemViewHolder multiItemViewHolder = (MultiItemViewHolder) holder;
                // A recycled holder still carries the previous order's thumbnails, so they are
                // cleared before one 72 dp square image is added per item. An order with no items
                // also lands here and shows an empty strip.
                multiItemViewHolder.imageLayout.removeAllViews();
                int count = modelOrder.getOrderItems().size();
                for (int i = 0; i < count; i++) {
                    ModelOrder.ModelOrderItem orderItem = modelOrder.getOrderItems().get(i);
                    ImageView imageView = new ImageView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(72), DensityUtils.dpToPx(72));
                    layoutParams.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4));
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setBackgroundResource(R.drawable.back_trans_rec_border);
                    ImageLoader.loadImage(context, AppUtils.fixImageUrl(orderItem.getImg()), imageView);
                    multiItemViewHolder.imageLayout.addView(imageView);
                }
            }
            break;
        }
    }

    private void bindActions(LinearLayout actionLayout, final ModelInstallOrder order) {
        // Cleared first because a recycled row may still hold a button from another order.
        actionLayout.removeAllViews();
        switch (order.getInstallState()) {
            case 3:
                // The button label means confirm installation. The order is captured as final, so
                // the listener confirms the order bound at this moment.
                actionLayout.addView(createActionButton("确认安装", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onConfirmInstall(order.getOrder().getOrderNumber());
                    }
                }));
                break;
            default:
                break;
        }
    }

    private TextView createActionButton(String text, View.OnClickListener onClickListener) {
        return createActionButton(text, R.layout.action_buton_1, onClickListener);
    }

    /**
     * The layout must have a TextView as its root, because the inflated view is cast to one. The
     * button fills the height of the action row and has 4 dp margins.
     */
    private TextView createActionButton(String text, @LayoutRes int layoutRes, View.OnClickListener onClickListener) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4));
        TextView actionButton = (TextView) LayoutInflater.from(context).inflate(layoutRes, null);
        actionButton.setLayoutParams(params);
        actionButton.setOnClickListener(onClickListener);
        actionButton.setText(text);
        return actionButton;
    }

    @Override
    public int getItemViewType(int position) {
        // Exactly one product gives type 1; zero or several products give type 2.
        return getOrderItem(position).getOrder().getOrderItems().size() == 1 ? 1 : 2;
    }

    /**
     * Maps install states 1 to 4 to awaiting assignment, awaiting installation, awaiting
     * confirmation and confirmed. Any other value yields an empty string, so a state of 0 shows
     * blank.
     */
    public String getStateText(int state) {
        String string = "";
        switch (state) {
            case 1:
                string = "待指派";
                break;
            case 2:
                string = "待安装";
                break;
            case 3:
                string = "待确认";
                break;
            case 4:
                string = "已确认";
                break;
        }
        return string;
    }

    /**
     * Holds the views that every row layout shares; both subclasses look up their extra views from
     * the same inflated item.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView storeText, stateText, moneyText;
        public LinearLayout manageLayout;

        public OrderViewHolder(View itemView) {
            super(itemView);
            storeText = (TextView) itemView.findViewById(R.id.item_order_store);
            stateText = (TextView) itemView.findViewById(R.id.item_order_state);
            moneyText = (TextView) itemView.findViewById(R.id.item_order_money);
            manageLayout = (LinearLayout) itemView.findViewById(R.id.item_order_manage);
        }
    }

    private static class SingleItemViewHolder extends OrderViewHolder {

        private ImageView productImage;
        private TextView productName, productAttr;

        public SingleItemViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.item_order_product_image);
            productName = (TextView) itemView.findViewById(R.id.item_order_product_name);
            productAttr = (TextView) itemView.findViewById(R.id.item_order_product_attr);
        }
    }

    private static class MultiItemViewHolder extends OrderViewHolder {

        private LinearLayout imageLayout;

        public MultiItemViewHolder(View itemView) {
            super(itemView);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.item_order_product_layout);
        }
    }
}
