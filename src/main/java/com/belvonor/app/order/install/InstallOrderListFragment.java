/*
 * Lists the current user's installation orders by state, with one tab per state, pull-to-refresh
 * and page-by-page loading as the list scrolls. Switching tabs, refreshing and a successful
 * confirmation all go through reload, which cancels pending requests, empties the list and fetches
 * page 1 again. Scrolling calls loadNextPage for the following page. The orders list is shared by
 * the adapter and the request callbacks, and pagenum tracks the last page requested so that a
 * failed load can be retried. Confirming an order first asks in a dialog, then posts the
 * confirmation and reloads.
 */
package com.belvonor.app.order.install;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonTitleDialog;
import com.belvonor.app.order.model.ModelInstallOrder;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.library.ui.widget.TabView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class InstallOrderListFragment extends LoadingFragment {

    private TabView tabView;
    private RefreshableRecyclerView listView;

    private List<ModelInstallOrder> orders;
    private InstallOrderAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_install_order_list);
        // The adapter must exist before findViews runs, because findViews attaches it to the
        // recycler view.
        setupAdapter();
        findViews();
    }

    private void setupAdapter() {
        orders = new ArrayList<>();
        // The anonymous adapter reads the orders list live, so its count and items always match
        // whatever the callbacks have appended.
        adapter = new InstallOrderAdapter(getActivity()) {
            @Override
            public int getItemCount() {
                return orders.size();
            }

            @Override
            public void onOrderClick(String orderNumber) {
                InstallOrderDetailFragment.open(getActivity(), orderNumber);
            }

            @Override
            public void onConfirmInstall(final String orderNumber) {
                // The dialog asks whether the installation is really finished. Only the confirm
                // button sends the request; cancel does nothing.
                DoubleButtonTitleDialog dialog = DoubleButtonTitleDialog.newInstance("提示", "您确定已安装完成吗？");
                dialog.setListener(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmInstall(orderNumber);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(getFragmentManager(), null);
            }

            @Override
            public ModelInstallOrder getOrderItem(int position) {
                return orders.get(position);
            }

            // Row taps land here because bindOrder sets the adapter as each row's listener. The
            // tag is the position written there and picks the order whose detail screen opens.
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                InstallOrderDetailFragment.open(getActivity(), orders.get(position).getOrder().getOrderNumber());
            }
        };
    }

    @Override
    protected void findViews() {
        tabView = (TabView) findViewById(R.id.order_list_tab);
        listView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);

        listView.getRecyclerView().setAdapter(adapter);

        // Tab changes, pull-to-refresh and load-more are wired here. The first two restart from
        // page 1, and load-more continues from pagenum.
        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged() {
                reload();
            }
        });
        listView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadNextPage();
            }
        });

        // These labels match the adapter's state texts for 1 to 4, and loadNextPage sends
        // getSelectedOrderState as the state filter.
        tabView.addTab("待指派", 1);
        tabView.addTab("待安装", 2);
        tabView.addTab("待确认", 3);
        tabView.addTab("已确认", 4);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nothing else in this class starts the first load, so it relies on selecting tab 1
        // reaching the tab-changed listener.
        tabView.selectTab(1);
    }

    private void reload() {
        // Requests sent under this activity are cancelled before the list and adapter are emptied,
        // so the next page starts from a clean state.
        HttpClient.cancel(getActivity());
        resetLoading();
        listView.clear();
        listView.setCanLoadMore(true);
        orders.clear();
        adapter.notifyDataSetChanged();
        // Reset to 0 because loadNextPage increments before sending, which makes the first request
        // ask for page 1.
        pagenum = 0;
        loadNextPage();
    }

    private void loadNextPage() {
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/api/order/orderManage/installation/findInstallOrder");
        params.addParam("pagenum", "" + pagenum);
        params.addParam("pagesize", "" + pagesize);
        params.addParam("state", "" + tabView.getSelectedOrderState());
        params.addParam("userAccount", User.getUser().getUseraccount());
        // Captured so the failure handler can tell whether a later load has already moved pagenum
        // on.
        final int requestedPage = pagenum;

        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                // Only the first page turns on the swipe spinner.
                if (pagenum == 1) {
                    listView.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Rolls back only when this was the latest request. If page 3 fails while pagenum
                // is still 3, it drops to 2, and the next load-more asks for page 3 again.
                if (pagenum == requestedPage) {
                    pagenum--;
                }
                Notify.show("加载失败");
                if (orders.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                        if (responseResult.isSuccess()) {
                            JSONArray dataArray = responseResult.getDataList();
                            int count = dataArray.length();
                            for (int i = 0; i < count; i++) {
                                orders.add(new ModelInstallOrder(dataArray.optJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();

                            // A short page ends paging. With pagesize 10 and 7 rows returned,
                            // load-more is switched off until the next reload turns it back on.
                            if (count < pagesize) {
                                listView.setCanLoadMore(false);
                            }
                        } else {
                            Notify.show(responseResult.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after any outcome, including a server error or bad JSON, so an empty tab
                // still shows its empty state.
                if (orders.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                listView.complete();
            }
        });
    }

    /**
     * Sends the confirmation for one order. On success the current tab is fetched again from page
     * 1, so it reflects the changed state.
     */
    private void confirmInstall(String orderNumber) {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/api/order/orderManage/installation/updateInstallSure");
        params.addParam("orderNumber", orderNumber);
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("提交失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                        if (responseResult.isSuccess()) {
                            Notify.show("提交成功");
                            reload();
                        } else {
                            Notify.show(responseResult.getMessage());
                        }
                        // Returning skips the generic failure notice, which is reached only for an
                        // empty body or unparseable JSON.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("提交失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }
}
