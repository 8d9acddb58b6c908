/*
 * Shows a store's sale items in a two-column grid with pull-to-refresh and load-more paging.
 * onCreate sets the layout, reads the store id and wires the views; onViewCreated fetches page 1.
 * The GoodsAdapter reads the sales list through a DataSource, which supplies count, items, image,
 * title, prices and clicks. loadSales sends the store id with a fixed promotionType of "2" and
 * appends parsed items to that list. Pull-to-refresh clears the list and restarts at page 1, and
 * load-more advances pagenum.
 */
package com.belvonor.app.shop;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.belvonor.app.shop.model.SupplyScSales;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.tool.ResponseResult;
import obvara.consumer.base.LoadingFragment;

public class ShopSalesFragment extends LoadingFragment {

    private RefreshableRecyclerView refreshableList;

    /**
     * Holds no list of its own; it reads items through the DataSource set in initViews.
     */
    private GoodsAdapter<SupplyScSales> adapter;

    /**
     * Read by the DataSource, appended to by onSuccess and cleared on refresh.
     */
    private List<SupplyScSales> sales = new ArrayList<>();
    private String storeTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_fragment_list);
        readArguments();
    }

    private void readArguments() {
        pagenum = 1;
        pagesize = 20;
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("shop_store_tag")) {
                storeTag = bundle.getString("shop_store_tag");
            }
        }
        // Views are wired during onCreate so the adapter and listeners exist before onViewCreated
        // starts the first load.
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        refreshableList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshableList.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 2));
        refreshableList.setCanLoadMore(true);
        adapter = new GoodsAdapter<>(getActivity());
        // Each callback reads sales at call time, so the count and items follow the list as pages
        // are appended or a refresh clears it.
        adapter.setDataSource(new GoodsAdapter.DataSource<SupplyScSales>() {
            @Override
            public SupplyScSales getItem(int position) {
                return sales.get(position);
            }

            @Override
            public int getCount() {
                return sales.size();
            }

            @Override
            public void onItemClick(int position) {
                SupplyScSales item = getItem(position);
                // The detail screen is opened by the item's product id.
                showProductDetail(item.getProductId());
            }

            @Override
            public String getImageUrl(SupplyScSales item) {
                // The image path is expanded with AppUtils.toFullUrl before the adapter receives
                // it.
                return AppUtils.toFullUrl(item.getCommodityImg());
            }

            @Override
            public String getTitle(SupplyScSales item) {
                return item.getCommodityName();
            }

            // The regular price is shown as the original price, and the kill price as the current
            // price.
            @Override
            public double getOriginalPrice(SupplyScSales item) {
                return item.getPrice();
            }

            @Override
            public double getPrice(SupplyScSales item) {
                return item.getKillPrice();
            }
        });
        refreshableList.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        refreshableList.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            protected void onLoadMore() {
                // Advanced before the request; onFail steps it back if the request fails.
                pagenum++;
                loadSales();
            }
        });
        refreshableList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clears and redraws before reloading, so page 1 is not appended to stale items.
                pagenum = 1;
                sales.clear();
                adapter.notifyDataSetChanged();
                refreshableList.setCanLoadMore(true);
                loadSales();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSales();
    }

    private void loadSales() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/hapi/promotion/salepromoManage/salepromo/findShopSaleList");
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("pagesize", String.valueOf(pagesize));

        params.addParam("spId", storeTag);
        params.addParam("promotionType", "2");
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // A failed later page only steps pagenum back. A failed first page calls
                // loadingEmpty whether or not items are already listed.
                if (pagenum > 1) {
                    pagenum--;
                } else {
                    loadingEmpty();
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            if (responseResult.isSuccess()) {
                                JSONArray commodities = responseResult.getDataList();
                                if (commodities != null) {
                                    int size = commodities.length();
                                    for (int i = 0; i < size; i++) {
                                        sales.add(new SupplyScSales(commodities.getJSONObject(i)));
                                    }
                                    // The grid is redrawn here in onSuccess, since onFinish in
                                    // this class does not notify the adapter.
                                    adapter.notifyDataSetChanged();
                                    // A page shorter than 20, for example 5 items, turns load-more
                                    // off.
                                    if (size < 20) {
                                        refreshableList.setCanLoadMore(false);
                                    }
                                    // A first page with no items shows the empty state.
                                    if (pagenum == 1 && size == 0) {
                                        loadingEmpty();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that fails to parse calls loadingEmpty on any page.
                        loadingEmpty();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // complete is called only while a refresh or load-more is in progress.
                if (refreshableList.getSwipeRefreshLayout().isRefreshing() || refreshableList.isLoadingMore()) {
                    refreshableList.complete();
                }
            }
        });
    }
}
