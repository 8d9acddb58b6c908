/*
 * Shows a paged list of the member's recharge records in a pull-to-refresh recycler view, fetched
 * from the account recharge-list endpoint. refresh() resets paging and clears the list, then
 * loadPage() asks for the next page. Its callback appends parsed ModelCharge items to the shared
 * charges list, which the inner adapter reads. When a short page, a failure or an empty result
 * comes back, load-more is switched off. Pull-to-refresh and load-more gestures drive the same two
 * methods.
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

import com.belvonor.app.money.model.ModelCharge;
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
 * The pagenum and pagesize counters, layoutInflater and decimalFormat come from LoadingFragment;
 * this class only reads and advances pagenum.
 */
public class ChargeHistoryFragment extends LoadingFragment {

    /**
     * Backing list shared with ChargeAdapter; every change must be followed by an adapter notify
     * call so the RecyclerView stays in step.
     */
    private List<ModelCharge> charges;
    private ChargeAdapter adapter;

    private RefreshableRecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews() runs here rather than in onCreateView, so the adapter must already exist
        // when it attaches it below.
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        charges = new ArrayList<>();
        adapter = new ChargeAdapter();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load starts only once the view exists, because the callbacks touch recyclerView
        // and the refresh spinner.
        refresh();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setAdapter(adapter);
        // findViews() chains into registerViews(), so both the swipe and load-more listeners are
        // wired before the first request.
        registerViews();
    }

    @Override
    protected void registerViews() {
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadPage();
            }
        });
    }

    private void refresh() {
        // Set to 0 because loadPage() increments before sending, so the first request asks for
        // page 1.
        pagenum = 0;
        charges.clear();
        adapter.notifyDataSetChanged();
        // Re-enables paging that a previous short page or failure may have switched off.
        recyclerView.setCanLoadMore(true);
        loadPage();
    }

    private void loadPage() {
        // Advanced before the request and never rolled back, so a failed page is skipped on the
        // next load-more.
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.shop.example/member/account/rechargelist");
        params.setShowLoading(true);
        params.addParam("pageindex", String.valueOf(pagenum));
        params.addParam("pagecount", String.valueOf(pagesize));
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                // The swipe spinner is shown only for the first page; later pages rely on the
                // load-more footer instead.
                if (pagenum == 1) {
                    recyclerView.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Any network failure stops further load-more until the user refreshes.
                recyclerView.setCanLoadMore(false);
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonResponse = new JSONObject(requestMessage.getResult());
                        if (jsonResponse.optString("state").equalsIgnoreCase("success")) {
                            JSONObject jsonData = jsonResponse.optJSONObject("databody");
                            if (jsonData != null) {
                                JSONArray array = jsonData.optJSONArray("data");
                                if (array != null) {
                                    // A short page means the server has nothing more: with
                                    // pagesize 10, a page of 4 items turns load-more off, while a
                                    // full page of 10 leaves it on.
                                    if (array.length() < pagesize) {
                                        recyclerView.setCanLoadMore(false);
                                    }
                                    for (int i = 0; i < array.length(); i++) {
                                        charges.add(new ModelCharge(array.optJSONObject(i)));
                                    }
                                    if (!charges.isEmpty()) {
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        loadingEmpty();
                                    }
                                    // Handled pages return early so the fallback below, which
                                    // disables load-more, does not run.
                                    return;
                                }
                            }
                            // A success reply without databody or data returns here and leaves the
                            // load-more state as it was.
                            return;
                        } else {
                            Notify.show(jsonResponse.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on an empty body, a non-success state or a parse error: paging stops,
                // and the empty view appears only if nothing was loaded before.
                recyclerView.setCanLoadMore(false);
                if (charges.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                // Runs after success or failure, so the loading overlay and the refresh or
                // load-more indicators are always cleared.
                hideLoading();
                recyclerView.complete();
            }
        });
    }

    /**
     * Reads the fragment's charges list directly and does not keep its own copy.
     */
    class ChargeAdapter extends RecyclerView.Adapter<ChargeAdapter.ChargeViewHolder> {

        @Override
        public ChargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChargeViewHolder(layoutInflater.inflate(R.layout.list_money_take_out_history, null));
        }

        @Override
        public void onBindViewHolder(ChargeViewHolder holder, int position) {
            ModelCharge charge = charges.get(position);
            // Prefixes the currency sign to the amount formatted with the inherited decimalFormat.
            holder.amountText.setText("\u00A5" + decimalFormat.format(charge.getAmount()));
            holder.bankText.setText(charge.getDescription());
            holder.timeText.setText(charge.getDatatime());
            holder.stateText.setText(charge.getState());
        }

        @Override
        public int getItemCount() {
            return charges.size();
        }

        class ChargeViewHolder extends RecyclerView.ViewHolder {

            TextView amountText, timeText, stateText, bankText;

            public ChargeViewHolder(View itemView) {
                super(itemView);
                amountText = (TextView) itemView.findViewById(R.id.list_takeout_amount);
                stateText = (TextView) itemView.findViewById(R.id.list_takeout_state);
                bankText = (TextView) itemView.findViewById(R.id.list_takeout_bank);
                timeText = (TextView) itemView.findViewById(R.id.list_takeout_time);
            }
        }
    }

}
