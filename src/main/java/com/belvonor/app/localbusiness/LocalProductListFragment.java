/*
 * Shows a two-column grid of products for the current store, fetched page by page. refresh empties
 * the list and asks for page one. loadProducts bumps the inherited page counter, requests that
 * page, and appends what comes back to the list that the adapter also reads. Pull-to-refresh calls
 * refresh, and reaching the end calls loadProducts, until a short page or a failure turns
 * load-more off. Tapping an item opens the detail for that product's id.
 */
package com.belvonor.app.localbusiness;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.belvonor.app.adapter.ItemInfoProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.ProductAdapter;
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
import obvara.consumer.store.model.Store;

public class LocalProductListFragment extends LoadingFragment {

    private RefreshableRecyclerView recyclerView;

    /**
     * The same list instance is handed to the adapter, so adding or clearing here plus a notify
     * call is all it takes to update the grid.
     */
    private List<LocalProductEntity> products;
    private ProductAdapter<LocalProductEntity> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before findViews runs, because findViews attaches it to the
        // recycler view.
        initAdapter();
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        findViews();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.getRecyclerView().setAdapter(adapter);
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    private void initAdapter() {
        products = new ArrayList<>();
        adapter = new ProductAdapter<>(getActivity(), products);
        adapter.setInfoProvider(new ItemInfoProvider<LocalProductEntity>() {
            @Override
            public double getPrice(LocalProductEntity object) {
                return object.getMinPrice();
            }

            @Override
            public String getName(LocalProductEntity object) {
                return object.getCommodityName();
            }

            @Override
            public String getImageUrl(LocalProductEntity object) {
                return object.getCommodityImg();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes products directly, which works because the adapter was built
                // over this very list.
                showProductDetail(products.get(position).getId());
            }
        });
    }

    private void refresh() {
        products.clear();
        adapter.notifyDataSetChanged();
        // Load-more is switched back on here because a short page or a failed request turned it
        // off.
        recyclerView.setCanLoadMore(true);
        resetLoading();
        // Starting at 0 makes the increment in loadProducts request page 1.
        pagenum = 0;
        loadProducts();
    }

    private void loadProducts() {
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://api.localmall.example/hapi/product/productManage/LocalEBusiness/lovefreshList");
        params.addParam("spid", Store.getStore().getStoreId());
        params.addParam("pageNo", pagenum + "");
        params.addParam("pageSize", pagesize + "");
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                // Only the first page shows the pull-to-refresh spinner; later pages leave it
                // alone.
                if (pagenum == 1) {
                    recyclerView.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject result = new JSONObject(requestMessage.getResult());
                        // getString throws if "state" is missing, which lands in the catch below
                        // and leaves the list unchanged.
                        String state = result.getString("state");
                        if (state.equalsIgnoreCase("SUCCESS")) {
                            JSONArray array = result.getJSONArray("dataList");
                            int length = array.length();
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    products.add(new LocalProductEntity(array.optJSONObject(i)));
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // A page shorter than pagesize is taken as the last one: with a page
                            // size of 10 and 7 items returned, load-more is disabled.
                            if (length < pagesize) {
                                recyclerView.setCanLoadMore(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached even when the result is blank, the state is not SUCCESS, or parsing
                // failed, so the empty view appears whenever nothing has been loaded so far.
                if (products.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // A failure shows the retry hint and stops further load-more until the user pulls
                // to refresh, which turns it back on.
                loadingEmpty("获取数据失败，请下拉刷新试试");
                recyclerView.setCanLoadMore(false);
            }

            @Override
            protected void onFinish() {
                recyclerView.complete();
            }
        });
    }

}
