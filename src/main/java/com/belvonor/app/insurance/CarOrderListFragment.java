/*
 * Shows the current user's car insurance orders in a paged, pull-to-refresh list in which each row
 * carries buttons that depend on its status. pagenum, pagesize and orders are shared by
 * loadOrders, the refresh listener and reloadOrders: each load asks for the next page and appends
 * to orders, while a refresh or reload sets the page back to zero and empties the list first. Row
 * buttons lead to confirm dialogs, payment, logistics or the buy screen, and tapping a row opens
 * its details. Returns from those screens, a successful updateOrderState and a local broadcast all
 * end in reloadOrders. The broadcast receiver is registered during findViews and unregistered in
 * onDestroy.
 */
package com.belvonor.app.insurance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.insurance.model.OrderBrief;
import com.belvonor.app.order.model.OrderTool;
import com.belvonor.app.order.detail.ExpressFragment;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.FullyLinearLayoutManager;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

/**
 * 我的保单
 */
public class CarOrderListFragment extends LoadingFragment {

    private RefreshableRecyclerView refreshableList;
    private OrderAdapter adapter;
    /**
     * The adapter's backing list; loadOrders appends to it, and refresh and reload clear it.
     */
    private List<OrderBrief> orders;
    /**
     * Built together with the fragment so onDestroy can unregister the same instance that
     * findViews registered.
     */
    private OrderRefreshReceiver receiver = new OrderRefreshReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_fragment_list);
        init();
    }

    private void init() {
        // pagenum and pagesize are inherited fields; starting at 0 lets the first loadOrders ask
        // for page 1 with 20 rows per page.
        pagenum = 0;
        pagesize = 20;
        orders = new ArrayList<>();
        if (getArguments() != null) {

        }
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        IntentFilter filter = new IntentFilter("onrefresh.order.car");
        // Registered while the fragment is being created, because init runs from onCreate;
        // onDestroy removes it.
        getActivity().registerReceiver(receiver, filter);
        refreshableList = (RefreshableRecyclerView) findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Load-more starts enabled and is turned off when a page brings back fewer than 20 rows.
        refreshableList.setCanLoadMore(true);
        adapter = new OrderAdapter();
        refreshableList.getRecyclerView().setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        refreshableList.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        // Reaching the end asks for the next page; loadOrders increments pagenum itself, so no
        // page number is passed.
        refreshableList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadOrders();
            }
        });
        refreshableList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the rows and notifies the adapter before loading, so old rows are gone
                // before page 1 arrives; unlike reloadOrders, this path cancels no pending
                // requests.
                pagenum = 0;
                orders.clear();
                adapter.notifyDataSetChanged();
                refreshableList.setCanLoadMore(true);
                loadOrders();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // pagenum is 0 at this point, so this first call fetches page 1.
        loadOrders();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in findViews.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Caches the four views a row uses; the row's width is set to match-parent because it is
     * inflated without a parent.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView moneyText;
        private LinearLayout buttonContainer;
        private TextView productNameText;
        private TextView productAttrText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            moneyText = (TextView) itemView.findViewById(R.id.item_order_money);
            buttonContainer = (LinearLayout) itemView.findViewById(R.id.item_order_manage);
            productNameText = (TextView) itemView.findViewById(R.id.item_order_product_name);
            productAttrText = (TextView) itemView.findViewById(R.id.item_order_product_attr);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout parameters of the XML root are dropped
            // and the holder supplies its own.
            return new OrderViewHolder(layoutInflater.inflate(R.layout.v304_fragment_carorder_item, null));
        }

        @Override
        public void onBindViewHolder(OrderViewHolder viewHolder, int position) {
            // final so the click listener keeps this row's order after the holder is rebound to
            // another position.
            final OrderBrief order = orders.get(position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", order.getOrderNumber());
                    // Request code 546 makes onActivityResult reload the list when the detail
                    // screen returns RESULT_OK.
                    jumpForResult(CarOrderDetailsFragment.class.getName(), "订单详情", bundle, 546);
                }
            });
            // The money text comes from OrderTool, built from the status id and the pay amount
            // formatted with the inherited decimalFormat.
            viewHolder.moneyText.setText(OrderTool.getCarOrderStateName(order.getOrderStatusId(),
                    decimalFormat.format(order.getPayAmount())));
            viewHolder.productNameText.setText("车牌号：" + order.getCarLicenseNumber());
            viewHolder.productAttrText.setText(order.getInsuranceInfo());
            // Buttons are rebuilt on every bind because a recycled holder still carries the
            // previous row's buttons.
            addActionButtons(viewHolder.buttonContainer, position);
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    /**
     * 添加功能按钮
     */
    private void addActionButtons(LinearLayout container, int position) {
        // Clearing first matters because the container is reused across rows; a status other than
        // 3, 4, 6 or 7 leaves the row with no buttons.
        container.removeAllViews();
        final OrderBrief order = orders.get(position);
        switch (order.getOrderStatusId()) {
            // Status 3 leads to confirmPurchase, 4 to payOrder, 6 to both the logistics and
            // receipt actions, and 7 to logistics alone.
            case 3:
                container.addView(createActionButton("去购买", R.drawable.button_orange_buy, R.color.white,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmPurchase(order);
                            }
                        }));
                break;
            case 4:
                container.addView(createActionButton("去支付", R.drawable.button_orange_buy, R.color.white,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                payOrder(order);
                            }
                        }));
                break;
            case 6:
                container.addView(createActionButton("保单物流", R.drawable.button_rec_round,
                        R.color.common_title, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showLogistics(order);
                            }
                        }));
                // Status 6 is the only case with two buttons; the receipt button is added after
                // the logistics one.
                container.addView(createActionButton("确认收货", R.drawable.button_orange_buy, R.color.white,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmReceipt(order);
                            }
                        }));
                break;
            case 7:
                container.addView(createActionButton("保单物流", R.drawable.button_rec_round,
                        R.color.common_title, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showLogistics(order);
                            }
                        }));
                break;
        }
    }

    private TextView createActionButton(String text, int background, int textColor, View.OnClickListener listener) {
        // Sizes are given in dp and converted with DensityUtils.dpToPx: 36 dp high, 4 dp margin on
        // every side, 4 dp padding at the left and right, and at least 64 dp wide.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(36));
        params.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4),
                DensityUtils.dpToPx(4), DensityUtils.dpToPx(4));

        TextView button = new TextView(getActivity());
        button.setLayoutParams(params);
        button.setPadding(DensityUtils.dpToPx(4), 0, DensityUtils.dpToPx(4), 0);
        button.setGravity(Gravity.CENTER);
        // Text size is set in dip units, 12 in this case.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setMinWidth(DensityUtils.dpToPx(64));
        button.setBackgroundResource(background);
        // textColor is a color resource id, which is resolved to a color here.
        button.setTextColor(getResources().getColor(textColor));
        button.setOnClickListener(listener);
        button.setText(text);

        return button;
    }

    /**
     * 物流信息
     *
     * @param order 订单
     */
    private void showLogistics(OrderBrief order) {
        Bundle bundle = new Bundle();
        // The express screen gets the delivery number under the key "courier".
        bundle.putString("courier", order.getDeliveryNumber());
        jump(ExpressFragment.class.getName(), "物流信息", bundle);

    }

    /**
     * 去支付
     *
     * @param order 订单
     */
    private void payOrder(OrderBrief order) {
        // The inherited payMoney receives 13, a label built from the order number, the order
        // number itself and the pay amount.
        payMoney(13, "支付订单 " + order.getOrderNumber(),
                order.getOrderNumber(), order.getPayAmount());
    }

    /**
     * 确认收货
     *
     * @param order 订单
     */
    private void confirmReceipt(final OrderBrief order) {
        // Confirming sends status 7 through updateOrderState; cancelling does nothing.
        DoubleButtonDialog confirmDialog = DoubleButtonDialog.newInstance("是否确认收货？");
        confirmDialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                updateOrderState(order, 7);
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show(getFragmentManager(), null);
    }

    private void confirmPurchase(final OrderBrief order) {
        // Confirming opens the buy screen with request code 18, whose results onActivityResult
        // inspects by result code 19, 20 or RESULT_OK.
        DoubleButtonDialog confirmDialog = DoubleButtonDialog.newInstance("是否确认购买？");
        confirmDialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                Bundle bundle = new Bundle();
                bundle.putString("id", order.getOrderNumber());
                jumpForResult(InsuranceOrderBuyFragment.class.getName(), "确认购买", bundle, 18);
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show(getFragmentManager(), null);
    }

    /**
     * 更新订单状态
     *
     * @param order  订单
     * @param status 订单状态
     */
    private void updateOrderState(OrderBrief order, final int status) {
        // Both values are sent as strings; the status goes through string concatenation.
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/insurance/insuranceOrder/action/updateOrderState");
        params.addParam("orderNumber", order.getOrderNumber());
        params.addParam("orderStatusId", status + "");
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("修改订单状态失败");
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                // Only a parsed successful response reloads the list; a parsed refusal shows the
                // server's own message, and an empty body or a JSONException falls through to the
                // generic failure notice.
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(message.getResult()));
                        if (result.isSuccess()) {
                            Notify.show("已确认收货");
                            // Restarts from page 1 so the changed order appears with its new
                            // status and buttons.
                            reloadOrders();
                            return;
                        } else {
                            Notify.show(result.getMessage());
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("修改订单状态失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void loadOrders() {
        // Incremented before the request so the counter names the page being fetched; a failed
        // request steps it back so the same page is asked for again.
        pagenum++;
        // Captured so onFail rolls back only if nothing changed pagenum in between; for example,
        // page 3 is loading, a reload sets pagenum to 1, then page 3 fails: 1 is not 3, so pagenum
        // stays 1.
        final int requestedPage = pagenum;
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/insurance/insuranceOrder/action/findOrderList");
        // The page size sent is pagesize, which init sets to 20.
        params.addParam("pagenum", pagenum + "");
        params.addParam("pagesize", pagesize + "");
        params.addParam("customerAccount", User.getUser().getUseraccount());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                if (pagenum == requestedPage) {
                    pagenum--;
                }
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(message.getResult()));
                        if (result.isSuccess()) {
                            if (result.isSuccess()) {
                                JSONArray orderArray = result.getDataList();
                                if (orderArray != null) {
                                    int size = orderArray.length();
                                    for (int i = 0; i < size; i++) {
                                        // Rows are appended, so page 2's rows follow page 1's in
                                        // the same list.
                                        orders.add(new OrderBrief(orderArray.getJSONObject(i)));
                                    }
                                    // A short page, for example 7 rows, means nothing more is to
                                    // come, so load-more stays off until a refresh or reload turns
                                    // it back on; the comparison uses the literal 20, the same
                                    // value init gives pagesize.
                                    if (size < 20) {
                                        refreshableList.setCanLoadMore(false);
                                    }
                                    // The empty view appears only when page 1 is empty; an empty
                                    // later page just ends the paging.
                                    if (pagenum == 1 && size == 0) {
                                        loadingEmpty();
                                    }
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after a JSONException, a missing data list or an unsuccessful
                    // result; an empty body skips this block and leaves the list as it is.
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                // Runs after both success and failure: it stops whichever spinner is active and
                // redraws the list once for the whole batch.
                hideLoading();
                if (refreshableList.getSwipeRefreshLayout().isRefreshing()
                        || refreshableList.isLoadingMore()) {
                    refreshableList.complete();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void reloadOrders() {
        // Pending requests for the activity are cancelled first, then paging, the list widget and
        // the data are reset before page 1 is fetched.
        HttpClient.cancelRequests(getActivity());
        resetLoading();
        pagenum = 0;
        refreshableList.setCanLoadMore(true);
        refreshableList.clear();
        orders.clear();
        adapter.notifyDataSetChanged();
        loadOrders();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 18 comes from confirmPurchase: result 19 reloads only when paySuccess is
        // true, and result 20 reloads when the result extra is 3, 4 or 6.
        if (requestCode == 18) {
            switch (resultCode) {
                case 19:
                    if (data.getBooleanExtra("paySuccess", false)) {
                        reloadOrders();
                    }
                    break;
                case 20:
                    int insuranceBuyState = data.getIntExtra("result", 0);
                    switch (insuranceBuyState) {
                        case 3:
                        case 4:
                        case 6:
                            reloadOrders();
                            break;
                    }
                    break;
            }
        }
        // This check runs on its own after the block above, so RESULT_OK from the detail screen
        // (546) or the buy screen (18) also reloads.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 546
                        || requestCode == 18) {
                    reloadOrders();
                }
                break;
        }
    }

    private class OrderRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Repeats the IntentFilter's action check; a match reloads the list from page 1.
            if ("onrefresh.order.car".equals(action)) {
                reloadOrders();
            }
        }
    }

}
