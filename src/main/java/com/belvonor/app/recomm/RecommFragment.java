/*
 * Shows a two-column grid of recommended products for the current store and loads it one page of
 * 20 at a time from a remote list endpoint. onCreate builds the shared products list and the
 * adapter before the views exist, so the views can bind that adapter. getHotSaleList is the only
 * fetch path: it runs on first view creation, on load-more after page is advanced, and on
 * swipe-refresh after the list is cleared and page reset to 1. Each response appends to products,
 * and onFinish tells the adapter and the refresh widget that the round is done.
 */
package com.belvonor.app.recomm;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.belvonor.app.recomm.model.ModelRecomm;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.app.ui.adapter.OnItemClickListener;
import com.belvonor.app.ui.adapter.ProductAdapter;
import com.belvonor.app.ui.adapter.ValueGetter;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.store.model.Store;

public class RecommFragment extends BaseNotifyFragment {

    private RefreshableRecyclerView recyclerView;
    /**
     * One-based page index sent as pagenum; load-more advances it before fetching, and a failed
     * fetch steps it back.
     */
    private int page = 1;
    /**
     * Page size sent to the server, also used to detect the last page.
     */
    private final int pageNum = 20;
    private List<ModelRecomm> products;
    private ProductAdapter<ModelRecomm> productAdapter;
    /**
     * Read from the hotsale_type argument; only values 1 to 4 add a type parameter to the request.
     */
    private int type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because initViews binds productAdapter, which init
        // creates.
        init();
        setContentView(R.layout.v30_fragment_list);
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the first page once the view exists.
        getHotSaleList();
    }

    private void init() {
        products = new ArrayList<>();
        // getArguments must be non-null here; a missing key yields 0, which sends no type filter.
        type = getArguments().getInt("hotsale_type");
        productAdapter = new ProductAdapter<>(getActivity(), products);
        productAdapter.setValueGetter(new ValueGetter<ModelRecomm>() {
            @Override
            public String getImage(ModelRecomm modelSaleMiaosha) {
                return modelSaleMiaosha.getProductImg();
            }

            @Override
            public String getName(ModelRecomm modelSaleMiaosha) {
                return modelSaleMiaosha.getProdctName();
            }

            @Override
            public double getPrice(ModelRecomm modelSaleMiaosha) {
                return modelSaleMiaosha.getPrice();
            }
        });
        productAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Indexes the same list the adapter renders, so positions match what is on screen.
                ModelRecomm product = products.get(itemPosition);
                showProductDetail(product.getSpuId());
            }
        });
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        recyclerView.setCanLoadMore(true);
        recyclerView.getRecyclerView().setAdapter(productAdapter);
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    @Override
    protected void registerViews() {
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // Advance first so the request asks for the next page; onFail undoes this if the
                // request fails.
                page++;
                getHotSaleList();
            }
        });
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the reload keeps refreshed pages from being appended after stale
                // rows.
                products.clear();
                productAdapter.notifyDataSetChanged();
                page = 1;
                // Re-enable paging, since an earlier short page may have switched it off.
                recyclerView.setCanLoadMore(true);
                getHotSaleList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getHotSaleList() {
        Request request = new Request();
        request.setUrl("http://shop.example/hapi/promotion/recomproductManage/recomproduct/findRecommList");
        request.addRequestParam("pagenum", String.valueOf(page));
        request.addRequestParam("pagesize", String.valueOf(pageNum));
        request.addRequestParam("providerId", Store.getStore().getStoreId());

        // Any type other than 1 to 4 leaves the request unfiltered.
        switch (type){
            case 1:
                request.addRequestParam("type","1");
                break;
            case 2:
                request.addRequestParam("type","2");
                break;
            case 3:
                request.addRequestParam("type","3");
                break;
            case 4:
                request.addRequestParam("type","4");
                break;
        }

        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Rolling back lets the next load-more retry the same page: if page 3 fails, page
                // returns to 2 and the next scroll asks for 3 again. Page 1 is never lowered to 0.
                if (page > 1) {
                    page--;
                }
                loadingFailed();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty result adds nothing and leaves paging enabled.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            if (response.isSuccess()) {
                                JSONArray array = response.getDataList();
                                if (array != null) {
                                    int length = array.length();
                                    for (int i = 0; i < length; i++) {
                                        // Items parsed before a JSONException stay in the list;
                                        // the exception path only calls loadingEmpty.
                                        products.add(new ModelRecomm(array.getJSONObject(i)));
                                    }
                                    // a short page means there is nothing more to load
                                    if (length != pageNum) {
                                        // Any count other than 20, including 0, ends paging: a
                                        // page of 13 items disables load-more.
                                        recyclerView.setCanLoadMore(false);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingEmpty();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                if (recyclerView.getSwipeRefreshLayout().isRefreshing() || recyclerView.isLoadingMore()) {
                    recyclerView.complete();
                }
                // New rows become visible only here, because onSuccess appends without notifying
                // the adapter.
                productAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
