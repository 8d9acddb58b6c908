/*
 * Shows a two-column, paged grid of recommended products fetched over HTTP and opens a product's
 * detail on tap. onCreate builds the adapter around the products list and wires the refreshable
 * list, then onViewCreated triggers the first load. refresh empties the list and restarts paging
 * at zero; fetchPage increments pagenum before each request, so the first request asks for page 1
 * and each load-more asks for the next. The request callback appends parsed items, stops load-more
 * on a short page or a failure, and shows the empty state when nothing has been loaded.
 */
package com.belvonor.app.recomm;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.belvonor.app.adapter.ItemInfoProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.ProductAdapter;
import com.belvonor.app.recomm.model.ModelRecomm;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;

public class RecommListFragment extends LoadingFragment {
    private RefreshableRecyclerView refreshList;

    /**
     * Backing list handed to the adapter; item clicks index into it, so it has to stay in step
     * with what the adapter shows.
     */
    private List<ModelRecomm> products;
    private ProductAdapter<ModelRecomm> adapter;
    /**
     * Read from the hotsale_type argument; values 1 to 4 add a matching type parameter to each
     * request, any other value sends none.
     */
    private int hotsaleType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, which attaches the adapter to the recycler view.
        initAdapter();
        setContentView(R.layout.v30_fragment_list);
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    private void initAdapter() {
        products = new ArrayList<>();
        // Needs arguments to be set; a bundle without hotsale_type yields 0, which leaves the
        // request without a type parameter.
        hotsaleType = getArguments().getInt("hotsale_type");
        adapter = new ProductAdapter<>(getActivity(), products);
        adapter.setInfoProvider(new ItemInfoProvider() {
            @Override
            public String getImageUrl(Object object) {
                return productImage((ModelRecomm) object);
            }

            @Override
            public String getName(Object object) {
                return productName((ModelRecomm) object);
            }

            @Override
            public double getPrice(Object object) {
                return productPrice((ModelRecomm) object);
            }

            public String productImage(ModelRecomm product) {
                return product.getProductImg();
            }

            public String productName(ModelRecomm product) {
                return product.getProdctName();
            }

            public double productPrice(ModelRecomm product) {
                return product.getPrice();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position comes from the adapter and is looked up in products, the list the
                // adapter was built on.
                ModelRecomm product = products.get(position);
                showProductDetail(product.getSpuId());
            }
        });
    }

    @Override
    protected void findViews() {
        refreshList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        refreshList.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        refreshList.setCanLoadMore(true);
        refreshList.getRecyclerView().setAdapter(adapter);
        // Load-more fetches the next page without clearing; pull-to-refresh below restarts from
        // page 1.
        refreshList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                fetchPage();
            }
        });
        refreshList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * The list is cleared and the adapter told before paging resets, and load-more is switched
     * back on because a previous short page or failure turned it off.
     */
    private void refresh() {
        products.clear();
        adapter.notifyDataSetChanged();
        refreshList.setCanLoadMore(true);
        resetLoading();
        pagenum = 0;
        fetchPage();
    }

    private void fetchPage() {
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://api.mall.example/hapi/promotion/recomproductManage/recomproduct/findRecommList");
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("pagesize", String.valueOf(pagesize));
        params.addParam("providerId", Store.getStore().getStoreId());
        switch (hotsaleType) {
            case 1:
                params.addParam("type", "1");
                break;
            case 2:
                params.addParam("type", "2");
                break;
            case 3:
                params.addParam("type", "3");
                break;
            case 4:
                params.addParam("type", "4");
                break;
            default:
                break;
        }
        HttpClient.send(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                // Only the first page shows the pull-to-refresh spinner; later pages leave it
                // alone.
                if (pagenum == 1) {
                    refreshList.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage message) {
                // A failure on any page stops load-more and calls loadingEmpty with a message,
                // even when earlier pages are already listed.
                refreshList.setCanLoadMore(false);
                loadingEmpty("获取数据失败，请下拉刷新试试");
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                // A blank body, or a result not marked successful, adds nothing; only the empty
                // check at the end still runs.
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(message.getResult()));
                        if (result.isSuccess()) {
                            JSONArray recommArray = result.getDataList();
                            int length = recommArray.length();
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    products.add(new ModelRecomm(recommArray.getJSONObject(i)));
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // A page shorter than pagesize is taken as the last one: with a page
                            // size of 20, a response of 7 items appends them and turns load-more
                            // off. An empty page turns it off too.
                            if (length < pagesize) {
                                refreshList.setCanLoadMore(false);
                            }
                        }
                    } catch (JSONException e) {
                        // Items parsed before the error stay in products.
                        e.printStackTrace();
                    }
                }
                // Checked on every response, so both a successful empty first page and an
                // unparseable one end in the empty state.
                if (products.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                refreshList.complete();
            }
        });
    }

}
