/*
 * Lists a store's products for one brand in a two-column grid with pull-to-refresh and paging.
 * onCreate builds the adapter over a shared list and then finds and wires the views, and
 * onViewCreated starts the first load. refresh clears the list and resets the inherited pagenum
 * counter. loadProducts increments pagenum before each request and rolls it back on failure, so
 * the counter tracks the last page that was fetched. A short page turns off load-more, and an
 * empty list after a response shows the empty view.
 */
package com.belvonor.app.product;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.belvonor.app.adapter.ItemInfoProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.ProductAdapter;
import com.belvonor.app.main.model.ModelItemProduct;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;

public class ProductByBrandFragment extends LoadingFragment {

    private RefreshableRecyclerView recyclerView;
    private LinearLayout emptyView;
    private ProductAdapter<ModelItemProduct> adapter;
    private List<ModelItemProduct> products;

    /**
     * Stays an empty string when the arguments carry no brandId, and is sent as it is.
     */
    private String brandId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before findViews because initViews attaches it to the grid.
        initAdapter();
        setContentView(R.layout.v300_fragment_product_by_brand);
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    private void initAdapter() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("brandId")) {
            brandId = bundle.getString("brandId");
        }
        // This list is shared with the adapter: rows appear by adding to it and calling
        // notifyDataSetChanged.
        products = new ArrayList<>();
        adapter = new ProductAdapter<>(getActivity(), products);
        adapter.setInfoProvider(new ItemInfoProvider<ModelItemProduct>() {
            @Override
            public double getPrice(ModelItemProduct modelItemProduct) {
                return modelItemProduct.getPrice();
            }

            @Override
            public String getName(ModelItemProduct modelItemProduct) {
                return modelItemProduct.getCommodityName();
            }

            @Override
            public String getImageUrl(ModelItemProduct modelItemProduct) {
                return modelItemProduct.getImg();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the shared list directly, so it must match what the adapter
                // displayed.
                showProductDetail(products.get(position).getSpuId());
            }
        });
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);
        emptyView = (LinearLayout) findViewById(R.id.brand_empty);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.getRecyclerView().setAdapter(adapter);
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
                loadProducts();
            }
        });
    }

    private void refresh() {
        // Example: after three pages, pagenum goes to 0 here and loadProducts raises it to 1.
        pagenum = 0;
        recyclerView.setCanLoadMore(true);
        products.clear();
        // The old rows are cleared from the screen before the request starts, not when it returns.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        loadProducts();
    }

    private void loadProducts() {
        // The increment happens before the params are built, so the request carries the new page
        // number.
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/hapi/product/productManage/commodity/findCommodityByPage");
        params.addParam("spId", Store.getStore().getStoreId());
        params.addParam("clientType", "1");
        params.addParam("brandId", brandId);
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("pagesize", String.valueOf(pagesize));
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                // The swipe spinner is shown only for the first page.
                if (pagenum == 1) {
                    recyclerView.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Rollback lets the next load retry the same page; if page 3 fails, pagenum
                // returns to 2 and the next load-more asks for 3 again.
                pagenum--;
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            // Fewer items than pagesize marks the last page; with pagesize 20 and
                            // 7 items, load-more stops. Exactly pagesize items keeps it on, so one
                            // more request may come back empty.
                            if (result.getDataList().length() < pagesize) {
                                recyclerView.setCanLoadMore(false);
                            }
                            for (int i = 0; i < result.getDataList().length(); i++) {
                                products.add(new ModelItemProduct(result.getDataList().optJSONObject(i)));
                            }
                            if (!products.isEmpty()) {
                                adapter.notifyDataSetChanged();
                                // Returning here skips the empty-view check once there are rows.
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a blank body, a failed result, a parse error or an empty first page;
                // the empty view appears only when no rows exist, so a bad later page keeps the
                // rows already shown.
                if (products.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onFinish() {
                recyclerView.complete();
            }
        });
    }
}
