/*
 * Shows a two-column, paged list of one shop's products for a name, label or type query, with four
 * sort tabs above it. onCreate reads the shop id, query and type. onCreateView binds the views,
 * paints the tab highlight and attaches the scroll and tab listeners, and onViewCreated fetches
 * page one. loadProducts appends each page to the products list that the adapter was built with.
 * requestSerial tags each page-one request so that replies from a replaced query are dropped.
 * Scrolling to the end fetches the next page, while choosing a tab clears the list and restarts at
 * page one with the new sort value.
 */
package com.belvonor.app.shop;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.app.adapter.ItemInfoProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.ProductAdapter;
import com.belvonor.app.shop.model.ShopProductModel;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;

public class ProductSearchListFragment extends LoadingFragment implements View.OnClickListener {

    private RecyclerView productList;
    private FullyGridLayoutManager layoutManager;

    private List<ShopProductModel> products;
    private ProductAdapter<ShopProductModel> adapter;

    /**
     * loading blocks scroll-triggered fetches while one is pending. It is left true once
     * noMoreData is set, so paging stops at the end of the list.
     */
    private boolean loading = false;
    private boolean noMoreData = false;
    /**
     * Incremented by every page-one load. Callbacks capture its value and ignore their reply if it
     * has changed since.
     */
    private int requestSerial = 0;

    // "1" newest, "2" sales, "3" popularity, "4"/"5" the two price orders
    private String sortOrder;
    private String shopId;
    private String productName = "";
    private int type;
    private int labelId;

    private RelativeLayout freshLayout, priceLayout, saleLayout, hotLayout;
    private TextView freshText, priceText, saleText, hotText;
    private ImageView priceIcon;
    private LinearLayout emptyView;
    private TextView emptyFinishText;

