/*
 * Shows the maker's settled profit and a paged list of commission order items, split into
 * effective orders (tab 1) and not-yet-effective orders (tab 2). loadProfit refreshes the amount
 * on every resume. A tab change or pull-to-refresh goes through reloadOrders, which clears
 * everything and requests page 1, and load-more calls loadOrders for the next page. Each page's
 * orders go into orders, and their items are flattened into orderItems, the list the adapter
 * shows. pagenum rises before each order request and falls back on failure.
 */
package com.belvonor.app.maker;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.order.model.ModelOrder;
import com.belvonor.app.order.model.OrderTool;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.PriceTextView;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.library.ui.widget.RoundTabView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;

public class MakerCommissionFragment extends LoadingFragment {

    private RefreshableRecyclerView orderList;

    private RoundTabView orderTab;

    /**
     * orders holds every parsed order across pages. orderItems holds their items, one row each,
     * carrying copies of the parent order's number, time and status.
     */
    private List<ModelOrder> orders;
    private List<ModelOrder.ModelOrderItem> orderItems;

    private CommissionAdapter adapter;

    private PriceTextView moneyView;

    /**
     * Tab selected when the view is created; 1 is the effective-orders tab.
     */
    private int orderState = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before findViews, so the lists and adapter exist before any listener can
        // fire.
        initData();
        setContentView(R.layout.fragment_maker_commission);
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Selects the starting tab; orders load from scratch only through reloadOrders, which the
        // tab-change and refresh listeners call.
        orderTab.selectTab(orderState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetched on every resume, so the amount updates after returning from another screen.
        loadProfit();
    }

    private void initData() {
        orders = new ArrayList<>();
        orderItems = new ArrayList<ModelOrder.ModelOrderItem>();
        adapter = new CommissionAdapter();
    }

    @Override
    protected void findViews() {
        orderList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
        orderTab = (RoundTabView) contentView.findViewById(R.id.order_main_tab);
        moneyView = (PriceTextView) contentView.findViewById(R.id.tv_money_account);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        FrameLayout.LayoutParams orderTablayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        orderTablayoutParams.gravity = Gravity.CENTER;
        // Tab ids 1 and 2 are sent as the request's state and also decide the sign and colour of
        // each amount in the adapter.
        orderTab.addTab("生效订单", 1);
        orderTab.addTab("未生效订单", 2);
    }

