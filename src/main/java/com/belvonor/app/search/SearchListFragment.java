/*
 * Shows product search results for a name passed in the fragment arguments as a two-column grid.
 * Above the grid are sort tabs, a toggled selection layout and a filter panel with discount
 * toggles and a price range. init reads the arguments and sets default state, the views are then
 * bound and their listeners wired, and onViewCreated makes the first request. Sort-tab clicks,
 * filter submit, pull-to-refresh and load-more edit the shared fields (sort code, page number,
 * price range, selected discounts, dataList) and then call getService. getService builds the query
 * from those fields and appends parsed results to dataList, the same list the grid adapter shows,
 * while refreshState redraws the tab highlights from the flags.
 */
package com.belvonor.app.search;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.app.product.OnResetListener;
import com.belvonor.app.search.model.ModelSearchProduct;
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

import obvara.consumer.store.model.Store;
import obvara.consumer.view.Notify;

/**
 * 搜索结果列表
 */
public class SearchListFragment extends SearchFragment implements View.OnClickListener {
    /**
     * Taken from the "search_type" argument and left at 0 if absent. It is sent as the type
     * parameter and also picks clientType: 0, 1 and 2 send "1", 3 sends "3", and any other value
     * sends no clientType.
     */
    private int mallType;
    /**
     * Sort code sent with every request. init and freshClick set it to "1", saleClick to "2",
     * hotClick to "3", and priceClick to "4" or "5". refreshState reads it to pick the price arrow
     * icon.
     */
    private String sort;
    /**
     * Recomputed from seletecedDiscount at the start of each getService call, so any value kept
     * here between requests is overwritten.
     */
    private String discount = "";
    /**
     * Applied price bounds, copied from the typed inputs only when a submit passes validation.
     * endPrice stays empty until then, and while it is empty no price parameters are sent at all.
     */
    private String startPrice = "0";
    private String endPrice = "";
    /**
     * Tab highlight flags read by refreshState. Each sort click leaves exactly one of fresh, sale,
     * price and hot set. show is set together with fresh or hot, and filter always mirrors isOpen.
     */
    private boolean hot;
    private boolean price;
    private boolean sale;
    private boolean filter;
    private boolean fresh;
    private boolean show;
    /**
     * Search text from the "productName" argument, sent as the name parameter. It stays null when
     * the argument is missing.
     */
    private String productName;
    private LinearLayout seletedLayout;
    private RelativeLayout freshLayout;
    private RelativeLayout priceLayout;
    private RelativeLayout saleLayout;
    private RelativeLayout filterLayout;
    private RelativeLayout showLayout;
    private RelativeLayout hotLayout;
    private ImageView freshImg;
    private ImageView priceImg;
    private ImageView filterImg;
    private ImageView hotImg;
    private ImageView showImg;
    private TextView freshTv;
    private TextView priceTv;
    private TextView saleTv;
    private TextView filterTv;
    private TextView showTv;
    private TextView hotTv;
    private LinearLayout filter_alpha;
    private RefreshableRecyclerView refreshableRecyclerView;
    private RecyclerView filterRecyclerView;
    private TextView reset;
    private TextView submit;
    private LinearLayout filter_layout;

