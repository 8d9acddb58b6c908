/*
 * Renders a list of service orders in a RecyclerView. It picks one of two row layouts from each
 * order's type and wires the row's action text to payment, coupon, review or refund screens. The
 * owner fills the list returned by getOrders and calls notifyDataSetChanged itself. The
 * RecyclerView overrides only delegate to createOrderViewHolder and bindOrderViewHolder. Row
 * clicks reach the single OnItemClickListener as an adapter position, while action clicks go
 * straight to OrderNavigator with the hosting fragment.
 */
package com.belvonor.app.order.service2;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.order.helper.OrderNavigator;
import com.belvonor.app.order.model2.OrderListItem;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import obvara.consumer.util.DateUtils;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

public class ServiceOrderAdapter extends RecyclerView.Adapter {

    /**
     * Used both to inflate rows through its activity and as the origin for every navigation call,
     * so it must be attached to an activity whenever rows are created, bound or clicked.
     */
    private Fragment fragment;
    /**
     * Created once and handed out by reference through getOrders; the presenter adds and clears
     * items directly, so this class never notifies about those changes itself.
     */
    private List<OrderListItem> orders;

    private OnItemClickListener clickListener;

    public ServiceOrderAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.orders = new ArrayList<>();
    }

    public List<OrderListItem> getOrders() {
        return orders;
    }

    /**
     * viewType is the order type returned by getItemViewType: 2 gets the discount layout and any
     * other value gets the service layout. Rows are inflated with a null parent, so the XML root's
     * layout params are dropped and BaseViewHolder sets its own.
     */
    public BaseViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        // 类型 2：优惠订单，其余为服务订单
        if (viewType == 2) {
            return new DiscountViewHolder(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_service_order_discount, null));
        } else {
            return new ServiceViewHolder(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_service_order, null));
        }
    }

    /**
     * Fills the common header first, then the state label and action, then the fields that belong
     * to the holder's layout type.
     */
    public void bindOrderViewHolder(final BaseViewHolder holder, final int position) {
        final OrderListItem item = orders.get(position);
        holder.providerText.setText(item.getSupplierName());
        // The listener captures the position given at bind time and reports that index to
        // clickListener; nothing happens when no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
        // Holders are recycled, so a previous bind may have hidden the action; every branch below
        // either sets its text and click handler or hides it again.
        holder.actionText.setVisibility(View.VISIBLE);
        final int status = item.getOrderState();
        // Example: state 3 with isEvaluated true shows the evaluated label and no action; state 1
        // shows the statusText label with a pay action; any state other than 1, 2 and 3 shows the
        // statusText label with the action hidden.
        switch (status) {
            // 待评价
            case 3:
                if (item.isEvaluated()) {
                    holder.stateText.setText("已评价");
                    holder.actionText.setVisibility(View.GONE);
                } else {
                    holder.stateText.setText("待评价");
                    holder.actionText.setText("评价");
                    holder.actionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderNavigator.openReview(fragment, item.getId());
                        }
                    });
                }
                break;
            default:
                // Every state except 3 takes its label from OrderNavigator.statusText; the inner
                // switch only decides the action.
                holder.stateText.setText(OrderNavigator.statusText(status));
                switch (status) {
                    // 待付款
                    case 1:
                        holder.actionText.setText("去付款");
                        holder.actionText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Payment is opened with the order number and the amount actually
                                // payable; the empty string and false are passed unchanged.
                                OrderNavigator.openPayment(fragment, item.getOrderNumber(), item.getPayMoney(), "", false);
                            }
                        });
                        break;
                    // 待使用
                    case 2:
                        holder.actionText.setText("查看券码");
                        holder.actionText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                OrderNavigator.openCoupon(fragment.getActivity(), item.getId(), false);
                            }
                        });
                        break;
                    default:
                        holder.actionText.setVisibility(View.GONE);
                        break;
                }
                break;
        }
        // The view type is read again from the order type, so the casts below match the holder
        // built in createOrderViewHolder. Types other than 1 and 2 get only the common header
        // filled.
        switch (getItemViewType(position)) {
            case 1:
                ServiceViewHolder serviceViewHolder = (ServiceViewHolder) holder;
                ImageLoader.loadImage(fragment.getActivity(), AppUtils.formatImageUrl(item.getFirstImage()), serviceViewHolder.imageView);
                serviceViewHolder.nameText.setText(item.getServiceName());
                serviceViewHolder.quantityText.setText("数量：" + item.getServiceNum() + "个");
                serviceViewHolder.totalText.setText("总价：" + AppUtils.formatPrice(item.getTotalMoney()));
                serviceViewHolder.payableText.setText("实付款：" + AppUtils.formatPrice(item.getPayMoney()));
                // The refund button appears only in state 2 and is hidden otherwise, so a recycled
                // row never keeps a stale button.
                if (item.getOrderState() == 2) {
                    serviceViewHolder.returnButton.setVisibility(View.VISIBLE);
                    serviceViewHolder.returnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderNavigator.openRefund(fragment.getActivity(), item.getId());
                        }
                    });
                } else {
                    serviceViewHolder.returnButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                DiscountViewHolder discountViewHolder = (DiscountViewHolder) holder;
                // Builds one block of text with blank lines between the amount spent, the amount
                // paid, the order number and the time. Money here goes through formatMoney with a
                // unit suffix, while service rows use formatPrice.
                String info = "消费金额：" + AppUtils.formatMoney(item.getTotalMoney()) +
                        "元\n\n实际支付：" + AppUtils.formatMoney(item.getPayMoney()) +
                        "元\n\n订单编号：" + item.getOrderNumber() +
                        "\n\n消费时间：" + DateUtils.formatDateTime(item.getAddDate());
                discountViewHolder.infoText.setText(info);
                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createOrderViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createOrderViewHolder only returns BaseViewHolder subclasses.
        bindOrderViewHolder((BaseViewHolder) viewHolder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The order type doubles as the view type, so it decides the layout both when a holder is
        // created and when it is bound.
        return orders.get(position).getOrderType();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the header views that both row layouts share, so both layouts must contain the
     * provider_name, order_state and order_action ids.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public TextView providerText;
        public TextView stateText;
        public TextView actionText;

        public BaseViewHolder(View view) {
            super(view);
            // Each row spans the full screen width with its content height and a 10dp top margin
            // that separates consecutive orders.
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
            lps.topMargin = DensityUtils.dpToPx(10.0F);
            view.setLayoutParams(lps);
            providerText = (TextView) view.findViewById(R.id.provider_name);
            stateText = (TextView) view.findViewById(R.id.order_state);
            actionText = (TextView) view.findViewById(R.id.order_action);
        }
    }

    public static class DiscountViewHolder extends BaseViewHolder {

        public TextView infoText;

        public DiscountViewHolder(View view) {
            super(view);
            infoText = (TextView) view.findViewById(R.id.order_info);
        }

    }

    /**
     * Adds the image, name, quantity, price and refund views that only the service layout has.
     */
    public static class ServiceViewHolder extends BaseViewHolder {

        public ImageView imageView;
        public TextView nameText;
        public TextView quantityText;
        public TextView totalText;
        public TextView payableText;
        public TextView returnButton;

        public ServiceViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.service_image);
            nameText = (TextView) view.findViewById(R.id.service_name);
            quantityText = (TextView) view.findViewById(R.id.service_num);
            totalText = (TextView) view.findViewById(R.id.order_total);
            payableText = (TextView) view.findViewById(R.id.order_final);
            returnButton = (TextView) view.findViewById(R.id.order_action_return);
        }

    }

}