    @Override
    protected void registerViews() {
        orderTab.setOnTabChangedListener(new RoundTabView.OnTabChangedListener() {
            @Override
            public void onTabChanged() {
                reloadOrders();
            }
        });
        orderList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadOrders();
            }
        });
        orderList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadOrders();
            }
        });
    }

    private void reloadOrders() {
        // Pending requests are cancelled first, so a late page from the previous tab cannot append
        // to the lists cleared below.
        HttpClient.cancelRequests(getActivity());
        resetLoading();
        // Reset to 0 so that loadOrders asks for page 1; load-more is turned back on because a
        // previous tab may have reached its end.
        pagenum = 0;
        orderList.setCanLoadMore(true);
        orderList.clear();
        orders.clear();
        orderItems.clear();
        adapter.notifyDataSetChanged();
        orderTab.setVisibility(View.VISIBLE);
        orderList.getRecyclerView().setAdapter(adapter);
        loadOrders();
    }

    private void loadProfit() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.shop.example/hapi/order/orderManage/findMakerProfit");
        requestParams.addParam("phone", User.getUser().getPhone());
        // The cache is off so the amount is fetched fresh from the server each time.
        requestParams.setUseCache(false);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // hideLoading is called on fail, success and finish, so the indicator ends
                // whichever path the request takes.
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                hideLoading();
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            // getDouble throws if "settleAmount" is missing or not numeric, and
                            // then the catch leaves the previous amount on screen.
                            double settleAmount = responseResult.getDataMap().getDouble("settleAmount");
                            moneyView.setPrice(settleAmount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void loadOrders() {
        pagenum++;
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.shop.example/hapi/order/orderManage/findMakerOrder");
        requestParams.addParam("memberAccount", User.getUser().getUseraccount());
        requestParams.addParam("pageNo", String.valueOf(pagenum));
        requestParams.addParam("pageSize", String.valueOf(pagesize));
        // A selected state of 0 sends no state filter.
        if (orderTab.getSelectedOrderState() != 0) {
            requestParams.addParam("state", String.valueOf(orderTab.getSelectedOrderState()));
        }
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                // Only the first page shows the pull-to-refresh spinner.
                if (pagenum == 1) {
                    orderList.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                pagenum--;
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            if (responseResult.getDataList().length() > 0) {
                                // A page shorter than pagesize is the last. With pagesize 10, a
                                // page of 7 stops paging, while a full page of 10 keeps load-more
                                // on until the next, empty page stops it in the else branch.
                                if (responseResult.getDataList().length() < pagesize) {
                                    orderList.setCanLoadMore(false);
                                }
                                // Remembers where this page's orders start, so only they are
                                // flattened below.
                                int firstNewOrder = orders.size();
                                for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                    orders.add(new ModelOrder(responseResult.getDataList().optJSONObject(i)));
                                }
                                // flatten only the orders of this page into list rows
                                for (int i = firstNewOrder; i < orders.size(); i++) {
                                    for (int j = 0; j < orders.get(i).getOrderItems().size(); j++) {
                                        ModelOrder.ModelOrderItem modelOrderItem = orders.get(i).getOrderItems().get(j);
                                        // Each item gets copies of its parent order's number, time
                                        // and status, because each row is drawn from an item
                                        // alone.
                                        modelOrderItem.setOrderNumber(orders.get(i).getOrderNumber());
                                        modelOrderItem.setCreateTime(orders.get(i).getCreateTime());
                                        modelOrderItem.setOrderStatusId(orders.get(i).getOrderStatusId());
                                        orderItems.add(modelOrderItem);
                                    }
                                }
                            } else {
                                orderList.setCanLoadMore(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every success callback, even when the body was empty or the parse
                // failed.
                adapter.notifyDataSetChanged();
                // An empty first page, or any response that leaves no rows, reaches loadingEmpty.
                if (orderItems.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                orderList.complete();
            }
        });
    }

    // splits "yyyy-MM-dd HH:mm:ss" into {"MM-dd", "HH:mm"}
    private String[] formatCreateTime(String createTime) {
        String[] result;
        // Empty or null input gives two null entries. Any other input must hold a date and a time
        // separated by a space, with three "-" parts in the date and at least two ":" parts in the
        // time, or the indexing throws.
        if (TextUtils.isEmpty(createTime)) {
            result = new String[2];
        } else {
            result = new String[2];
            String[] times = createTime.trim().split(" ");
            String[] dates = times[0].split("-");
            String[] time = times[1].split(":");
            result[0] = dates[1] + "-" + dates[2];
            result[1] = time[0] + ":" + time[1];
        }
        return result;
    }

    class CommissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is a single view type: every row is a commission item, inflated without a
            // parent.
            return new CommissionViewHolder(layoutInflater.inflate(
                    R.layout.item_commission_revenue, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ModelOrder.ModelOrderItem modelOrderItem = orderItems.get(position);
            CommissionViewHolder commissionViewHolder = (CommissionViewHolder) holder;

            // Only the first row shows its divider.
            if (position == 0) {
                commissionViewHolder.dividerView.setVisibility(View.VISIBLE);
            } else {
                commissionViewHolder.dividerView.setVisibility(View.GONE);
            }
            // On the effective-orders tab the amount shows with "+" and color_0db400, and on the
            // other tab with "-" and color_primary; both format the item's commission through
            // decimalFormat.
            if (orderTab.getSelectedOrderState() == 1) {
                commissionViewHolder.priceView.setText("+" + decimalFormat.format(modelOrderItem.getCommission()));
                commissionViewHolder.priceView.setTextColor(getResources().getColor(R.color.color_0db400));

            } else {
                commissionViewHolder.priceView.setText("-" + decimalFormat.format(modelOrderItem.getCommission()));
                commissionViewHolder.priceView.setTextColor(getResources().getColor(R.color.color_primary));
            }
            // Index 1 is the time and index 0 the date, as formatCreateTime lays them out.
            String[] time = formatCreateTime(modelOrderItem.getCreateTime());
            commissionViewHolder.timeView.setText(time[1]);
            commissionViewHolder.dateView.setText(time[0]);
            // The status label comes from OrderTool, using the order status copied onto the item.
            commissionViewHolder.flagView.setText(OrderTool.getOrderStateName(modelOrderItem.getOrderStatusId()));
            commissionViewHolder.orderNumView.setText("订单 " + modelOrderItem.getOrderNumber());
        }

        @Override
        public int getItemCount() {
            return orderItems.size();
        }
    }

    /**
     * Caches the row's text views and the divider that onBindViewHolder toggles.
     */
    class CommissionViewHolder extends RecyclerView.ViewHolder {

        private TextView priceView;
        private TextView timeView;
        private TextView dateView;
        private TextView flagView;
        private TextView orderNumView;
        private View dividerView;

        public CommissionViewHolder(View itemView) {
            super(itemView);
            priceView = (TextView) itemView.findViewById(R.id.tv_order_price);
            timeView = (TextView) itemView.findViewById(R.id.tv_order_time);
            dateView = (TextView) itemView.findViewById(R.id.tv_order_date);

            flagView = (TextView) itemView.findViewById(R.id.tv_order_flag);

            orderNumView = (TextView) itemView.findViewById(R.id.tv_order_num);

            dividerView = itemView.findViewById(R.id.view_divider);
        }
    }
}
