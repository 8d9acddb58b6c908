/*
 * Lists the tickets of a paid order, one row per entry in the order's service list, inside the
 * detail screen's ticket list. Each row shows a ticket label numbered from 1, the verification
 * code, and a status text worked out from both the order state and the ticket state. Row clicks go
 * to an optional listener along with the row position.
 */
package com.belvonor.app.order.detail2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.order.model2.OrderDetail;
import com.belvonor.yitian.gogo.R;

class TicketAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter reads this order on every call, so a new order needs a new adapter.
     */
    private OrderDetail order;
    private OnItemClickListener listener;

    public TicketAdapter(Context context, OrderDetail order) {
        this.context = context;
        this.order = order;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The row count follows the size of the service list.
        return order.getServices().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TicketViewHolder ticketViewHolder;
        // Rows are inflated once and then reused; the holder kept in the tag holds the text views
        // already looked up.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local_service_order_detail_ticket, null);
            ticketViewHolder = new TicketViewHolder(convertView);
            convertView.setTag(ticketViewHolder);
        } else {
            ticketViewHolder = (TicketViewHolder) convertView.getTag();
        }
        OrderDetail.ServiceTicket ticket = order.getServices().get(position);
        // Labels count from 1, so position 0 reads "券码1：".
        ticketViewHolder.indexView.setText("券码" + (position + 1) + "：");
        ticketViewHolder.numberView.setText(ticket.getVerificationCode());
        ticketViewHolder.stateView.setText(getStatusText(ticket.getOrderItemState()));
        // The listener is set again on every bind, so a recycled row reports its new position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicks are ignored.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    // the ticket's label depends on both the order state and the ticket state
    private String getStatusText(int orderItemState) {
        // Examples: order state 2 with ticket state 2 gives the to-use label, and with ticket
        // state 3 the used label. Order state 3 with ticket state 3 gives reviewed or to-review
        // from the order's flag. Order state 4 gives refunded for every ticket, and any other
        // order state gives an empty label.
        switch (order.getOrderState()) {
            case 3:
                switch (orderItemState) {
                    case 4:
                        return "已退款";
                    case 3:
                        return order.isEvaluated() ? "已评价" : "待评价";
                    default:
                        return "";
                }
            case 2:
                switch (orderItemState) {
                    case 4:
                        return "已退款";
                    case 3:
                        return "已使用";
                    case 2:
                        return "待使用";
                    default:
                        return "";
                }
            case 4:
                return "已退款";
        }
        return "";
    }

    /**
     * Holds the three text views of a row, so getView does not look them up on every bind.
     */
    public static class TicketViewHolder {

        public TextView indexView;
        public TextView numberView;
        public TextView stateView;

        public TicketViewHolder(View rootView) {
            indexView = (TextView) rootView.findViewById(R.id.ticket_index);
            numberView = (TextView) rootView.findViewById(R.id.ticket_number);
            stateView = (TextView) rootView.findViewById(R.id.ticket_state);
        }
    }

}
