/*
 * Shows the member's cash transactions in a paged list with pull-to-refresh. The trades list is
 * shared by the loader and TradeAdapter. refresh clears the list and resets the page counter.
 * loadPage runs first from onViewCreated and then on each load-more event; it advances the page,
 * fetches it and appends parsed ModelTrade rows. Paging stops on a short page, a failed request or
 * an unusable reply, and only refresh turns it back on.
 */
package com.belvonor.app.money;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvonor.app.money.model.ModelTrade;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

/**
 * 交易历史记录
 */
public class TradeHistoryFragment extends LoadingFragment {

    private RefreshableRecyclerView refreshableList;
    private TradeAdapter adapter;

    private List<ModelTrade> trades;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        // trades and adapter are created before findViews, because findViews installs the adapter
        // in the list.
        trades = new ArrayList<>();
        adapter = new TradeAdapter();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested once the view exists; later loads come from pull-to-refresh
        // or load-more.
        refresh();
    }

    @Override
    protected void findViews() {
        refreshableList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
        refreshableList.getRecyclerView().setAdapter(adapter);
        registerViews();
    }

    @Override
    protected void registerViews() {
        refreshableList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshableList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadPage();
            }
        });
    }

    /**
     * 刷新
     */
    private void refresh() {
        // pagenum goes back to 0 so that the increment in loadPage requests page 1; rows are
        // cleared first so old data does not show while page 1 loads.
        pagenum = 0;
        trades.clear();
        adapter.notifyDataSetChanged();
        refreshableList.setCanLoadMore(true);
        loadPage();
    }

    /**
     * 加载数据
     */
    private void loadPage() {
        // The counter is advanced before the request and is not undone on failure; a failure also
        // turns off load-more, so the next request normally comes from refresh, which resets it.
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.shop.example/member/cash/listdetail");
        params.setShowLoading(true);
        params.addParam("pageindex", String.valueOf(pagenum));
        params.addParam("pagecount", String.valueOf(pagesize));
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                // Only page 1 turns on the swipe spinner.
                if (pagenum == 1) {
                    refreshableList.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                refreshableList.setCanLoadMore(false);
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            JSONObject databody = jsonObject.optJSONObject("databody");
                            if (databody != null) {
                                JSONArray data = databody.optJSONArray("data");
                                if (data != null) {
                                    // A page shorter than pagesize counts as the last one; with a
                                    // pagesize of 10, a page of 7 rows stops load-more, while a
                                    // full page of 10 leaves it on.
                                    if (data.length() < pagesize) {
                                        refreshableList.setCanLoadMore(false);
                                    }
                                    for (int i = 0; i < data.length(); i++) {
                                        trades.add(new ModelTrade(data.optJSONObject(i)));
                                    }
                                    if (!trades.isEmpty()) {
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        loadingEmpty();
                                    }
                                }
                            }
                            // A success state always returns here; if databody or data is absent,
                            // load-more stays as it was.
                            return;
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on an empty result, a parse error or a non-success state: paging stops,
                // and the empty view shows if no rows were loaded.
                refreshableList.setCanLoadMore(false);
                if (trades.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                // Runs after every request to clear loading and tell the list that its refresh or
                // load-more has ended.
                hideLoading();
                refreshableList.complete();
            }
        });
    }

    /**
     * Untyped adapter over trades; onBindViewHolder can cast to TradeViewHolder because
     * createHolder is the only source of holders.
     */
    class TradeAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TradeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TradeViewHolder createHolder(ViewGroup parent, int viewType) {
            return new TradeViewHolder(layoutInflater.inflate(R.layout.list_money_trade_history, null));
        }

        public void bindHolder(TradeViewHolder holder, int position) {
            ModelTrade trade = trades.get(position);
            // Sign and color come only from isAmountFlow; the same getAmount value is formatted in
            // both branches, so the row shows a green +¥ or a red -¥ before the number.
            if (trade.isAmountFlow()) {
                holder.amountText.setTextColor(Color.rgb(0x45, 0xb7, 0x45));
                holder.amountText.setText("+¥" + decimalFormat.format(trade.getAmount()));
            } else {
                holder.amountText.setTextColor(Color.rgb(0xda, 0x48, 0x44));
                holder.amountText.setText("-¥" + decimalFormat.format(trade.getAmount()));
            }
            holder.detailText.setText(trade.getDescription());
            holder.timeText.setText(trade.getDatatime());
        }

        @Override
        public int getItemCount() {
            return trades.size();
        }

        class TradeViewHolder extends RecyclerView.ViewHolder {

            TextView amountText;
            TextView detailText;
            TextView timeText;

            public TradeViewHolder(View itemView) {
                super(itemView);
                amountText = (TextView) itemView.findViewById(R.id.list_trade_amount);
                detailText = (TextView) itemView.findViewById(R.id.list_trade_detail);
                timeText = (TextView) itemView.findViewById(R.id.list_trade_time);
            }

        }
    }
}
