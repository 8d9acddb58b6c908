/*
 * Shows a two-column, pageable grid of products for one category and fills in their prices with a
 * second request. refresh clears the list, the price map and the page counter, then getProducts
 * loads pages of ten. For each page it passes the collected SKUs to getPrice, which stores the
 * returned prices by SKU in priceHashMap. The adapter reads names and images from products and
 * prices from priceHashMap, so a card shows 0 until its price arrives. Pull-to-refresh calls
 * refresh, reaching the end of the list calls getProducts for the next page, and tapping an item
 * opens the detail screen only when a positive price is known.
 */
package com.belvonor.app.suning;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.belvonor.app.suning.model.TokenTool;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.suning.model.ModelProduct;
import obvara.consumer.suning.model.ModelProductPrice;
import obvara.consumer.suning.model.ModelSuningAreas;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.view.Notify;

public class SuningProductListFragment extends BaseNotifyFragment {

    /**
     * Category sent as the classId request parameter; it stays empty when the arguments carry no
     * classId key.
     */
    private String classId = "";
    /**
     * The adapter holds this same list, so it is only ever cleared or appended to and never
     * replaced.
     */
    private List<ModelProduct> products;
    /**
     * Prices keyed by SKU. They fill in after each page loads, so a lookup may miss, and callers
     * then fall back to 0.
     */
    private HashMap<String, ModelProductPrice> priceHashMap;

    private RefreshableRecyclerView recyclerView;
    private ProductAdapter<ModelProduct> productAdapter;

