/*
 * Shows a two-column grid of products for one category, loading them ten per page from the shop
 * API and then fetching their prices in a second request. initData builds the product list, the
 * price map and the adapter before any view exists, and onViewCreated starts the first page
 * through refreshProducts. Each successful page appends its products and passes only that page's
 * SKUs to loadPrices, whose results go into the shared prices map keyed by SKU. The adapter reads
 * that map for display, and the click handler reads it to decide whether to open the detail page.
 * Swipe-to-refresh clears both collections and restarts at page one, while reaching the end of the
 * list loads the next page.
 */
package com.belvonor.app.suning;

import android.os.Bundle;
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
import com.belvonor.app.suning.model.TokenTool;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.suning.model.ModelProduct;
import obvara.consumer.suning.model.ModelProductPrice;
import obvara.consumer.suning.model.ModelSuningAreas;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.view.Notify;

public class ClassProductFragment extends LoadingFragment {

    private RefreshableRecyclerView refreshView;

    private ProductAdapter<ModelProduct> productAdapter;
    private List<ModelProduct> products;
    /**
     * Prices keyed by SKU, filled asynchronously by loadPrices after each page arrives; a SKU
     * missing from the map is treated as price 0.
     */
    private HashMap<String, ModelProductPrice> prices;
    private TokenTool tokenTool = new TokenTool();
    /**
     * Area read once when the fragment is constructed; its city code is sent with every price
     * request.
     */
    private ModelSuningAreas suningAreas = SuningManager.getSuningAreas();
    /**
     * Stays empty when the arguments carry no classId, and is then sent as an empty value.
     */
    private String classId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before findViews, because initViews installs productAdapter on the
        // recycler view and the adapter is only created in initData.
        initData();
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        findViews();
    }

    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("classId")) {
                classId = bundle.getString("classId");
            }
        }
        products = new ArrayList<>();
        prices = new HashMap<>();
        productAdapter = new ProductAdapter<>(getActivity(), products);
        productAdapter.setInfoProvider(new ItemInfoProvider<ModelProduct>() {

            @Override
            public String getImageUrl(ModelProduct bean) {
                return bean.getImage();
            }

            @Override
            public String getName(ModelProduct bean) {
                return bean.getName();
            }

            @Override
            public double getPrice(ModelProduct bean) {
                // Returns 0 when the price for this SKU has not arrived yet or the price request
                // failed, so products can be listed before their prices.
                return prices.containsKey(bean.getSku()) ? prices.get(bean.getSku()).getPrice() : 0;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only once the view exists, since the request callbacks touch
        // refreshView and the loading overlay.
        refreshProducts();
    }

    @Override
    protected void findViews() {
        refreshView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        refreshView.setCanLoadMore(true);
        refreshView.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        refreshView.getRecyclerView().setAdapter(productAdapter);

    }

    @Override
    protected void registerViews() {
        refreshView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshProducts();
            }
        });
        refreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadProductPage();
            }
        });
        productAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Same lookup as getPrice: items with no loaded price or a zero price do not open
                // the detail page, so a tap before loadPrices finishes shows the notice instead.
                double price = prices.containsKey(products.get(position).getSku()) ? prices.get(products.get(position).getSku()).getPrice() : 0;
                if (price > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("skuId", products.get(position).getSku());
                    // The detail page receives the SKU under the key skuId.
                    jump(SuningProductDetailFragment.class.getName(), "商品详情", bundle);
                } else {
                    Notify.show("此商品暂未设置价格");
                }
            }
        });
    }

    private void refreshProducts() {
        // Re-enables load-more, which a short page may have turned off.
        refreshView.setCanLoadMore(true);
        products.clear();
        prices.clear();
        // Notifies right after clearing, so the grid stops drawing rows from the old list while
        // the first page loads.
        productAdapter.notifyDataSetChanged();
        // Reset to 0 because loadProductPage increments before requesting, so the first request
        // asks for page 1.
        pagenum = 0;
        loadProductPage();
    }

    private void loadProductPage() {
        // Incremented before the request; a failed request steps it back so the page is retried.
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://shop-api.example/api/order/cloudMallOrder/CloudMallOrderSerachApi/findSnProductByPage");
        params.addParam("classId", classId);
        params.addParam("pagenum", String.valueOf(pagenum));
        // Page size 10 must match the threshold in onSuccess that detects the last page.
        params.addParam("pagesize", String.valueOf(10));
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                // Full-screen loading appears only for the first page; later pages rely on the
                // load-more indicator.
                if (pagenum == 1) {
                    showLoadingWithBackground();
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                pagenum--;
                // With nothing shown yet, the failure replaces the content with the empty state;
                // otherwise the loaded items stay and only a notice appears.
                if (products.isEmpty()) {
                    loadingEmpty("获取商品数据失败");
                } else {
                    Notify.show("获取商品数据失败");
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject res = new JSONObject(requestMessage.getResult());
                        if (res.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray dataList = res.optJSONArray("dataList");
                            if (dataList != null) {
                                // A short page ends paging: with 23 products, pages 1 and 2 return
                                // 10 each and page 3 returns 3, which turns load-more off. A page
                                // of exactly 10 keeps it on, so one further request returns an
                                // empty page and ends paging.
                                if (dataList.length() < 10) {
                                    refreshView.setCanLoadMore(false);
                                }
                                // Collects only this page's SKUs, so each price request covers
                                // just the newly added products.
                                JSONArray skus = new JSONArray();
                                for (int i = 0; i < dataList.length(); i++) {
                                    ModelProduct product = new ModelProduct(dataList.optJSONObject(i));
                                    products.add(product);
                                    skus.put(product.getSku());
                                }
                                // products holds every loaded page, so this is empty only when
                                // nothing has been loaded at all.
                                if (products.isEmpty()) {
                                    loadingEmpty();
                                } else {
                                    productAdapter.notifyDataSetChanged();
                                    if (skus.length() > 0) {
                                        loadPrices(skus);
                                    }
                                }
                            }
                            // Returning here means the empty-state fallback below runs only for an
                            // empty body, a non-success state or unparseable JSON.
                            return;
                        } else {
                            Notify.show(res.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (products.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                // Runs after both success and failure, clearing the full-screen loading and the
                // swipe or load-more indicator.
                hideLoading();
                refreshView.complete();
            }
        });
    }

    private void loadPrices(final JSONArray skus) {
        RequestParams params = new RequestParams();
        params.setUrl("https://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductSNPrice");
        JSONObject object = new JSONObject();
        try {
            // The request body is one JSON object sent as the data parameter; its sku field is the
            // array built in loadProductPage.
            object.put("accessToken", tokenTool.getToken());
            object.put("appKey", "YOUR_APP_KEY");
            object.put("v", "2.0");
            object.put("cityId", suningAreas.getCity().getCode());
            object.put("sku", skus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addParam("data", object.toString());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {

            }

            // A failed price request is ignored; affected items keep price 0 and cannot be opened
            // until a refresh loads their prices again.
            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    if (tokenTool.isTokenOutOfDate(requestMessage.getResult())) {
                        // Refresh the access token, then request the prices again
                        tokenTool.getNewToken(getActivity(), new TokenTool.OnTokenUpdateListener() {
                            @Override
                            public void onTokenUpdated() {
                                // Reuses the captured skus array, so the retry covers the same
                                // page of products.
                                loadPrices(skus);
                            }
                        });
                    } else {
                        try {
                            JSONObject object = new JSONObject(requestMessage.getResult());
                            if (object.optBoolean("isSuccess")) {
                                JSONArray array = object.optJSONArray("result");
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        ModelProductPrice price = new ModelProductPrice(array.optJSONObject(i));
                                        // Keyed by skuId, which must equal the sku read from the
                                        // product list for getPrice and the click check to find
                                        // it.
                                        prices.put(price.getSkuId(), price);
                                    }
                                    // Redraws the grid so items pick up their newly loaded prices.
                                    productAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Notify.show(object.optString("returnMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onFinish() {

            }
        });
    }

}