    /**
     * Exactly one of these four flags is true at a time. Each select method sets its own flag and
     * clears the other three, and updateFilterState paints the chosen tab.
     */
    private boolean freshSelected = true;
    private boolean priceSelected = false;
    private boolean saleSelected = false;
    private boolean hotSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStates) {
        // Views are bound right after inflating, because initViews and registerViews, run from
        // bindViews, use them.
        View view = layoutInflater.inflate(R.layout.v301_fragment_shop_searchlist, null);
        bindViews(view);
        return view;
    }

    private void initArguments() {
        // Paging starts at page one with 20 items per page. sortOrder "1" matches the fresh tab,
        // which starts selected.
        pagenum = 1;
        pagesize = 20;
        sortOrder = "1";
        // products is only cleared and appended to after this, never reassigned, so the list given
        // to the adapter below stays the one being filled.
        products = new ArrayList<>();
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("shop_store_tag")) {
                shopId = arguments.getString("shop_store_tag");
            }
            if (arguments.containsKey("productName")) {
                productName = arguments.getString("productName");
            }
            if (arguments.containsKey("type")) {
                type = arguments.getInt("type");
            }
            if (arguments.containsKey("labelId")) {
                labelId = arguments.getInt("labelId");
            }
        }
        adapter = new ProductAdapter<>(getActivity(), products);
        adapter.setInfoProvider(new ItemInfoProvider<ShopProductModel>() {

            @Override
            public String getImageUrl(ShopProductModel shopProductModel) {
                return shopProductModel.getCommodityImg();
            }

            @Override
            public String getName(ShopProductModel shopProductModel) {
                return shopProductModel.getCommodityName();
            }

            @Override
            public double getPrice(ShopProductModel shopProductModel) {
                return shopProductModel.getPrice();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped position indexes products directly, and the product's id opens its
                // detail.
                ShopProductModel product = products.get(position);
                showProductDetail(product.getId());
            }
        });
    }

    private void bindViews(View view) {
        productList = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        freshLayout = (RelativeLayout) view.findViewById(R.id.product_filter_freshlayout);
        priceLayout = (RelativeLayout) view.findViewById(R.id.product_filter_pricelayout);
        saleLayout = (RelativeLayout) view.findViewById(R.id.product_filter_salelayout);
        hotLayout = (RelativeLayout) view.findViewById(R.id.product_filter_hotlayout);
        priceIcon = (ImageView) view.findViewById(R.id.product_filter_priceicon);
        freshText = (TextView) view.findViewById(R.id.product_filter_freshtv);
        priceText = (TextView) view.findViewById(R.id.product_filter_pricetv);
        saleText = (TextView) view.findViewById(R.id.product_filter_saletv);
        hotText = (TextView) view.findViewById(R.id.product_filter_hottv);
        emptyView = (LinearLayout) view.findViewById(R.id.include_empty);
        emptyFinishText = (TextView) view.findViewById(R.id.include_empty_finish);
        initViews();
    }

    @Override
    protected void initViews() {
        productList.setAdapter(adapter);
        // The scroll listener reads counts from this layoutManager field, so it has to be set
        // before registerViews adds that listener.
        layoutManager = new FullyGridLayoutManager(getActivity(), 2);
        productList.setLayoutManager(layoutManager);
        emptyFinishText.setVisibility(View.GONE);
        updateFilterState();
        registerViews();
    }

    @Override
    protected void registerViews() {
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Fetches when the last row is reached. For example, with 20 rows, 6 children on
                // screen and the first fully visible row at 14, 6 + 14 >= 20, so page 2 is
                // requested.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount && !loading) {
                    loading = true;
                    // pagenum advances before the request, and onFail takes it back so the same
                    // page is asked for again.
                    pagenum = pagenum + 1;
                    loadProducts();
                }
            }
        });
        freshLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first fetch waits until the views exist, and uses the arguments read in onCreate.
        loadProducts();
    }

    private void loadProducts() {
        // A page-one load starts a new query. The caller has cleared the list, or it is still
        // empty, so noMoreData is reset and the serial advances to orphan older replies. The
        // adapter is also told the rows are gone before any reply arrives.
        if (pagenum == 1) {
            noMoreData = false;
            requestSerial++;
            adapter.notifyDataSetChanged();
        }
        // Captured per request. If a page-one request with serial 1 is still pending when the user
        // taps the sale tab, requestSerial becomes 2, and the older reply's callbacks see 1 != 2
        // and return without touching the cleared list.
        final int serial = requestSerial;
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.example/hapi/product/productManage/product/searchAgencyCommodity");
        requestParams.addParam("pagenum", String.valueOf(pagenum));
        requestParams.addParam("pagesize", String.valueOf(pagesize));
        requestParams.addParam("sort", sortOrder);
        requestParams.addParam("spId", shopId);
        // Only one filter parameter is sent, chosen by type.
        if (type == 0) {
            requestParams.addParam("searchName", productName);
        } else if (4 == type) {
            requestParams.addParam("labelId", labelId + "");
        } else {
            requestParams.addParam("type", type + "");
        }
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                if (serial != requestSerial) {
                    return;
                }
                // Undoes the advance made by the scroll listener, so the next scroll retries the
                // failed page. Page one stays at 1.
                if (pagenum > 1) {
                    pagenum = pagenum - 1;
                }
                if (products.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (serial != requestSerial) {
                    return;
                }
                // An empty body, a reply not marked as success or a missing data list adds
                // nothing, but onFinish still redraws the rows and resets loading.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            if (result.isSuccess()) {
                                JSONArray jsonArray = result.getDataList();
                                if (jsonArray != null) {
                                    int size = jsonArray.length();
                                    for (int i = 0; i < size; i++) {
                                        products.add(new ShopProductModel(jsonArray.getJSONObject(i)));
                                    }
                                    // A short page marks the end: 13 items against a pagesize of
                                    // 20 sets noMoreData. A full page of 20 leaves paging on, so a
                                    // shop with exactly 40 matches ends only after page 3 comes
                                    // back with 0 items.
                                    if (size != pagesize) {
                                        noMoreData = true;
                                    }
                                    if (pagenum == 1 && size == 0) {
                                        noMoreData = true;
                                    }
                                    // The empty view is shown here and on failure while no
                                    // products are loaded, and hidden once products arrive.
                                    if (products.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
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
                if (serial != requestSerial) {
                    return;
                }
                // Runs after the serial check, so only replies to the current query redraw the
                // rows. With noMoreData, loading stays true and the scroll listener stops fetching
                // until a later page-one reply finishes.
                adapter.notifyDataSetChanged();
                loading = false;
                if (noMoreData) {
                    loading = true;
                }
            }
        });
    }

    /**
     * Puts every tab in the plain colour and the price arrow in its neutral icon, so
     * updateFilterState only has to highlight the selected tab.
     */
    private void resetFilterColors() {
        freshText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        priceIcon.setImageResource(R.drawable.switch_ysc_jg);
        priceText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        saleText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        hotText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
    }

    private void updateFilterState() {
        resetFilterColors();
        if (freshSelected) {
            freshText.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (saleSelected) {
            saleText.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (priceSelected) {
            // "4" and "5" each get their own arrow icon. Any other sortOrder keeps the neutral
            // icon set by resetFilterColors.
            if (sortOrder.equals("4")) {
                priceIcon.setImageResource(R.drawable.switch_ysc_cgzd);
            } else if (sortOrder.equals("5")) {
                priceIcon.setImageResource(R.drawable.switch_ysc_cdzg);
            }
            priceText.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (hotSelected) {
            hotText.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
    }

    private void selectFresh() {
        // Tapping the tab that is already selected does nothing, so the list is neither cleared
        // nor reloaded.
        if (!freshSelected) {
            freshSelected = true;
            priceSelected = false;
            saleSelected = false;
            hotSelected = false;
            sortOrder = "1";
            updateFilterState();
            // Going back to page one with an empty list makes loadProducts treat this as a new
            // query and advance requestSerial.
            pagenum = 1;
            products.clear();
            loadProducts();
        }
    }

    private void selectSale() {
        if (!saleSelected) {
            saleSelected = true;
            freshSelected = false;
            priceSelected = false;
            hotSelected = false;
            sortOrder = "2";
            updateFilterState();
            pagenum = 1;
            products.clear();
            loadProducts();
        }
    }

    private void togglePrice() {
        // Repeated taps on the active price tab flip between "5" and "4", while a first tap from
        // another tab always starts at "5". For example, fresh then price gives "5", the next tap
        // gives "4" and the one after that "5" again.
        if (priceSelected) {
            if (sortOrder.equals("5")) {
                sortOrder = "4";
            } else if (sortOrder.equals("4")) {
                sortOrder = "5";
            }
            pagenum = 1;
            products.clear();
            updateFilterState();
            loadProducts();
        } else {
            sortOrder = "5";
            priceSelected = true;
            freshSelected = false;
            saleSelected = false;
            hotSelected = false;
            updateFilterState();
            pagenum = 1;
            products.clear();
            loadProducts();
        }
    }

    private void selectHot() {
        if (!hotSelected) {
            hotSelected = true;
            freshSelected = false;
            priceSelected = false;
            saleSelected = false;
            sortOrder = "3";
            updateFilterState();
            pagenum = 1;
            products.clear();
            loadProducts();
        }
    }

    /**
     * Sends the four tab layouts to their handlers; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_filter_freshlayout:
                selectFresh();
                break;
            case R.id.product_filter_salelayout:
                selectSale();
                break;
            case R.id.product_filter_pricelayout:
                togglePrice();
                break;
            case R.id.product_filter_hotlayout:
                selectHot();
                break;
        }
    }
}
