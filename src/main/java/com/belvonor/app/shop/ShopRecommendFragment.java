/*
 * Shows a store's recommended products in a two-column grid with pull-to-refresh and load-more
 * paging. onCreate sets the layout, reads the store id and wires the views and listeners right
 * away; onViewCreated then fetches page 1. Pull-to-refresh resets to page 1 and clears the list,
 * while load-more advances pagenum. Both call loadRecommends, which appends parsed items to
 * recommends, the list the adapter wraps. onFinish hides the loading indicator, ends any refresh
 * or load-more in progress and redraws the grid.
 */
package com.belvonor.app.shop;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.belvonor.app.shop.model.SupplyScRecomm;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvonor.app.adapter.ItemInfoProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.ProductAdapter;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.tool.ResponseResult;
import obvara.consumer.base.LoadingFragment;

public class ShopRecommendFragment extends LoadingFragment {

    private RefreshableRecyclerView refreshableList;

    private ProductAdapter<SupplyScRecomm> adapter;

    private FullyGridLayoutManager layoutManager;

    /**
     * Shared by the adapter and the item-click listener, so adapter positions index straight into
     * it.
     */
    private List<SupplyScRecomm> recommends = new ArrayList<>();
    private String storeTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_fragment_list);
        readArguments();
    }

    private void readArguments() {
        // Page 1 with 20 items per page; the end-of-data check in onSuccess also uses 20.
        pagenum = 1;
        pagesize = 20;
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("shop_store_tag")) {
                storeTag = bundle.getString("shop_store_tag");
            }
        }
        // Runs during onCreate, right after setContentView, so the list, adapter and listeners
        // exist before onViewCreated starts the first load.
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
        // Enabled here and again on each refresh; onSuccess turns it off when a page comes back
        // short.
        refreshableList.setCanLoadMore(true);
        adapter = new ProductAdapter<>(getActivity(), recommends);
        adapter.setInfoProvider(new ItemInfoProvider<SupplyScRecomm>() {

            @Override
            public String getImageUrl(SupplyScRecomm item) {
                return item.getProductImg();
            }

            @Override
            public String getName(SupplyScRecomm item) {
                return item.getProdctName();
            }

            @Override
            public double getPrice(SupplyScRecomm item) {
                return item.getPrice();
            }
        });
        refreshableList.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int index) {
                SupplyScRecomm commodity = recommends.get(index);
                // The detail screen is opened by the item's spu id.
                showProductDetail(commodity.getSpuId());
            }
        });
        refreshableList.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            protected void onLoadMore() {
                // Advanced before the request; onFail steps it back if the request fails.
                pagenum++;
                loadRecommends();
            }
        });
        refreshableList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The list is cleared and the grid redrawn before the reload, so page 1 results
                // are not appended to old items.
                pagenum = 1;
                recommends.clear();
                adapter.notifyDataSetChanged();
                refreshableList.setCanLoadMore(true);
                loadRecommends();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRecommends();
    }

    private void loadRecommends() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/hapi/promotion/recomproductManage/recomproduct/findShoopRecommendList");
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("pagesize", String.valueOf(pagesize));

        // Only the store id, page number and page size are sent.
        params.addParam("spId", storeTag);
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Never goes below 1, so a failed first page keeps pagenum at 1.
                if (pagenum > 1) {
                    pagenum--;
                }
                // Shows the empty state only when nothing has loaded yet, so a failed later page
                // keeps the items already shown.
                if (recommends.isEmpty()) {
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
                                        recommends.add(new SupplyScRecomm(commodities.getJSONObject(i)));
                                    }
                                    // Example: a page of 12 items turns load-more off, while a
                                    // page of 20 keeps it on.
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
                        // A response that fails to parse calls loadingEmpty however many items are
                        // already listed.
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
                adapter.notifyDataSetChanged();
            }
        });
    }
}
