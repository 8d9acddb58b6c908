/*
 * Lists a store's products in a two-column grid and loads them page by page from a search
 * endpoint. During onCreate, initData reads the filter tags from the arguments and builds the
 * adapter over the products list. onCreateView finds the RecyclerView, attaches that adapter and
 * adds a scroll listener, and onViewCreated fetches page 1. Scrolling to the end advances pagenum
 * and fetches the next page, whose items are appended to products. The loading flag stops the
 * scroll listener from starting another request until onFinish releases it.
 */
package com.belvonor.app.shop;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvonor.app.shop.model.ShopProductModel;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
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
import obvara.consumer.base.TitledFragment;

public class ShopProductListFragment extends TitledFragment {

    private RecyclerView recyclerView;
    private ProductAdapter<ShopProductModel> adapter;
    private FullyGridLayoutManager layoutManager;
    /**
     * Set when a scroll triggers a load and cleared in onFinish. It stays true once noMore is set,
     * so scrolling no longer triggers loads.
     */
    private boolean loading = false;
    /**
     * Set once a page returns a count other than 20, meaning the last page has been reached.
     */
    private boolean noMore = false;
    private List<ShopProductModel> products;
    private String typeTag;
    private String sortTag;
    private String storeTag;
    /**
     * A single space means no search term: loadProducts sends searchName only when the value
     * differs from " ".
     */
    private String searchName = " ";

    public static ShopProductListFragment newInstance(Bundle data) {
        ShopProductListFragment fragment = new ShopProductListFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        View view = layoutInflater.inflate(R.layout.v301_fragment_shopindex_list, null);
        bindViews(view);
        return view;
    }

    private void initData() {

        // Paging starts at page 1 with 20 items per page; the full-page check in onSuccess also
        // compares against 20.
        pagenum = 1;
        pagesize = 20;
        products = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("shop_type_tag")) {
                typeTag = bundle.getString("shop_type_tag");
            }
            if (bundle.containsKey("shop_sort_tag")) {
                sortTag = bundle.getString("shop_sort_tag");
            }
            if (bundle.containsKey("shop_store_tag")) {
                storeTag = bundle.getString("shop_store_tag");
            }
            if (bundle.containsKey("productName")) {
                searchName = bundle.getString("productName");
            }
        }
        // The adapter wraps the same list instance that onSuccess appends to, so
        // notifyDataSetChanged is enough to show new items.
        adapter = new ProductAdapter<>(getActivity(), products);
        adapter.setInfoProvider(new ItemInfoProvider<ShopProductModel>() {

            @Override
            public String getImageUrl(ShopProductModel item) {
                return item.getCommodityImg();
            }

            @Override
            public String getName(ShopProductModel item) {
                return item.getCommodityName();
            }

            @Override
            public double getPrice(ShopProductModel item) {
                return item.getPrice();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int index) {
                // The index points into products, the adapter's backing list.
                ShopProductModel product = products.get(index);
                showProductDetail(product.getId());
            }
        });
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        initViews();
    }

    @Override
    protected void initViews() {
        recyclerView.setAdapter(adapter);
        // Two columns per row.
        layoutManager = new FullyGridLayoutManager(getActivity(),
                2);
        recyclerView.setLayoutManager(layoutManager);
        registerViews();
    }

    @Override
    protected void registerViews() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 6 children on screen, the first fully visible item at position 14
                // and 20 items in total, 6 + 14 = 20 reaches the end and triggers page 2.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Reached the end of the list: request the next page unless everything is loaded
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && !loading) {
                    loading = true;
                    pagenum++;
                    if (!noMore) {
                        loadProducts();
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initial load of page 1; later pages come from the scroll listener.
        loadProducts();
    }

    private void loadProducts() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/hapi/product/productManage/product/searchAgencyCommodity");
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("pagesize", String.valueOf(pagesize));

        // sort and spId are always sent. type is left out when typeTag is "0", and searchName is
        // left out when it still holds the single-space default.
        params.addParam("sort", sortTag);
        if (!"0".equals(typeTag)) {
            params.addParam("type", typeTag);
        }
        if (!" ".equals(searchName)) {
            params.addParam("searchName", searchName);
        }

        params.addParam("spId", storeTag);
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Steps back the increment made by the scroll listener, so the next scroll asks
                // for the same page again.
                pagenum--;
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
                                        // Items are appended and never replaced, so the list grows
                                        // across pages.
                                        products.add(new ShopProductModel(commodities.getJSONObject(i)));
                                    }
                                    // A page shorter than 20, for example 7 items, marks the end.
                                    // So does an empty page. A full page of 20 leaves paging open.
                                    if (size != 20) {
                                        noMore = true;
                                    }
                                    if (pagenum == 1 && size == 0) {
                                        noMore = true;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Runs after both success and failure: it redraws the grid and releases the
                // loading flag.
                adapter.notifyDataSetChanged();
                loading = false;
                // Once everything is loaded, keep further scroll loads blocked
                if (noMore) {
                    loading = true;
                }
            }
        });
    }

    @Override
    public String getTitle() {
        // The title is empty.
        return "";
    }
}
