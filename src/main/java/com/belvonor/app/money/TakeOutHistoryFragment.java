/*
 * Shows the withdrawal history as a paged list with pull-to-refresh and load-more. reload resets
 * the page counter and the list and then asks for the first page. Load-more calls loadPage
 * directly, which appends the next page to historyList. A page shorter than pagesize, or a failed
 * request, turns load-more off until the next reload. HistoryAdapter reads historyList directly,
 * so every change to the list is followed by notifyDataSetChanged.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvonor.app.money.model.ModelTakeOutHistory;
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

public class TakeOutHistoryFragment extends LoadingFragment {

    private RefreshableRecyclerView listView;
    /**
     * Shared with HistoryAdapter; pages are appended in order, and only reload clears it.
     */
    private List<ModelTakeOutHistory> historyList;
    private HistoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        // The list and the adapter must exist before findViews, which attaches the adapter to the
        // RecyclerView.
        historyList = new ArrayList<>();
        adapter = new HistoryAdapter();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested once the view exists, since the callbacks touch listView.
        reload();
    }

    @Override
    protected void findViews() {
        listView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
        listView.getRecyclerView().setAdapter(adapter);
        registerViews();
    }

    @Override
    protected void registerViews() {
        listView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadPage();
            }
        });
    }

    private void reload() {
        // Reset to 0 because loadPage increments before sending, so the first request asks for
        // page 1.
        pagenum = 0;
        historyList.clear();
        // The adapter is notified straight after clear so it does not bind rows that are gone.
        adapter.notifyDataSetChanged();
        // Load-more is switched back on because a short page or a failure may have turned it off.
        listView.setCanLoadMore(true);
        loadPage();
    }

    private void loadPage() {
        // The page number advances before the request and is not rolled back if the request fails.
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("https://pay.ytlive.cn/member/account/depositlist");
        params.setShowLoading(true);
        params.addParam("pageindex", String.valueOf(pagenum));
        params.addParam("pagecount", String.valueOf(pagesize));
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                // Only the first page shows the swipe-refresh spinner.
                if (pagenum == 1) {
                    listView.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // After a failure no more pages load until the user refreshes.
                listView.setCanLoadMore(false);
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            jsonObject = jsonObject.optJSONObject("databody");
                            if (jsonObject != null) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                if (jsonArray != null) {
                                    // A short page is treated as the last one, e.g. with pagesize
                                    // 10 a reply of 7 rows turns load-more off; exactly 10 rows
                                    // leave it on, and the next page may come back empty.
                                    if (jsonArray.length() < pagesize) {
                                        listView.setCanLoadMore(false);
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        historyList.add(new ModelTakeOutHistory(jsonArray.optJSONObject(i)));
                                    }
                                    // An empty list after appending shows the empty state rather
                                    // than an empty list.
                                    if (!historyList.isEmpty()) {
                                        adapter.notifyDataSetChanged();
                                        return;
                                    } else {
                                        loadingEmpty();
                                        return;
                                    }
                                }
                            }
                            // A success reply with no databody or data array returns without
                            // changing load-more or the empty state.
                            return;
                        } else {
                            // On a non-success state the server's msg is shown, and control falls
                            // to the code below, which turns load-more off.
                            Notify.show(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after a non-success state, an empty reply or a parse error: paging
                // stops, and the empty state shows if nothing has loaded yet.
                listView.setCanLoadMore(false);
                if (historyList.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                // Runs after either outcome, so the loading view and the list's refresh and
                // load-more state are always closed.
                hideLoading();
                listView.complete();
            }
        });
    }

    /**
     * Binds rows straight from the enclosing fragment's historyList.
     */
    class HistoryAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((HistoryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
            return new HistoryViewHolder(layoutInflater.inflate(R.layout.list_money_take_out_history, null));
        }

        public void bindHolder(HistoryViewHolder holder, int position) {
            ModelTakeOutHistory model = historyList.get(position);

            // The amount is shown with decimalFormat behind a yuan sign.
            holder.amountText.setText("¥" + decimalFormat.format(model.getAmount()));
            // Only the last four characters of the card id are shown, e.g. "6222001234567890"
            // gives "(尾号7890)" after the bank name.
            holder.bankText.setText(model.getUserbank() + "(尾号" + model.getUserbankid().substring(model.getUserbankid().length() - 4, model.getUserbankid().length()) + ")");
            holder.timeText.setText(model.getDatatime());
            holder.stateText.setText(model.getState());
        }

        @Override
        public int getItemCount() {
            return historyList.size();
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder {

            TextView bankText;
            TextView timeText;
            TextView stateText;
            TextView amountText;

            public HistoryViewHolder(View itemView) {
                super(itemView);

                amountText = (TextView) itemView.findViewById(R.id.list_takeout_amount);
                stateText = (TextView) itemView.findViewById(R.id.list_takeout_state);
                bankText = (TextView) itemView.findViewById(R.id.list_takeout_bank);
                timeText = (TextView) itemView.findViewById(R.id.list_takeout_time);

            }

        }

    }


}
