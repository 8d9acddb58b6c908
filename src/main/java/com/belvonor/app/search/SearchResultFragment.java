/*
 * Shows paged product results for a name in a two-column grid and fills in prices with a second
 * request for each page. loadNextPage is reached from refresh (first resume, pull-to-refresh) or
 * from load-more; it appends the page's items to products and sends their SKUs to loadPrices,
 * whose answers go into the prices map keyed by SKU. The adapter reads both collections through
 * its info provider, so each arrival only needs notifyDataSetChanged. The page counter pagenum and
 * the page size pagesize are inherited from the base class, and results are only requested once a
 * delivery city is set.
 */
package com.belvonor.app.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvonor.app.adapter.ItemInfoProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.ProductAdapter;
import com.belvonor.app.suning.SuningProductDetailFragment;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.suning.area.SelectAreaFragment;
import obvara.consumer.suning.model.ModelProduct;
import obvara.consumer.suning.model.ModelProductPrice;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.view.Notify;

public class SearchResultFragment extends BaseSearchFragment {

    private RefreshableRecyclerView recyclerView;
    /**
     * Sent as the name filter; stays empty when the argument is absent.
     */
    private String productName = "";
    private ProductAdapter<ModelProduct> productAdapter;
    private List<ModelProduct> products;
    /**
     * Maps SKU to price. A product with no entry is shown with price 0 and cannot be opened.
     */
    private HashMap<String, ModelProductPrice> prices;
    /**
     * Counts resumes that found no city; the first leads to area selection, any later one closes
     * the activity.
     */
    private int failCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v227_fragment_refresh_recycler_view, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh sets pagenum to 0 and loadNextPage raises it to 1, rolling it back on failure,
        // so this branch retries a screen that has not loaded yet and leaves loaded results alone.
        if (pagenum <= 0) {
            // Without a delivery city, ask for one once; leave if it is still unset afterwards.
            if (TextUtils.isEmpty(SuningManager.getSuningAreas().getCity().getCode())) {
                // With failCount 0 the area screen opens and failCount becomes 1; if the city is
                // still empty on the next resume, failCount is 1 and the activity is finished.
                if (failCount > 0) {
                    getActivity().finish();
                } else {
                    jump(SelectAreaFragment.class.getName(), "设置云商城收货区域");
                }
                failCount++;
            } else {
                refresh();
            }
        }
    }

    private void initAdapter() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("productName")) {
                productName = arguments.getString("productName");
            }
        }
        products = new ArrayList<>();
        prices = new HashMap<>();
        // The adapter is given the products list, which is later changed in place and followed by
        // notifyDataSetChanged.
        productAdapter = new ProductAdapter<>(getActivity(), products);
        productAdapter.setInfoProvider(new ItemInfoProvider() {
            @Override
            public double getPrice(Object o) {
                return priceOf((ModelProduct) o);
            }

            @Override
            public String getName(Object o) {
                return nameOf((ModelProduct) o);
            }

            @Override
            public String getImageUrl(Object o) {
                return imageUrlOf((ModelProduct) o);
            }

            public double priceOf(ModelProduct product) {
                // A SKU whose price has not arrived yields 0, so the grid can draw before
                // loadPrices answers.
                return prices.containsKey(product.getSku()) ? prices.get(product.getSku()).getPrice() : 0;
            }

            public String nameOf(ModelProduct product) {
                return product.getName();
            }

            public String imageUrlOf(ModelProduct product) {
                return product.getImage();
            }
        });
        productAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ModelProduct product = products.get(position);
                // Same lookup as priceOf; only a positive price opens the detail screen with the
                // SKU, otherwise a notice is shown.
                double price = prices.containsKey(product.getSku()) ? prices.get(product.getSku()).getPrice() : 0;
                if (price > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("skuId", product.getSku());
                    jump(SuningProductDetailFragment.class.getName(), "商品详情", bundle);
                } else {
                    Notify.show("此商品暂未设置价格");
                }
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = (RefreshableRecyclerView) view.findViewById(R.id.refreshable_recycler_view);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
        recyclerView.setCanLoadMore(true);
        recyclerView.getRecyclerView().setAdapter(productAdapter);
    }

    @Override
    protected void initListeners() {
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadNextPage();
            }
        });
    }

    private void refresh() {
        // Counter, items and prices are reset together so prices from an earlier list are not
        // kept, and load-more is enabled again after a short page may have turned it off.
        pagenum = 0;
        products.clear();
        prices.clear();
        productAdapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        loadNextPage();
    }

    private void loadNextPage() {
        // pagenum is increased before the request and rolled back on failure, so the next
        // load-more asks for the same page again.
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://mall-api.example/api/order/cloudMallOrder/CloudMallOrderSerachApi/findSnProductByPage");
        params.addParam("name", productName);
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("pagesize", String.valueOf(pagesize));
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                // Only the first page turns on the swipe spinner.
                if (pagenum == 1) {
                    recyclerView.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("dataList");
                            if (jsonArray != null) {
                                // A page shorter than pagesize is taken as the last, for example 7
                                // items with pagesize 10, so load-more is turned off.
                                if (jsonArray.length() < pagesize) {
                                    recyclerView.setCanLoadMore(false);
                                }
                                // Holds only this page's SKUs, so each price request covers just
                                // the newly added items.
                                JSONArray skuArray = new JSONArray();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ModelProduct product = new ModelProduct(jsonArray.optJSONObject(i));
                                    products.add(product);
                                    skuArray.put(product.getSku());
                                }
                                // products holds every page loaded so far, so the empty view
                                // appears only when nothing has been loaded at all.
                                if (products.isEmpty()) {
                                    showActivityEmpty();
                                } else {
                                    productAdapter.notifyDataSetChanged();
                                    if (skuArray.length() > 0) {
                                        loadPrices(skuArray);
                                    }
                                }
                            }
                            // Returning here skips the empty check below, including when dataList
                            // is missing.
                            return;
                        } else {
                            Notify.show(jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on an empty body, a state other than SUCCESS, or a parse error; the
                // empty view appears only when the list has no items.
                if (products.isEmpty()) {
                    showActivityEmpty();
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                pagenum--;
            }

            @Override
            protected void onFinish() {
                // Stops the loading view and ends the list's refresh or load-more state.
                hideActivityLoading();
                recyclerView.complete();
            }
        });
    }

    private void loadPrices(final JSONArray skuArray) {
        RequestParams params = new RequestParams();
        params.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductSNPrice");
        // Token, key, version, delivery city and the SKU array are packed into one JSON string and
        // sent as the single "data" parameter.
        JSONObject object = new JSONObject();
        try {
            object.put("accessToken", SuningManager.getSignature().getToken());
            object.put("appKey", "YOUR_APP_KEY");
            object.put("v", "2.0");
            // Prices are asked for the same delivery city that onResume requires before loading.
            object.put("cityId", SuningManager.getSuningAreas().getCity().getCode());
            object.put("sku", skuArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addParam("data", object.toString());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    // An expired signature is renewed first, then the price request is retried.
                    if (SuningManager.isSignatureOutOfDate(requestMessage.getResult())) {
                        SuningManager.getNewSignature(getActivity(), new RequestCallback() {
                            @Override
                            protected void onStart() {

                            }

                            @Override
                            protected void onSuccess(RequestMessage requestMessage) {
                                // The price request is repeated only when the new signature is
                                // stored; otherwise these items stay at price 0.
                                if (SuningManager.initSignature(requestMessage)) {
                                    // skuArray is final, so the retry resends exactly the same
                                    // SKUs.
                                    loadPrices(skuArray);
                                }
                            }

                            @Override
                            protected void onFail(MissionMessage missionMessage) {

                            }

                            @Override
                            protected void onFinish() {

                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                            // Each returned entry replaces any earlier price for the same SKU.
                            if (jsonObject.optBoolean("isSuccess")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("result");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ModelProductPrice price = new ModelProductPrice(jsonArray.optJSONObject(i));
                                        prices.put(price.getSkuId(), price);
                                    }
                                    // Redraws so priceOf now finds the new prices and items can be
                                    // opened.
                                    productAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onFinish() {

            }
        });
    }

}