    /**
     * Supplies the access token for price requests, and renews it when a response reports it
     * expired.
     */
    private TokenTool tokenTool = new TokenTool();
    /**
     * Read once when the fragment is constructed; its city code goes with every price request, so
     * prices depend on the city.
     */
    private ModelSuningAreas suningAreas = SuningManager.getSuningAreas();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because initViews attaches productAdapter, which init
        // creates.
        init();
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        findViews();
    }

    protected void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("classId")) {
            classId = bundle.getString("classId");
        }
        products = new ArrayList<ModelProduct>();
        priceHashMap = new HashMap<>();
        productAdapter = new ProductAdapter<ModelProduct>(getActivity(), products);
        productAdapter.setValueGetter(new ValueGetter<ModelProduct>() {
            @Override
            public String getImage(ModelProduct responce) {
                return responce.getImage();
            }

            @Override
            public String getName(ModelProduct responce) {
                return responce.getName();
            }

            @Override
            public double getPrice(ModelProduct responce) {
                // A SKU with no price yet yields 0, and the item click treats 0 as having no
                // price.
                double price = 0;
                if (priceHashMap.containsKey(responce.getSku())) {
                    price = priceHashMap.get(responce.getSku()).getPrice();
                }
                return price;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SuningProductListFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SuningProductListFragment.class.getName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page loads only once the view exists, since refresh uses recyclerView.
        refresh();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        recyclerView.setCanLoadMore(true);
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.getRecyclerView().setAdapter(productAdapter);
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
                getProducts();
            }
        });
        productAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Same lookup as the adapter's getPrice: a missing or zero price shows a notice
                // instead of opening the detail screen.
                double price = 0;
                if (priceHashMap.containsKey(products.get(itemPosition).getSku())) {
                    price = priceHashMap.get(products.get(itemPosition).getSku()).getPrice();
                }
                if (price > 0) {
                    Bundle bundle = new Bundle();
                    // The detail screen receives only the SKU, under the key skuId.
                    bundle.putString("skuId", products.get(itemPosition).getSku());
                    jump(SuningProductDetailFragment.class.getName(), "商品详情", bundle);
                } else {
                    Notify.show("此商品暂未设置价格");
                }
            }
        });
    }

    /**
     * Sets pagenum to 0 so that the pre-increment in getProducts requests page 1, and re-enables
     * load more that an earlier short page may have turned off.
     */
    private void refresh() {
        recyclerView.setCanLoadMore(true);
        products.clear();
        priceHashMap.clear();
        productAdapter.notifyDataSetChanged();
        pagenum = 0;
        getProducts();
    }

    private void getProducts() {
        // Incremented before the request so the callbacks see the page being loaded; onFail steps
        // it back so the next load-more asks for the same page again. Example: after pages 1 and 2
        // pagenum is 2, a failed load of page 3 returns it to 2, and the retry asks for page 3.
        pagenum++;

        Request request = new Request();
        request.setUrl("http://shop-server.example/api/order/cloudMallOrder/CloudMallOrderSerachApi/findSnProductByPage");
        request.addRequestParam("classId", classId);
        request.addRequestParam("pagenum", String.valueOf(pagenum));
        // Page size is fixed at 10, and the short-page check in onSuccess compares against the
        // same 10.
        request.addRequestParam("pagesize", String.valueOf(10));

        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                // The full loading view is shown only for the first page; later pages use the
                // list's own load-more indicator.
                if (pagenum == 1) {
                    showLoadingWithBackground();
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                pagenum--;
                // When nothing is shown yet, the whole screen switches to the error state;
                // otherwise the loaded items stay and a short notice appears.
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
                        JSONObject object = new JSONObject(requestMessage.getResult());
                        if (object.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray array = object.optJSONArray("dataList");
                            if (array != null) {
                                // A short page is taken as the last one. If 7 items come back,
                                // load-more stops. If exactly 10 come back, it stays on, and a
                                // following empty page ends it.
                                if (array.length() < 10) {
                                    recyclerView.setCanLoadMore(false);
                                }
                                ModelProduct modelProduct;
                                JSONArray priceJsonArray = new JSONArray();
                                for (int i = 0; i < array.length(); i++) {
                                    modelProduct = new ModelProduct(array.optJSONObject(i));
                                    products.add(modelProduct);
                                    // Only this page's SKUs are collected, so each price request
                                    // covers just the newly added items.
                                    priceJsonArray.put(modelProduct.getSku());
                                }
                                // Checks the whole list, so an empty later page does not replace
                                // earlier items with the empty state.
                                if (products.isEmpty()) {
                                    loadingEmpty();
                                    return;
                                }
                                productAdapter.notifyDataSetChanged();
                                if (priceJsonArray.length() > 0) {
                                    getPrice(priceJsonArray);
                                }
                            }
                            // Every SUCCESS response returns here, even one without dataList, so
                            // the fallback below runs only for non-success, unparsable or empty
                            // results.
                            return;
                        } else {
                            Notify.show(object.optString("message"));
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
                // Ends both the first-page loading view and whichever refresh or load-more state
                // the list is in.
                hideLoading();
                recyclerView.complete();
            }
        });
    }

    /**
     * The request body is a single JSON string in the data parameter, holding the token, app key,
     * API version, city code and the SKU array; the results are merged into priceHashMap.
     */
    private void getPrice(final JSONArray priceJsonArray) {

        Request request = new Request();
        request.setUrl("http://gcapi.suning.com/esbadapter/GEProductMgmt_GCMS/getProductSNPrice");

        JSONObject data = new JSONObject();
        try {
            data.put("accessToken", tokenTool.getToken());
            data.put("appKey", "YOUR_APP_KEY");
            data.put("v", "2.0");
            data.put("cityId", suningAreas.getCity().getCode());
            data.put("sku", priceJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.addRequestParam("data", data.toString());

        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    // When the token has expired, it is renewed and then the same request is
                    // repeated with the same SKU array, which is why the parameter is final and
                    // kept in the closure.
                    if (tokenTool.isTokenOutOfDate(requestMessage.getResult())) {
                        tokenTool.getNewToken(getActivity(), new TokenTool.OnTokenUpdateListener() {
                            @Override
                            public void onTokenUpdated() {
                                getPrice(priceJsonArray);
                            }
                        });
                    } else {
                        try {
                            JSONObject object = new JSONObject(requestMessage.getResult());
                            if (object.optBoolean("isSuccess")) {
                                JSONArray array = object.optJSONArray("result");
                                if (array != null) {
                                    ModelProductPrice productPrice;
                                    for (int j = 0; j < array.length(); j++) {
                                        productPrice = new ModelProductPrice(array.optJSONObject(j));
                                        // Keyed by the SKU the response returns: a SKU missing
                                        // from the response stays unpriced and shows 0, and a
                                        // repeated SKU overwrites the earlier entry.
                                        priceHashMap.put(productPrice.getSkuId(), productPrice);
                                    }
                                    // Redraws so that the cards pick up their new prices.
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