    /**
     * Grid adapter built on dataList itself, so adding to or clearing dataList changes what the
     * grid shows once notifyDataSetChanged runs.
     */
    private ProductAdapter<ModelSearchProduct> mAdapter;
    private List<ModelSearchProduct> dataList;
    private FilterAdapter filterAdapter;
    /**
     * Whether seletedLayout is shown. showClick toggles it and each sort-tab click clears it.
     */
    private boolean isSeleted;
    /**
     * Whether filter_layout is visible.
     */
    private boolean isOpen;
    /**
     * Discount ids picked in the filter panel: "1" from the miaosha toggle and "2" from the tejia
     * toggle. The toggles add an id only when it is absent, so the list holds at most these two,
     * and getService maps its size to one discount value.
     */
    private List<String> seletecedDiscount;
    /**
     * Raw text typed in the price fields, updated on each edit by the header's TextWatchers. It is
     * kept apart from startPrice and endPrice so that typing has no effect until submit.
     */
    private String inputStartPrice;
    private String inputEndPrice;
    /**
     * Shared handler for reset and submit, reached from both the fragment's own buttons and the
     * filter footer holder.
     */
    private OnResetListener resetListener = new OnResetListener() {
        @Override
        public void onReset() {
            // Reset only clears the panel and makes no request, so the results keep the old filter
            // until submit. notifyDataSetChanged rebinds the header, whose setText calls fire the
            // TextWatchers and so also reset the typed inputs to "0" and empty.
            hideSoftKeyBoard();
            startPrice = "0";
            endPrice = "";
            seletecedDiscount.clear();
            filterAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSubmit() {
            hideSoftKeyBoard();
            // The upper bound must be greater than the lower one, with an empty lower bound read
            // as 0. For example, 50 to 30 is rejected, and empty to 0 is rejected since 0 <= 0. An
            // empty upper bound always passes and removes the price filter.
            if (!TextUtils.isEmpty(inputEndPrice) && Double.valueOf(inputEndPrice) <= Double.valueOf(TextUtils.isEmpty(inputStartPrice) ? "0" : inputStartPrice)) {
                Notify.show("价格区间不正确");
            } else {
                // Applies the range and restarts at page 1 with an emptied list. getService reads
                // seletecedDiscount on every call, so the chosen discount ids go out with this
                // request too.
                startPrice = TextUtils.isEmpty(inputStartPrice) ? "0" : inputStartPrice;
                endPrice = inputEndPrice;
                pagenum = 1;
                dataList.clear();
                isOpen = false;
                filter_layout.setVisibility(View.GONE);
                filter = false;
                refreshState();
                getService();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so dataList and the default state exist when initViews builds
        // the adapter.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from XML are not applied.
        View view = inflater.inflate(
                R.layout.v30_fragment_product_search_result, null);
        findViews(view);
        return view;
    }

    /**
     * Binds every view by id, then calls initViews and registerViews in that order. The order
     * matters because registerViews sets listeners on mAdapter, which only initViews creates.
     */
    protected void findViews(View view) {
        seletedLayout = (LinearLayout) view
                .findViewById(R.id.product_filter_seletedlayout);
        filter_alpha = (LinearLayout) view.findViewById(R.id.filter_alpha);
        freshLayout = (RelativeLayout) view
                .findViewById(R.id.product_filter_freshlayout);
        priceLayout = (RelativeLayout) view
                .findViewById(R.id.product_filter_pricelayout);
        saleLayout = (RelativeLayout) view
                .findViewById(R.id.product_filter_salelayout);
        filterLayout = (RelativeLayout) view
                .findViewById(R.id.product_filter_filterlayout);
        showLayout = (RelativeLayout) view
                .findViewById(R.id.product_filter_showlayout);
        hotLayout = (RelativeLayout) view
                .findViewById(R.id.product_filter_hotlayout);

        freshImg = (ImageView) view.findViewById(R.id.product_filter_freshicon);
        priceImg = (ImageView) view.findViewById(R.id.product_filter_priceicon);
        filterImg = (ImageView) view
                .findViewById(R.id.product_filter_filtericon);
        hotImg = (ImageView) view.findViewById(R.id.product_filter_hoticon);
        showImg = (ImageView) view.findViewById(R.id.product_filter_showicon);
        freshTv = (TextView) view.findViewById(R.id.product_filter_freshtv);
        priceTv = (TextView) view.findViewById(R.id.product_filter_pricetv);
        saleTv = (TextView) view.findViewById(R.id.product_filter_saletv);
        filterTv = (TextView) view.findViewById(R.id.product_filter_filtertv);
        showTv = (TextView) view.findViewById(R.id.product_filter_showtv);
        hotTv = (TextView) view.findViewById(R.id.product_filter_hottv);
        refreshableRecyclerView = (RefreshableRecyclerView) view.findViewById(R.id.refreshable_recyclerview);
        filterRecyclerView = (RecyclerView) view.findViewById(R.id.filter_recyclerview);
        reset = (TextView) view.findViewById(R.id.filter_reset);
        submit = (TextView) view.findViewById(R.id.filter_submit);
        filter_layout = (LinearLayout) view.findViewById(R.id.filter_layout);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // 128 out of 255 makes the background of filter_alpha about half opaque.
        filter_alpha.getBackground().setAlpha(128);
        // Draws the initial highlights from init's defaults, with fresh and show on.
        refreshState();
        mAdapter = new ProductAdapter<ModelSearchProduct>(getActivity(), dataList);
        // Tells the generic adapter how to read the image, name and price from each result.
        mAdapter.setValueGetter(new ValueGetter<ModelSearchProduct>() {

            @Override
            public String getImage(ModelSearchProduct model) {
                return model.getImg();
            }

            @Override
            public String getName(ModelSearchProduct model) {
                return model.getName();
            }

            @Override
            public double getPrice(ModelSearchProduct model) {
                return model.getPrice();
            }

        });

        // Results are laid out two per row, while the filter panel below uses a single vertical
        // list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        refreshableRecyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
        refreshableRecyclerView.getRecyclerView().setAdapter(mAdapter);

        filterAdapter = new FilterAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        filterRecyclerView.setLayoutManager(linearLayoutManager);
        filterRecyclerView.setAdapter(filterAdapter);
    }

    @Override
    protected void registerViews() {
        filter_alpha.setOnClickListener(this);
        freshLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
        showLayout.setOnClickListener(this);
        // Load-more starts enabled. It is turned off after a short page and turned back on
        // whenever a query restarts at page 1.
        refreshableRecyclerView.setCanLoadMore(true);
        submit.setOnClickListener(this);
        reset.setOnClickListener(this);

        // Pull-to-refresh repeats the current query from page 1, keeping the sort, price and
        // discount settings.
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshableRecyclerView.setCanLoadMore(true);
                pagenum = 1;
                dataList.clear();
                getService();
            }
        });
        refreshableRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // Advances the page before the request. onFail steps it back, so the next
                // load-more asks for the same page again.
                pagenum++;
                getService();
            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // The click position indexes dataList directly, which works because the adapter
                // shows that same list.
                ModelSearchProduct local = dataList.get(itemPosition);
                showProductDetail(local.getSpuId());
            }
        });
    }

    /**
     * Sets first-run defaults and reads the fragment arguments. Absent keys leave mallType at 0
     * and productName null.
     */
    private void init() {
        dataList = new ArrayList<ModelSearchProduct>();
        seletecedDiscount = new ArrayList<String>();
        fresh = true;
        sale = false;
        price = false;
        filter = false;
        hot = false;
        isOpen = false;
        isSeleted = false;
        show = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("search_type")) {
                mallType = bundle.getInt("search_type");
            }
            if (bundle.containsKey("productName")) {
                productName = bundle.getString("productName");
            }
        }
        // Starts at page 1 with 20 items per page and sort "1". This is the same state freshClick
        // sets, so the fresh tab begins active.
        pagenum = 1;
        pagesize = 20;
        sort = "1";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Issues the first request only once views exist, because getService touches
        // refreshableRecyclerView and mAdapter.
        getService();
    }


    /**
     * Does nothing when fresh is already active. Otherwise it closes the filter and selection
     * layouts, makes fresh the only sort tab with show on, sets showTv text, and reloads from page
     * 1 with sort "1".
     */
    private void freshClick() {
        hideSoftKeyBoard();
        if (!fresh) {
            isOpen = false;
            filter_layout.setVisibility(View.GONE);
            fresh = true;
            sale = false;
            filter = false;
            show = true;
            price = false;
            isSeleted = false;
            hot = false;
            seletedLayout.setVisibility(View.GONE);
            showTv.setText("最新");
            sort = "1";
            refreshState();
            pagenum = 1;
            dataList.clear();
            getService();
        }
    }

    /**
     * Same pattern as freshClick for the sale tab: no-op when already active, otherwise sort "2",
     * show off, both layouts closed, and a reload from page 1.
     */
    private void saleClick() {
        hideSoftKeyBoard();
        if (!sale) {
            isOpen = false;
            filter_layout.setVisibility(View.GONE);
            fresh = false;
            sale = true;
            price = false;
            show = false;
            hot = false;
            filter = false;
            isSeleted = false;
            seletedLayout.setVisibility(View.GONE);
            sort = "2";
            refreshState();
            pagenum = 1;
            dataList.clear();
            getService();
        }
    }

    /**
     * Unlike the other tabs, a second click on price still reloads, flipping the sort code and
     * restarting at page 1. A first click always starts with "5".
     */
    private void priceClick() {
        hideSoftKeyBoard();
        if (price) {
            isOpen = false;
            filter_layout.setVisibility(View.GONE);
            // toggle between ascending ("5") and descending ("4") price order
            if (sort.equals("5")) {
                sort = "4";
            } else if (sort.equals("4")) {
                sort = "5";
            }
            pagenum = 1;
            dataList.clear();
            // refreshState runs after the flip so the price arrow matches the new code.
            refreshState();
            getService();
        } else {
            isOpen = false;
            filter_layout.setVisibility(View.GONE);
            sort = "5";
            fresh = false;
            sale = false;
            filter = false;
            show = false;
            price = true;
            hot = false;
            isSeleted = false;
            seletedLayout.setVisibility(View.GONE);
            refreshState();
            pagenum = 1;
            dataList.clear();
            getService();
        }
    }

    /**
     * Mirrors freshClick for the hot tab with sort "3". show is set too and showTv text replaced,
     * so the show tab reflects whichever of fresh or hot is chosen.
     */
    private void hotClick() {
        hideSoftKeyBoard();
        if (!hot) {
            isOpen = false;
            filter_layout.setVisibility(View.GONE);
            fresh = false;
            show = true;
            sale = false;
            price = false;
            filter = false;
            hot = true;
            isSeleted = false;
            seletedLayout.setVisibility(View.GONE);
            showTv.setText("人气");
            sort = "3";
            refreshState();
            pagenum = 1;
            dataList.clear();
            getService();
        }
    }

    /**
     * Only toggles seletedLayout visibility and isSeleted, with no request. It is reached from
     * both the show tab and a click on filter_alpha.
     */
    private void showClick() {
        if (isSeleted) {
            isSeleted = false;
            refreshState();
            seletedLayout.setVisibility(View.GONE);
        } else {
            isSeleted = true;
            refreshState();
            seletedLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens or closes the filter panel without querying. filter follows isOpen so the tab
     * highlight matches the panel.
     */
    private void filterClick() {
        if (isOpen) {
            filter = false;
            isOpen = false;
            filter_layout.setVisibility(View.GONE);
        } else {
            filter = true;
            isOpen = true;
            filter_layout.setVisibility(View.VISIBLE);
        }
        refreshState();
    }

    /**
     * Returns every tab to its unselected colour and icon, so refreshState only has to apply the
     * active highlights on top.
     */
    private void cleanSortState() {
        freshTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        freshImg.setVisibility(View.INVISIBLE);
        showImg.setImageResource(R.drawable.cbb_ysc_nor);
        showTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        priceImg.setImageResource(R.drawable.switch_ysc_jg);
        priceTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        saleTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        filterImg.setImageResource(R.drawable.switch_ysc_sx_nor);
        filterTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        showImg.setImageResource(R.drawable.cbb_ysc_nor);
        showTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        hotTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        hotImg.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run after any flag change, since the highlights are never updated on their own. Each
     * flag adds its highlight independently of the others.
     */
    private void refreshState() {
        cleanSortState();
        if (show) {
            showImg.setImageResource(R.drawable.cbb_ysc_pre);
            showTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (fresh) {
            freshImg.setVisibility(View.VISIBLE);
            freshTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (sale) {
            saleTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (filter) {
            filterImg.setImageResource(R.drawable.switch_ysc_sx_pre);
            filterTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (price) {
            // While price is set, sort is "4" or "5" because priceClick only assigns those, so one
            // of these two icons is always chosen.
            if (sort.equals("4")) {
                priceImg.setImageResource(R.drawable.switch_ysc_cgzd);
            } else if (sort.equals("5")) {
                priceImg.setImageResource(R.drawable.switch_ysc_cdzg);
            }
            priceTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (hot) {
            hotImg.setVisibility(View.VISIBLE);
            hotTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_alpha:
            case R.id.product_filter_showlayout:
                showClick();
                break;
            case R.id.product_filter_freshlayout:
                freshClick();
                break;
            case R.id.product_filter_pricelayout:
                priceClick();
                break;
            case R.id.product_filter_salelayout:
                saleClick();
                break;
            case R.id.product_filter_filterlayout:
                filterClick();
                break;
            case R.id.product_filter_hotlayout:
                hotClick();
                break;
            case R.id.filter_reset:
                resetListener.onReset();
                break;
            case R.id.filter_submit:
                resetListener.onSubmit();
                break;
        }
    }

    /**
     * Builds one search request from the current fields and appends its results to dataList.
     * Callers reset pagenum to 1 and clear dataList first whenever a new query starts.
     */
    private void getService() {
        // On page 1 this re-enables load-more, which a previous short page may have turned off. It
        // also redraws the grid so the cleared list shows empty while the request runs.
        if (pagenum == 1) {
            refreshableRecyclerView.setCanLoadMore(true);
            mAdapter.notifyDataSetChanged();
        }
        Request request = new Request();
        request.setUrl("http://api.shop.example/hapi/product/productManage/commodity/searchCommodityByParticiple");
        request.addRequestParam("pagenum", pagenum + "");
        request.addRequestParam("pagesize", pagesize + "");
        request.addRequestParam("sort", sort);
        request.addRequestParam("name", productName);
        request.addRequestParam("type", String.valueOf(mallType));
        request.addRequestParam("spId", Store.getStore().getStoreId());
        switch (mallType) {
            case 0:
            case 1:
            case 2:
                request.addRequestParam("clientType", "1");
                break;
            case 3:
                request.addRequestParam("clientType", "3");
                break;
        }
        // Two selected ids map to "0", one id maps to that id, and none sends no discount
        // parameter. For example, selecting only "1" sends discount=1, and selecting both sends
        // discount=0.
        discount = "";
        int dsize = seletecedDiscount.size();
        if (dsize == 2) {
            discount = "0";
        } else if (dsize == 1) {
            discount = seletecedDiscount.get(0);
        }

        if (!TextUtils.isEmpty(discount)) {
            request.addRequestParam("discount", discount + "");
        }

        // Prices are sent only as a pair and only when an upper bound exists. A lower bound alone,
        // such as 10 to empty, is not sent.
        if (!TextUtils.isEmpty(endPrice)) {
            request.addRequestParam("startprice", startPrice);
            request.addRequestParam("endprice", endPrice);
        }

        MissionController.startRequestMission(getActivity(), request,
                new RequestListener() {

                    @Override
                    protected void onStart() {
                        // Only the first page shows the full loading view; later pages do not.
                        if (pagenum == 1) {
                            showLoading();
                        }
                    }

                    @Override
                    protected void onFail(MissionMessage missionMessage) {
                        // A failed later page rolls pagenum back so it matches the pages actually
                        // loaded. A failed first page shows the empty state instead.
                        if (pagenum > 1) {
                            pagenum--;
                        } else {
                            loadingEmpty();
                        }
                    }

                    @Override
                    protected void onSuccess(RequestMessage requestMessage) {
                        // An empty result body leaves the list unchanged and shows nothing extra.
                        if (!TextUtils.isEmpty(requestMessage.getResult())) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(requestMessage.getResult());
                                if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("dataList");
                                    // Entries that are not JSON objects are skipped, but length
                                    // still counts them for the short-page check below.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        int length = jsonArray.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject object = jsonArray.optJSONObject(i);
                                            if (object != null) {
                                                dataList.add(new ModelSearchProduct(object));
                                            }
                                        }
                                        // This fixed 20 matches the pagesize set in init. A page
                                        // shorter than that is taken as the last one, so load-more
                                        // stays off until a query restarting at page 1 turns it
                                        // back on.
                                        if (length < 20) {
                                            refreshableRecyclerView.setCanLoadMore(false);
                                        }
                                        // Returning here skips the empty-state check, since rows
                                        // were received.
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached when state is not SUCCESS, dataList is missing or empty, or
                            // parsing failed. The empty view shows only if no rows are held from
                            // earlier pages.
                            if (dataList.size() == 0) {
                                loadingEmpty();
                            }
                        }
                    }

                    @Override
                    protected void onFinish() {
                        // Clears the loading view, ends any swipe or load-more spinner, and
                        // redraws the grid with whatever dataList now holds.
                        hideLoading();
                        if (refreshableRecyclerView.getSwipeRefreshLayout().isRefreshing() || refreshableRecyclerView.isLoadingMore()) {
                            refreshableRecyclerView.complete();
                        }
                        mAdapter.notifyDataSetChanged();

                    }
                });
    }


    /**
     * Single-row adapter: getItemCount is 1 and position 0 maps to type 3, so only the header with
     * the discount toggles and price fields is built and bound. Type 4 and any other type produce
     * a footer holder.
     */
    private class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 4:
                    holder = new FootViewHolder(layoutInflater.inflate(R.layout.v30_fragment_product_footholder, null));
                    break;
                case 3:
                    // Inflated with a null parent, which is why HeadViewHolder sets its own
                    // full-width layout params.
                    holder = new HeadViewHolder(layoutInflater.inflate(R.layout.v30_fragment_product_headerholder, null));
                    break;
                default:
                    holder = new FootViewHolder(layoutInflater.inflate(R.layout.v30_fragment_product_footholder, null));
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 3;
            }
            return 4;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rebinding copies the applied startPrice and endPrice, not the typed text, into the
            // fields and restyles each toggle from seletecedDiscount. This is how onReset's
            // changes reach the screen.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 3:
                    HeadViewHolder headViewHolder = (HeadViewHolder) holder;
                    headViewHolder.end.setText(endPrice);
                    headViewHolder.start.setText(startPrice);
                    headViewHolder.containsButton("2", headViewHolder.tejia);
                    headViewHolder.containsButton("1", headViewHolder.miaosha);
                    break;
            }

        }
    }

    /**
     * Holds the filter header. Its toggles edit seletecedDiscount in place, and its price fields
     * feed inputStartPrice and inputEndPrice.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView baoyou;
        private TextView tejia;
        private TextView miaosha;
        private EditText start;
        private EditText end;
        private TextView youhui;
        private LinearLayout youhuilayout;

        public HeadViewHolder(View itemView) {
            super(itemView);
            baoyou = (TextView) itemView.findViewById(R.id.filter_baoyou);
            tejia = (TextView) itemView.findViewById(R.id.filter_tejia);
            miaosha = (TextView) itemView.findViewById(R.id.filter_miaosha);
            start = (EditText) itemView.findViewById(R.id.filter_et_start);
            end = (EditText) itemView.findViewById(R.id.filter_et_end);
            youhui = (TextView) itemView.findViewById(R.id.filter_youhui_title);
            youhuilayout = (LinearLayout) itemView.findViewById(R.id.filter_youhui_layout);
            // Full width and wrapped height, set here because inflating without a parent supplies
            // no layout params.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
            initViews();
        }

        private void initViews() {
            baoyou.setOnClickListener(this);
            tejia.setOnClickListener(this);
            miaosha.setOnClickListener(this);
            // Seeded before the watchers are added, so this first setText does not touch the typed
            // inputs; later setText calls in onBindViewHolder do.
            start.setText(startPrice);
            end.setText(endPrice);
            end.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed, so input made only of whitespace counts as empty in onSubmit.
                    inputEndPrice = s.toString().trim();
                }
            });
            start.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    inputStartPrice = s.toString().trim();
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_baoyou:
                    baoyouClick();
                    break;
                case R.id.filter_tejia:
                    tejiaClick();
                    break;
                case R.id.filter_miaosha:
                    miaoshaClick();
                    break;
            }
        }

        /**
         * Styles a toggle as selected (orange border, white text) when id is in seletecedDiscount,
         * and as unselected otherwise.
         */
        private void containsButton(String id, TextView tv) {
            if (!seletecedDiscount.contains(id)) {
                tv.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
                tv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
            } else {
                tv.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                tv.setTextColor(getResources().getColor(R.color.white));
            }
        }

        private void baoyouClick() {
        }

        /**
         * Toggles id "2" and restyles the button at once without waiting for a rebind. The choice
         * reaches a request the next time getService runs.
         */
        private void tejiaClick() {
            if (seletecedDiscount.contains("2")) {
                seletecedDiscount.remove("2");
                tejia.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
                tejia.setTextColor(getResources().getColor(R.color.cart_item_store_name));
            } else {
                seletecedDiscount.add("2");
                tejia.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                tejia.setTextColor(getResources().getColor(R.color.white));
            }
        }

        /**
         * Same toggle as tejiaClick for id "1" on the miaosha button.
         */
        private void miaoshaClick() {
            if (seletecedDiscount.contains("1")) {
                seletecedDiscount.remove("1");
                miaosha.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
                miaosha.setTextColor(getResources().getColor(R.color.cart_item_store_name));
            } else {
                seletecedDiscount.add("1");
                miaosha.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                miaosha.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Footer row with its own reset and submit buttons, routed to the same resetListener as the
     * fragment-level buttons.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView reset;
        private TextView submit;

        public FootViewHolder(View itemView) {
            super(itemView);
            reset = (TextView) itemView.findViewById(R.id.filter_reset);
            submit = (TextView) itemView.findViewById(R.id.filter_submit);
            submit.setOnClickListener(this);
            reset.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_submit:
                    resetListener.onSubmit();
                    break;
                case R.id.filter_reset:
                    resetListener.onReset();
                    break;
            }
        }
    }

    /**
     * Only delegates to the superclass; no state here is refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
