/*
 * Hosts the local service order list: a tab bar of order states, a refreshable recycler and an
 * empty placeholder with a shopping button. Views are built in onCreate, then the presenter is
 * created in onViewCreated before the first tab is selected. Every tab change, pull-to-refresh or
 * detail result that needs fresh data goes through reload. The presenter drives the screen back
 * through ServiceOrderView and the FullListener callbacks onConfirm, onCancel and onDone, and
 * load-more asks it for the next page of the selected state.
 */
package com.belvonor.app.order.service2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.localService.LocalServiceFragment;
import com.belvonor.app.order.detail2.DetailFragment;
import com.belvonor.app.order.detail2.DiscountDetailFragment;
import com.belvonor.app.order.model2.OrderListItem;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.library.ui.widget.TabView;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;

/**
 * 本地服务订单列表页
 */
public class ServiceOrderListFragment extends LoadingFragment implements View.OnClickListener, ServiceOrderView {

    private RefreshableRecyclerView recyclerView;
    private TabView tabView;
    private LinearLayout emptyView;
    private TextView shoppingButton;

    /**
     * Stays null until onViewCreated; the listeners registered earlier only read it when they
     * fire.
     */
    private ServiceOrderPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_local_service_order_list);
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18 is the request code onItemClick uses for both detail screens; other request codes and
        // unlisted result codes are ignored.
        switch (requestCode) {
            case 18:
                switch (resultCode) {
                    /**
                     * 返回：支付成功
                     */
                    case 19:
                        // A successful payment switches to tab 2, the pending-use tab added in
                        // initViews.
                        if (data.getBooleanExtra("paySuccess", false)) {
                            tabView.selectTab(2);
                        }
                        break;
                    case 20:
                        // A result extra of 1 switches to the same tab as a payment; 2 reloads the
                        // current tab; any other value does nothing.
                        switch (data.getIntExtra("result", 0)) {
                            case 1:
                                tabView.selectTab(2);
                                break;
                            case 2:
                                reload();
                                break;
                        }
                        break;
                    case 21:
                        reload();
                        break;

                }
                break;
        }
    }

    @Override
    protected void findViews() {
        // Runs from onCreate after setContentView, because it looks views up in contentView; it
        // then runs initViews and registerViews so both happen once per view creation.
        recyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
        tabView = (TabView) contentView.findViewById(R.id.order_list_tab);
        emptyView = (LinearLayout) contentView.findViewById(R.id.order_list_empty);
        shoppingButton = (TextView) contentView.findViewById(R.id.order_list_shopping);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // The second argument of each tab matches the order states the adapter switches on: 1 pay,
        // 2 use, 3 review.
        tabView.addTab("全部", 0);
        tabView.addTab("待付款", 1);
        tabView.addTab("待使用", 2);
        tabView.addTab("待评价", 3);
        tabView.addTab("已退款", 4);
    }

    @Override
    protected void registerViews() {
        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged() {
                reload();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // Loads the next page for the currently selected state; the presenter advances its
                // own page counter.
                presenter.loadOrders(getActivity(), tabView.getSelectedOrderState());
            }
        });
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        shoppingButton.setOnClickListener(this);
    }

    private void reload() {
        // Clears the shown rows and re-enables load-more, which onDone may have turned off, before
        // the presenter resets to page 1.
        recyclerView.clear();
        recyclerView.setCanLoadMore(true);
        presenter.reload(getActivity(), tabView.getSelectedOrderState());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is assigned before selectTab. If selecting a tab fires the listener from
        // registerViews, reload would otherwise reach a null presenter.
        presenter = new ServiceOrderPresenter(this, this);
        tabView.selectTab(0);
    }

    @Override
    public void onConfirm() {
        // The presenter calls this when a first-page request starts, so the list replaces any
        // empty placeholder and the refresh spinner shows.
        showList();
        recyclerView.getSwipeRefreshLayout().setRefreshing(true);
    }

    @Override
    public void onCancel() {
        // Called after every request finishes, success or failure.
        recyclerView.complete();
    }

    @Override
    public void onItemClick(int position, OrderListItem orderListItem) {
        // The detail screens get the order id and its list position and answer with request code
        // 18; order types other than 1 and 2 open nothing.
        final Bundle bundle = new Bundle();
        bundle.putString("id", orderListItem.getId());
        bundle.putInt("position", position);
        switch (orderListItem.getOrderType()) {
            case 1:
                jumpForResult(DetailFragment.class.getName(), "订单详情", bundle, 18);
                break;
            case 2:
                jumpForResult(DiscountDetailFragment.class.getName(), "订单详情", bundle, 18);
                break;
        }
    }

    @Override
    public void showAdapter(ServiceOrderAdapter adapter) {
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onDone() {
        // Called when a page returns fewer than 20 orders; reload switches load-more back on.
        recyclerView.setCanLoadMore(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_list_shopping:
                jump(LocalServiceFragment.class.getName(), "易团");
                break;
        }
    }

}
