/*
 * Shows a paged two-column product grid for one class id and mall type, with a row of sort tabs,
 * an expandable selection header and a filter panel. Once the view exists it fetches the filter
 * options (specifications, brands, attributes), drops empty groups, sizes the filter list, and
 * only then loads the first product page. Sort tabs, pull-to-refresh, load-more and the filter
 * submit button all set pagenum and call loadProducts, which rebuilds every query parameter from
 * the selection lists on each call. The filter adapter maps positions to a header row, an optional
 * brand row, specification groups and then attribute groups. Taps on filter values toggle entries
 * in selection lists that are kept parallel by index to the option lists.
 */
package com.belvonor.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.app.adapter.ItemInfoProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.ProductAdapter;
import com.belvonor.app.product.model.ModelAttr;
import com.belvonor.app.product.model.ModelFilterAttr;
import com.belvonor.app.product.model.ModelFilterBrand;
import com.belvonor.app.product.model.ModelFilterProduct;
import com.belvonor.app.product.model.ModelFilterSFC;
import com.belvonor.app.product.model.ModelSFC;
import com.belvonor.app.search.SearchActivity;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

/**
 * 商品列表页面
 *
 */
public class ProductListFragment extends LoadingFragment implements OnClickListener {

    private TextView titleText;
    private TextView searchButton;
    private EditText searchEdit;

    private LinearLayout selectedLayout;
    private LinearLayout filterPanel;
    private RefreshableRecyclerView refreshableList;
    private RecyclerView filterRecycler;
    private RelativeLayout emptyLayout;
    private LinearLayout searchLayout;
    private LinearLayout filterAlphaLayout;

    private RelativeLayout freshLayout;//综合排序
    private RelativeLayout priceLayout;//价格排序
    private RelativeLayout saleLayout;//销量排序
    private RelativeLayout filterLayout;//筛选布局
    private RelativeLayout showLayout;//显示布局
    private RelativeLayout hotLayout;//人气布局
    private TextView submitButton;
    private TextView resetButton;

    private ImageView freshIcon;
    private ImageView priceIcon;
    private ImageView filterIcon;
    private ImageView showIcon;
    private ImageView hotIcon;

    private TextView freshTv;
    private TextView priceTv;
    private TextView filterTv;
    private TextView saleTv;
    private TextView showTv;
    private TextView hotTv;

    /**
     * The same list instance is handed to productAdapter, so the grid shows whatever is added to
     * or cleared from it here once notifyDataSetChanged runs.
     */
    private List<ModelFilterProduct> productList;//商品列表
    private ProductListAdapter filterAdapter;//过滤适配器
    private ProductAdapter<ModelFilterProduct> productAdapter;//商品适配器

    /**
     * Option lists filled by loadFilterData; computeItemCount later removes specification and
     * attribute groups that have no values.
     */
    private List<ModelFilterBrand> brandFilters;//品牌过滤
    private List<ModelFilterSFC> sfcFilters;//规格过滤
    private List<ModelFilterAttr> attrFilters;//属性过滤

    /**
     * Brand selection is a flat list, while specification and attribute selections hold one group
     * per option group at the same index, so option index i and selection index i always describe
     * the same group.
     */
    private List<ModelFilterBrand> selectedBrands;  //已选品牌过滤
    private List<ModelFilterSFC> selectedSfcs;      //已选规格过滤
    private List<ModelFilterAttr> selectedAttrs;    //已选属性过滤
    /**
     * Holds the discount codes "1" and/or "2", toggled from the header row and turned into the
     * single discount parameter in loadProducts.
     */
    private List<String> selectedDiscounts;             //已选优惠过滤

    /**
     * Raw trimmed text of the price edits; startPrice and endPrice hold the values actually sent.
     */
    private String priceStartInput;//价格区间
    private String priceEndInput;

    private String classId;

    private int mallType;

    /**
     * Row count of the filter list, set by computeItemCount; it stays 0, so the panel list is
     * empty, until the filter request ends.
     */
    private int itemCount;

    /**
     * Number of non-empty specification and attribute groups, used by getItemViewType to place
     * group rows after the header and brand rows.
     */
    private int sfcGroupCount;
    private int attrGroupCount;

    /**
     * Sort code sent as "sort": "1" from toggleFresh, "2" from toggleSale, "3" from toggleHot, and
     * "4" or "5" from togglePrice.
     */
    private String sortParam = "";
    private String discountParam = "";
    private String brandParam = "";
    private String attributeParam = "";
    private String specificationParam = "";
    /**
     * Start price defaults to "0" so the range check in onEnd and the startprice parameter always
     * have a number when an end price is set.
     */
    private String startPrice = "0";
    private String endPrice = "";

    /**
     * Tab highlight flags read by updateTabStyles; more than one can be true at once, for example
     * newestSort together with hotSort.
     */
    private boolean defaultSort;//综合排序
    private boolean saleSort;//销量排序
    private boolean newestSort;
    private boolean priceSort;//价格排序
    private boolean filterSelected;//筛选
    private boolean hotSort;//人气排序

    /**
     * filterPanelShown tracks the filter panel's visibility; headerExpanded tracks the
     * selected-values header shown by the show tab.
     */
    private boolean filterPanelShown;
    private boolean headerExpanded;
    /**
     * Shared scratch flag set by each toggle branch in filterItemListener to tell whether a
     * matching id was found and removed.
     */
    private boolean itemToggled = false;

    /**
     * Reset and submit actions for the filter panel, called from onClick for the reset and submit
     * buttons.
     */
    private OnPageActionListener filterActionListener = new OnPageActionListener() {
        @Override
        public void onStart() {
            hideSoftKeyBoard();

            selectedBrands.clear();

            // Only the values inside each group are cleared, not the group objects, so selection
            // indexes stay aligned with sfcFilters and attrFilters.
            int size = selectedSfcs.size();
            for (int i = 0; i < size; i++) {
                selectedSfcs.get(i).getVlist().clear();
            }

            size = selectedAttrs.size();
            for (int i = 0; i < size; i++) {
                selectedAttrs.get(i).getVlist().clear();
            }

            selectedDiscounts.clear();

            startPrice = "0";
            endPrice = "";

            // Redraws the whole panel so the header row refills its price edits and discount
            // styles and every chip loses its selected color.
            filterAdapter.notifyDataSetChanged();
        }

        @Override
        public void onEnd() {
            hideSoftKeyBoard();
            // The range is checked only when an end price is given; for example start "50" and end
            // "30" gives 30 <= 50, so a notice is shown and the panel stays open without
            // reloading.
            if (!TextUtils.isEmpty(endPrice)) {
                if (Double.valueOf(endPrice) <= Double.valueOf(startPrice)) {
                    Notify.show("价格区间不正确");
                    return;
                }
            }
            // Restarting from page 1 with an empty list makes the new results replace the old ones
            // instead of being appended.
            pagenum = 1;
            productList.clear();
            filterPanelShown = false;
            filterPanel.setVisibility(View.GONE);
            filterSelected = false;
            updateTabStyles();
            loadProducts();
        }
    };

    /**
     * Toggles one filter value; type 0 is attribute, 1 is brand and 2 is specification, the same
     * codes used as view types and in FilterItemAdapter.
     */
    private OnValuesChangedListener filterItemListener = new OnValuesChangedListener() {
        @Override
        public void onValuesChanged(int groupIndex, int position, int type) {
            hideSoftKeyBoard();
            if (type == 0) {//attr过滤
                itemToggled = false;
                // The tapped value comes from the option list and is matched by id in the parallel
                // selection group; if it is found it is removed, otherwise added. A first tap on a
                // value selects it and a second tap deselects it.
                ModelAttr selectedAttr = attrFilters.get(groupIndex).getVlist().get(position);
                ModelFilterAttr filterGroup = selectedAttrs.get(groupIndex);
                List<ModelAttr> attrValues = filterGroup.getVlist();
                int size = attrValues.size();
                for (int i = 0; i < size; i++) {
                    if (attrValues.get(i).getId().equals(selectedAttr.getId())) {
                        attrValues.remove(i);
                        itemToggled = true;
                        break;
                    }
                }
                if (!itemToggled) {
                    attrValues.add(selectedAttr);
                }
                // The edited list is written back into its group and the group back into its slot
                // at groupIndex.
                filterGroup.setVlist(attrValues);
                selectedAttrs.set(groupIndex, filterGroup);
            } else if (type == 1) {//brand过滤
                itemToggled = false;
                // Brands form a single group, so only position is used here and groupIndex is
                // ignored.
                ModelFilterBrand brand = brandFilters.get(position);
                int size = selectedBrands.size();
                for (int i = 0; i < size; i++) {
                    if (selectedBrands.get(i).getId().equals(brand.getId())) {
                        selectedBrands.remove(i);
                        itemToggled = true;
                        break;
                    }
                }
                if (!itemToggled) {
                    selectedBrands.add(brand);
                }
            } else if (type == 2) {//sfc过滤
                itemToggled = false;
                ModelSFC selectedSFC = sfcFilters.get(groupIndex).getVlist().get(position);
                ModelFilterSFC filterGroup = selectedSfcs.get(groupIndex);
                List<ModelSFC> sfcValues = filterGroup.getVlist();
                int size = sfcValues.size();
                for (int i = 0; i < size; i++) {
                    if (sfcValues.get(i).getId().equals(selectedSFC.getId())) {
                        sfcValues.remove(i);
                        itemToggled = true;
                        break;
                    }
                }
                if (!itemToggled) {
                    sfcValues.add(selectedSFC);
                }
                filterGroup.setVlist(sfcValues);
                selectedSfcs.set(groupIndex, filterGroup);
            }
            // A full redraw is needed because each chip computes its selected color when it is
            // bound.
            filterAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.v30_fragment_product_list);
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFilterData();
    }

    /**
     * Sets the default state, which matches what toggleFresh sets: sort "1" with defaultSort and
     * newestSort on, and the panels hidden.
     */
    private void initData() {
        productList = new ArrayList<>();
        brandFilters = new ArrayList<>();

        selectedBrands = new ArrayList<>();
        selectedSfcs = new ArrayList<>();
        selectedAttrs = new ArrayList<>();
        selectedDiscounts = new ArrayList<>();

        attrFilters = new ArrayList<>();
        sfcFilters = new ArrayList<>();

        sortParam = "1";
        defaultSort = true;
        saleSort = false;
        priceSort = false;
        filterSelected = false;
        hotSort = false;
        filterPanelShown = false;
        headerExpanded = false;
        newestSort = true;

        // Arguments are optional; without "filter_classid" classId stays null, and without
        // "filter_mall" mallType stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("filter_classid")) {
                classId = bundle.getString("filter_classid");
            }
            if (bundle.containsKey("filter_mall")) {
                mallType = bundle.getInt("filter_mall");
            }
        }

        pagenum = 1;
        // Page size 20 matches the literal 20 in loadProducts that decides whether another page
        // may exist.
        pagesize = 20;

        sfcGroupCount = 0;
        attrGroupCount = 0;
    }

    /**
     * 查找组件
     */
    @Override
    protected void findViews() {
        getContainerActivity().hideTitleBar();

        searchLayout = (LinearLayout) contentView.findViewById(R.id.search_layout);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.empty_layout);

        selectedLayout = (LinearLayout) contentView.findViewById(R.id.product_filter_seletedlayout);
        filterAlphaLayout = (LinearLayout) contentView.findViewById(R.id.filter_alpha);

        freshLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_freshlayout);
        priceLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_pricelayout);
        saleLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_salelayout);
        filterLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_filterlayout);
        showLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_showlayout);
        hotLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_hotlayout);

        freshIcon = (ImageView) contentView.findViewById(R.id.product_filter_freshicon);
        priceIcon = (ImageView) contentView.findViewById(R.id.product_filter_priceicon);
        filterIcon = (ImageView) contentView.findViewById(R.id.product_filter_filtericon);
        hotIcon = (ImageView) contentView.findViewById(R.id.product_filter_hoticon);
        showIcon = (ImageView) contentView.findViewById(R.id.product_filter_showicon);

        freshTv = (TextView) contentView.findViewById(R.id.product_filter_freshtv);
        priceTv = (TextView) contentView.findViewById(R.id.product_filter_pricetv);
        saleTv = (TextView) contentView.findViewById(R.id.product_filter_saletv);
        filterTv = (TextView) contentView.findViewById(R.id.product_filter_filtertv);
        showTv = (TextView) contentView.findViewById(R.id.product_filter_showtv);
        hotTv = (TextView) contentView.findViewById(R.id.product_filter_hottv);

        refreshableList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        filterRecycler = (RecyclerView) contentView.findViewById(R.id.filter_recyclerview);

        titleText = (TextView) findViewById(R.id.search_title);
        searchButton = (TextView) findViewById(R.id.search_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        resetButton = (TextView) contentView.findViewById(R.id.filter_reset);
        submitButton = (TextView) contentView.findViewById(R.id.filter_submit);
        filterPanel = (LinearLayout) contentView.findViewById(R.id.filter_layout);

        // initViews runs before registerViews so the adapters and list setup exist before any
        // listener can fire.
        initViews();
        registerViews();
    }

    @Override
    protected void registerViews() {
        searchLayout.setOnClickListener(this);
        freshLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
        showLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        contentView.findViewById(R.id.search_back).setOnClickListener(this);

        refreshableList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched back on because a short page may have turned it off; the
                // list is then cleared and page 1 reloaded.
                refreshableList.setCanLoadMore(true);
                pagenum = 1;
                productList.clear();
                loadProducts();
            }
        });
        refreshableList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // Advances one page; loadProducts appends the results to productList without
                // clearing it.
                pagenum++;
                loadProducts();
            }
        });

        searchButton.setOnClickListener(this);

        filterAlphaLayout.setOnClickListener(this);
    }

    /**
     * 初始化组件
     */
    @Override
    protected void initViews() {
        // An alpha of 128 out of 255 makes the overlay background half transparent.
        filterAlphaLayout.getBackground().setAlpha(128);

        productAdapter = new ProductAdapter<>(getActivity(), productList);
        productAdapter.setInfoProvider(new ItemInfoProvider<ModelFilterProduct>() {
            @Override
            public String getImageUrl(ModelFilterProduct itemModel) {
                return itemModel.getImg();
            }

            @Override
            public double getPrice(ModelFilterProduct itemModel) {
                return itemModel.getPrice();
            }

            @Override
            public String getName(ModelFilterProduct itemModel) {
                return itemModel.getName();
            }
        });
        productAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes productList directly because the adapter renders that same
                // list.
                ModelFilterProduct product = productList.get(position);
                showProductDetail(product.getSpuId());
            }
        });
        // Products are laid out two per row.
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 2);
        refreshableList.getRecyclerView().setLayoutManager(gridManager);
        refreshableList.getRecyclerView().setAdapter(productAdapter);

        filterAdapter = new ProductListAdapter();
        LinearLayoutManager linearManager = new LinearLayoutManager(getActivity());
        filterRecycler.setLayoutManager(linearManager);
        filterRecycler.setAdapter(filterAdapter);


        // Values other than 0 to 3 leave the title text as it is in the layout.
        switch (mallType) {
            case 0:
                titleText.setText("全部");
                break;
            case 1:
                titleText.setText("易商城");
                break;
            case 2:
                titleText.setText("易商圈");
                break;
            case 3:
                titleText.setText("农特馆");
                break;
        }

        // Applies the initial highlight from the defaults set in initData.
        updateTabStyles();
    }

    /**
     * 默认下的标签样式
     */
    private void resetTabStyles() {
        // Every style update runs through here, so this also turns load-more back on each time the
        // tabs are redrawn.
        refreshableList.setCanLoadMore(true);
        freshTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        freshIcon.setVisibility(View.INVISIBLE);

        showIcon.setImageResource(R.drawable.cbb_ysc_nor);
        showTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));

        priceIcon.setImageResource(R.drawable.switch_ysc_jg);
        priceTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));

        saleTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));

        filterIcon.setImageResource(R.drawable.switch_ysc_sx_nor);
        filterTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));

        showIcon.setImageResource(R.drawable.cbb_ysc_nor);
        showTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));

        hotTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        hotIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 更新当前布局样式
     */
    private void updateTabStyles() {
        // All tabs are first reset to the plain style, then each tab whose flag is true is
        // highlighted. After toggleHot, for example, both the show tab and the hot tab are lit.
        resetTabStyles();
        if (newestSort) {
            showIcon.setImageResource(R.drawable.cbb_ysc_pre);
            showTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (defaultSort) {
            freshIcon.setVisibility(View.VISIBLE);
            freshTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (saleSort) {
            saleTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (filterSelected) {
            filterIcon.setImageResource(R.drawable.switch_ysc_sx_pre);
            filterTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (priceSort) {
            // The price icon shows which of the two price sort codes is active.
            if (sortParam.equals("4")) {
                priceIcon.setImageResource(R.drawable.switch_ysc_cgzd);
            } else if (sortParam.equals("5")) {
                priceIcon.setImageResource(R.drawable.switch_ysc_cdzg);
            }
            priceTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (hotSort) {
            hotIcon.setVisibility(View.VISIBLE);
            hotTv.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 重置排序
     */
    private void toggleFresh() {
        // Does nothing when this sort is already active; otherwise it closes the filter panel,
        // clears the other sorts and reloads page 1 with sort "1".
        if (!defaultSort) {
            hideSoftKeyBoard();
            filterPanelShown = false;
            filterPanel.setVisibility(View.GONE);
            defaultSort = true;
            saleSort = false;
            newestSort = true;
            priceSort = false;
            filterSelected = false;
            headerExpanded = false;
            hotSort = false;
            selectedLayout.setVisibility(View.GONE);
            // The show tab label changes with the sort: toggleFresh sets one text and toggleHot
            // sets the other.
            showTv.setText("最新");
            sortParam = "1";
            updateTabStyles();
            pagenum = 1;
            productList.clear();
            loadProducts();
        }
    }

    /**
     * 销量排序
     */
    private void toggleSale() {
        // Same pattern as toggleFresh, with sort "2"; a repeat tap while sales sort is active does
        // nothing.
        if (!saleSort) {
            hideSoftKeyBoard();
            filterPanelShown = false;
            filterPanel.setVisibility(View.GONE);
            defaultSort = false;
            saleSort = true;
            priceSort = false;
            filterSelected = false;
            newestSort = false;
            hotSort = false;
            headerExpanded = false;
            selectedLayout.setVisibility(View.GONE);
            sortParam = "2";
            updateTabStyles();
            pagenum = 1;
            productList.clear();
            loadProducts();
        }
    }

    /**
     * 价格排序
     */
    private void togglePrice() {
        hideSoftKeyBoard();
        // A second tap on the price tab flips the direction and reloads: "5" becomes "4" and "4"
        // becomes "5". The first tap always starts at "5".
        if (priceSort) {
            filterPanelShown = false;
            filterPanel.setVisibility(View.GONE);
            if (sortParam.equals("5")) {
                sortParam = "4";
            } else if (sortParam.equals("4")) {
                sortParam = "5";
            }
            pagenum = 1;
            productList.clear();
            updateTabStyles();
            loadProducts();
        } else {
            filterPanelShown = false;
            filterPanel.setVisibility(View.GONE);
            sortParam = "5";
            defaultSort = false;
            filterSelected = false;
            saleSort = false;
            newestSort = false;
            priceSort = true;
            hotSort = false;
            headerExpanded = false;
            selectedLayout.setVisibility(View.GONE);
            updateTabStyles();
            pagenum = 1;
            productList.clear();
            loadProducts();
        }
    }

    /**
     * 人气排序
     */
    private void toggleHot() {
        hideSoftKeyBoard();
        // Sort "3" also turns newestSort on, so both the show and hot tabs are highlighted; a
        // repeat tap does nothing.
        if (!hotSort) {
            filterPanelShown = false;
            filterPanel.setVisibility(View.GONE);
            defaultSort = false;
            newestSort = true;
            saleSort = false;
            filterSelected = false;
            priceSort = false;
            hotSort = true;
            headerExpanded = false;
            selectedLayout.setVisibility(View.GONE);
            showTv.setText("人气");
            sortParam = "3";
            updateTabStyles();
            pagenum = 1;
            productList.clear();
            loadProducts();
        }
    }

    /**
     * 切换过滤状态布局
     */
    private void toggleSelectedPanel() {
        // Flips the visibility of the selected-values header; it is reached both from the show tab
        // and from the dimmed overlay.
        if (headerExpanded) {
            headerExpanded = false;
            updateTabStyles();
            selectedLayout.setVisibility(View.GONE);
        } else {
            headerExpanded = true;
            updateTabStyles();
            selectedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 过滤布局
     */
    private void toggleFilterPanel() {
        // The filter tab highlight follows the panel's visibility; opening or closing the panel
        // alone does not reload products.
        if (filterPanelShown) {
            filterSelected = false;
            filterPanelShown = false;
            filterPanel.setVisibility(View.GONE);
        } else {
            filterSelected = true;
            filterPanelShown = true;
            filterPanel.setVisibility(View.VISIBLE);
        }
        updateTabStyles();
    }

    /**
     * 搜索方法
     */
    private void startSearch() {
        // Hands the mall type and the trimmed search text to SearchActivity.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchActivity.class);
        intent.putExtra("search_type", mallType);
        intent.putExtra("search_name", searchEdit.getText().toString().trim());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Reset and submit go through filterActionListener so they share the panel's reset and
        // validation code.
        switch (view.getId()) {
            case R.id.search_back://返回
                getActivity().finish();
                break;
            case R.id.search_search:
                startSearch();
                break;
            case R.id.product_filter_freshlayout://重置
                toggleFresh();
                break;
            case R.id.product_filter_hotlayout://人气
                toggleHot();
                break;
            case R.id.product_filter_salelayout://销量
                toggleSale();
                break;
            case R.id.product_filter_pricelayout://价格
                togglePrice();
                break;
            case R.id.filter_reset:
                filterActionListener.onStart();
                break;
            case R.id.filter_submit:
                filterActionListener.onEnd();
                break;
            case R.id.filter_alpha:
            case R.id.product_filter_showlayout:
                toggleSelectedPanel();
                break;
            case R.id.product_filter_filterlayout:
                toggleFilterPanel();
                break;
        }
    }

    private class FilterFootHolder extends ViewHolder implements OnClickListener {

        private TextView footTextA;
        private TextView footTextB;

        public FilterFootHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }

    }

    /**
     * Position 0 of the filter list: three discount chips and the price range edits.
     */
    private class FilterHeaderHolder extends ViewHolder implements OnClickListener {

        private TextView baoyouText;
        private TextView tejiaText;
        private TextView miaoshaText;
        private EditText startPriceEdit;
        private EditText endPriceEdit;

        public FilterHeaderHolder(View itemview) {
            super(itemview);
            baoyouText = (TextView) itemview.findViewById(R.id.filter_baoyou);
            tejiaText = (TextView) itemview.findViewById(R.id.filter_tejia);
            miaoshaText = (TextView) itemview.findViewById(R.id.filter_miaosha);

            startPriceEdit = (EditText) itemview.findViewById(R.id.filter_et_start);
            endPriceEdit = (EditText) itemview.findViewById(R.id.filter_et_end);

            itemview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            bindListeners();
        }

        private void bindListeners() {
            // Chip styles are set from selectedDiscounts, with "2" for tejia and "1" for miaosha.
            updateButtonStyle("2", tejiaText);
            updateButtonStyle("1", miaoshaText);
            baoyouText.setOnClickListener(this);
            tejiaText.setOnClickListener(this);
            miaoshaText.setOnClickListener(this);
            // The edits are filled before the watchers are attached. Later fills in
            // onBindViewHolder do fire the watchers, which write the same values back.
            startPriceEdit.setText(startPrice);
            endPriceEdit.setText(endPrice);
            endPriceEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // endPrice may become empty; that means no price range is sent.
                    priceEndInput = editable.toString().trim();
                    endPrice = priceEndInput;
                }
            });
            startPriceEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    priceStartInput = editable.toString().trim();
                    // An empty start field becomes "0", so clearing it still leaves a number for
                    // the range check and the request.
                    startPrice = TextUtils.isEmpty(priceStartInput) ? "0" : priceStartInput;
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_miaosha:
                    onMiaoshaClick();
                    break;
                case R.id.filter_tejia:
                    onTejiaClick();
                    break;
                case R.id.filter_baoyou:
                    onBaoyouClick();
                    break;
                default:
                    break;
            }
        }

        /**
         * A selected code gets the orange background with white text; an unselected one gets the
         * white background with the plain text color.
         */
        private void updateButtonStyle(String id, TextView textView) {
            if (!selectedDiscounts.contains(id)) {
                textView.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
                textView.setTextColor(getResources().getColor(R.color.cart_item_store_name));
            } else {
                textView.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                textView.setTextColor(getResources().getColor(R.color.white));
            }
        }

        private void onBaoyouClick() {

        }

        /**
         * Toggles code "2" in selectedDiscounts and restyles the chip directly, without a list
         * redraw.
         */
        private void onTejiaClick() {
            if (selectedDiscounts.contains("2")) {
                selectedDiscounts.remove("2");
                tejiaText.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
                tejiaText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
            } else {
                selectedDiscounts.add("2");
                tejiaText.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                tejiaText.setTextColor(getResources().getColor(R.color.white));
            }
        }

        /**
         * The same toggle for code "1".
         */
        private void onMiaoshaClick() {
            if (selectedDiscounts.contains("1")) {
                selectedDiscounts.remove("1");
                miaoshaText.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
                miaoshaText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
            } else {
                selectedDiscounts.add("1");
                miaoshaText.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                miaoshaText.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * One titled filter group: a three-column grid of value chips that is collapsed to 54dp and
     * can be expanded to full height.
     */
    private class FilterGroupHolder extends ViewHolder implements OnClickListener {

        private RecyclerView itemRecycler;
        private ImageView expandIcon;
        private RelativeLayout allLayout;
        private boolean expanded;
        private FilterItemAdapter itemAdapter;
        private int groupIndex;
        private int filterType;
        private View itemView;
        private TextView titleView;

        public FilterGroupHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemRecycler = (RecyclerView) itemView.findViewById(R.id.filter_body_recyclerview);
            // Three columns of chips per group.
            itemRecycler.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
            expandIcon = (ImageView) itemView.findViewById(R.id.filter_body_icon);
            allLayout = (RelativeLayout) itemView.findViewById(R.id.filter_body_all);
            titleView = (TextView) itemView.findViewById(R.id.filter_body_title);
            allLayout.setOnClickListener(this);
            LayoutParams layoutParams = itemRecycler.getLayoutParams();
            // The collapsed height is 54dp; onClick switches between this height and MATCH_PARENT.
            layoutParams.height = DensityUtils.dpToPx(54.0F);
            itemRecycler.setLayoutParams(layoutParams);
            expanded = false;
        }

        /**
         * filterType and groupIndex must be set by the caller before this runs; a new chip adapter
         * is built on each bind from those two values.
         */
        public void bindFilter() {
            itemAdapter = new FilterItemAdapter(filterType, groupIndex);
            switch (filterType) {
                case 0:
                    itemAdapter.setAttrValues(attrFilters.get(groupIndex).getVlist());
                    titleView.setText(attrFilters.get(groupIndex).getAttributeName());
                    break;
                case 1:
                    // The brand group always shows the whole brandFilters list and a fixed title.
                    itemAdapter.setBrandValues(brandFilters);
                    titleView.setText("品牌");
                    break;
                case 2:
                    itemAdapter.setSfcValues(sfcFilters.get(groupIndex).getVlist());
                    titleView.setText(sfcFilters.get(groupIndex).getSpecificationsName());
                    break;
                default:
                    break;
            }
            itemRecycler.setAdapter(itemAdapter);

            // A group with no values is shrunk to 12dp and hidden.
            if (itemAdapter.getItemCount() == 0) {
                LayoutParams layoutParams = itemRecycler.getLayoutParams();
                layoutParams.height = DensityUtils.dpToPx(12.0F);
                itemRecycler.setLayoutParams(layoutParams);
                itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_body_all:
                    // Taps are ignored for an empty group; otherwise each tap flips between
                    // collapsed and full height and swaps the icon.
                    if (itemAdapter.getItemCount() != 0) {
                        LayoutParams layoutParams = itemRecycler.getLayoutParams();
                        if (expanded) {
                            expandIcon.setImageResource(R.drawable.close);
                            expanded = false;
                            layoutParams.height = DensityUtils.dpToPx(54.0F);
                        } else {
                            expandIcon.setImageResource(R.drawable.open);
                            layoutParams.height = LayoutParams.MATCH_PARENT;
                            expanded = true;
                        }
                        itemRecycler.setLayoutParams(layoutParams);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Supplies the chips of one group; type selects which of the three value lists is used, and
     * only that list is read.
     */
    private class FilterItemAdapter extends RecyclerView.Adapter<FilterItemHolder> {

        private List<ModelAttr> attrValues;
        private List<ModelFilterBrand> brandValues;
        private List<ModelSFC> sfcValues;
        private int type;
        private int groupIndex;

        public FilterItemAdapter(int type, int groupIndex) {
            this.type = type;
            this.groupIndex = groupIndex;
        }

        /**
         * Takes all three lists but keeps only the one matching type, leaving the other two null.
         */
        public FilterItemAdapter(int groupIndex, int type, List<ModelAttr> attrValues, List<ModelSFC> sfcValues, List<ModelFilterBrand> brandValues) {
            this.groupIndex = groupIndex;
            this.type = type;
            switch (this.type) {
                case 0:
                    this.attrValues = attrValues;
                    break;
                case 1:
                    this.brandValues = brandValues;
                    break;
                case 2:
                    this.sfcValues = sfcValues;
                    break;
                default:
                    break;
            }
        }

        public void setAttrValues(List<ModelAttr> attrValues) {
            this.attrValues = attrValues;
        }

        public void setBrandValues(List<ModelFilterBrand> brandValues) {
            this.brandValues = brandValues;
        }

        public void setSfcValues(List<ModelSFC> sfcValues) {
            this.sfcValues = sfcValues;
        }

        public FilterItemHolder createItemHolder(ViewGroup parent, int viewType) {
            // Each chip holder is inflated without a parent.
            return new FilterItemHolder(layoutInflater.inflate(R.layout.v30_fragment_product_bodyitem, null));
        }

        /**
         * The position, group and type are stored on the holder so its click listener can report
         * which value was tapped.
         */
        public void bindItem(FilterItemHolder holder, int position) {
            holder.itemPosition = position;
            holder.groupIndex = groupIndex;
            holder.filterType = type;
            boolean selected = false;
            switch (type) {
                case 0:
                    ModelAttr attr = attrValues.get(position);
                    // Selection is checked by id against the parallel selection group, so the chip
                    // color survives rebinding.
                    selected = isAttrSelected(groupIndex, attr);
                    holder.valueText.setText(attr.getAttValue());
                    break;
                case 1:
                    ModelFilterBrand brand = brandValues.get(position);
                    selected = isBrandSelected(brand);
                    holder.valueText.setText(brand.getBrandName());
                    break;
                case 2:
                    ModelSFC sfc = sfcValues.get(position);
                    selected = isSfcSelected(groupIndex, sfc);
                    holder.valueText.setText(sfc.getValueName());
                    break;
                default:
                    break;
            }
            if (selected) {
                holder.valueText.setTextColor(getResources().getColor(R.color.white));
                holder.valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
            } else {
                holder.valueText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
                holder.valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
            }
        }

        @Override
        public int getItemCount() {
            int size = 0;
            switch (type) {
                case 0:
                    size = attrValues.size();
                    break;
                case 1:
                    size = brandValues.size();
                    break;
                case 2:
                    size = sfcValues.size();
                    break;
                default:
                    break;
            }
            return size;
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

    }

    /**
     * Adapter for the filter panel list; it keeps no rows of its own and derives every position
     * from the filter fields.
     */
    private class ProductListAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // With brands, 2 specification groups and 3 attribute groups, position 0 is the header
            // (3), 1 is brands (1), 2 and 3 are specifications (2) and 4 to 6 are attributes (0).
            // Without brands, everything after the header moves up one place. Positions past these
            // return 9999999.
            int resultType = 9999999;
            if (position == 0) {
                resultType = 3;
            } else {
                if (brandFilters.size() != 0) {//有品牌过滤
                    if (position == 1) {
                        resultType = 1;
                    } else if (position - 2 < sfcGroupCount) {
                        resultType = 2;
                    } else if (position - 2 - sfcGroupCount < attrGroupCount) {
                        resultType = 0;
                    }
                } else if (brandFilters.size() == 0) {//没有品牌过滤
                    if (position - 1 < sfcGroupCount) {
                        resultType = 2;
                    } else if (position - 1 - sfcGroupCount < attrGroupCount) {
                        resultType = 0;
                    }
                }
            }
            return resultType;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            // Types 0, 1 and 2 share the group layout and holder; 3 is the header, and any other
            // type falls to the default case.
            switch (viewType) {
                case 0:
                    viewHolder = new FilterGroupHolder(layoutInflater.inflate(R.layout.v30_fragment_product_bodyholder, null));
                    break;
                case 1:
                    viewHolder = new FilterGroupHolder(layoutInflater.inflate(R.layout.v30_fragment_product_bodyholder, null));
                    break;
                case 2:
                    viewHolder = new FilterGroupHolder(layoutInflater.inflate(R.layout.v30_fragment_product_bodyholder, null));
                    break;
                case 3:
                    viewHolder = new FilterHeaderHolder(layoutInflater.inflate(R.layout.v30_fragment_product_headerholder, null));
                    break;
                case 4:
                    viewHolder = new FilterFootHolder(layoutInflater.inflate(R.layout.v30_fragment_product_footholder, null));
                    break;
                default:
                    viewHolder = new FilterItemHolder(layoutInflater.inflate(R.layout.v30_fragment_product_bodyholder, null));
                    break;
            }
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            // Set by computeItemCount: 1 for the header, plus 1 for brands if any, plus 1 for each
            // non-empty group; for example 1 + 1 + 2 + 3 = 7.
            return itemCount;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    FilterGroupHolder groupHolder = (FilterGroupHolder) holder;
                    groupHolder.filterType = viewType;
                    if (brandFilters.size() == 0) {
                        // The attribute group index is the position minus the header, the
                        // specification rows and the brand row if present. With brands and 2
                        // specification groups, position 4 gives 4 - 2 - 2 = 0. sfcFilters.size()
                        // holds only non-empty groups once computeItemCount has run.
                        groupHolder.groupIndex = position - 1 - sfcFilters.size();
                    } else if (brandFilters.size() != 0) {
                        groupHolder.groupIndex = position - 2 - sfcFilters.size();
                    }
                    groupHolder.bindFilter();
                    break;
                case 1:
                    groupHolder = (FilterGroupHolder) holder;
                    groupHolder.filterType = viewType;
                    // The brand row is always index 0; the brand branch of bindFilter does not use
                    // it.
                    groupHolder.groupIndex = 0;
                    groupHolder.bindFilter();
                    break;
                case 2:
                    groupHolder = (FilterGroupHolder) holder;
                    groupHolder.filterType = viewType;
                    if (brandFilters.size() == 0) {
                        // The specification index is the position minus the header, and minus the
                        // brand row when brands exist.
                        groupHolder.groupIndex = position - 1;
                    } else if (brandFilters.size() != 0) {
                        groupHolder.groupIndex = position - 2;
                    }
                    groupHolder.bindFilter();
                    break;
                case 3:
                    FilterHeaderHolder headerHolder = (FilterHeaderHolder) holder;
                    // A rebind refills the price edits and discount styles from the fields, which
                    // is how a panel reset shows up in the header.
                    headerHolder.endPriceEdit.setText(endPrice);
                    headerHolder.startPriceEdit.setText(startPrice);
                    headerHolder.updateButtonStyle("2", headerHolder.tejiaText);
                    headerHolder.updateButtonStyle("1", headerHolder.miaoshaText);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Chip holder whose click forwards its stored group, position and type to filterItemListener.
     */
    private class FilterItemHolder extends ViewHolder {

        private TextView valueText;
        private int itemPosition;
        private int groupIndex;
        private int filterType;

        public FilterItemHolder(View itemView) {
            super(itemView);
            valueText = (TextView) itemView.findViewById(R.id.filter_body_item);
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The fields are read when the tap happens, so a recycled holder reports its
                    // latest binding rather than its first.
                    filterItemListener.onValuesChanged(groupIndex, itemPosition, filterType);
                }
            });
        }

    }

    /**
     * 加载过滤
     */
    private void loadFilterData() {
        // Requests the filter options for this class; mallType is sent as classType.
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/hapi/product/productManage/commodity/findAttrAndSfcByClassId");
        params.addParam("classId", classId);
        params.addParam("classType", String.valueOf(mallType));

        HttpClient.execute(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage m) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                // Each "sfc" entry adds an empty selection group at the same index, which keeps
                // selectedSfcs parallel to sfcFilters.
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult response = new ResponseResult(new JSONObject(message.getResult()));
                        if (response.isSuccess()) {
                            if (response.isSuccess()) {
                                JSONObject json = response.getDataMap();
                                JSONArray array = json.getJSONArray("sfc");
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    sfcFilters.add(new ModelFilterSFC(array.getJSONObject(i)));
                                    selectedSfcs.add(new ModelFilterSFC());
                                }
                                array = json.getJSONArray("brand");
                                length = array.length();
                                // Brands get no parallel entries because brand selection is a flat
                                // list.
                                for (int i = 0; i < length; i++) {
                                    brandFilters.add(new ModelFilterBrand(array.getJSONObject(i)));
                                }
                                array = json.getJSONArray("attr");
                                length = array.length();
                                for (int i = 0; i < length; i++) {
                                    // Attributes get empty selection groups at the same index,
                                    // like specifications.
                                    attrFilters.add(new ModelFilterAttr(array.getJSONObject(i)));
                                    selectedAttrs.add(new ModelFilterAttr());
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
                // Rows are counted before products load because loadProducts walks attrFilters and
                // selectedAttrs by the same index, which requires the cleaned, parallel lists.
                hideLoading();
                computeItemCount();
                loadProducts();
            }
        });
    }

    /**
     * 计算过滤列表项个数
     */
    private void computeItemCount() {
        // Empty groups are collected by index and then removed from both the option list and the
        // selection list, so the two stay aligned. For example, specification value counts [2, 0,
        // 3] add 2 rows and remove index 1 from both lists.
        List<Integer> emptyGroups = new ArrayList<>();
        itemCount = 1;
        if (brandFilters.size() > 0) {
            itemCount++;
        }
        int size = sfcFilters.size();
        for (int i = 0; i < size; i++) {
            if (sfcFilters.get(i).getVlist().size() >= 1) {
                itemCount++;
                sfcGroupCount++;
            } else {
                emptyGroups.add(i);
            }
        }
        // remove from the back so earlier removals do not shift later indices
        size = emptyGroups.size();
        for (int i = size - 1; i >= 0; i--) {
            // The cast to int selects remove(int index) rather than remove(Object), which would
            // look for an Integer element.
            sfcFilters.remove((int) emptyGroups.get(i));
            selectedSfcs.remove((int) emptyGroups.get(i));
        }
        emptyGroups.clear();
        size = attrFilters.size();
        for (int i = 0; i < size; i++) {
            if (attrFilters.get(i).getVlist().size() >= 1) {
                itemCount++;
                attrGroupCount++;
            } else {
                emptyGroups.add(i);
            }
        }
        size = emptyGroups.size();
        for (int i = size - 1; i >= 0; i--) {
            // Unboxing into an int likewise makes these calls remove by position.
            int index = emptyGroups.get(i);
            attrFilters.remove(index);
            selectedAttrs.remove(index);
        }
    }

    /**
     * 请求搜索
     */
    private void loadProducts() {
        // The empty view is hidden first and is shown again only if the first page comes back
        // empty.
        emptyLayout.setVisibility(View.GONE);
        if (pagenum == 1) {
            // On page 1 the list has just been cleared, so redrawing now removes the old results
            // before the request returns.
            productAdapter.notifyDataSetChanged();
        }
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/hapi/product/productManage/commodity/searchCommodityByClassInfo");
        params.addParam("classId", classId);
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("pagesize", String.valueOf(pagesize));
        params.addParam("sort", sortParam);
        // The store id is read from Store on every request.
        params.addParam("spId", Store.getStore().getStoreId());
        params.addParam("type", String.valueOf(mallType));

        // Mall types 0 to 2 send client type "1" and type 3 sends "3"; any other value sends no
        // client type.
        switch (mallType) {
            case 0:
            case 1:
            case 2:
                params.addParam("clientType", "1");
                break;
            case 3:
                params.addParam("clientType", "3");
                break;
        }

        // Every filter parameter is rebuilt from the selections on each call, so one filter change
        // applies to every later page and refresh.
        brandParam = "";
        //添加品牌过滤
        int size = selectedBrands.size();
        for (int i = 0; i < size; i++) {
            brandParam = joinParam(brandParam, selectedBrands.get(i).getId());
        }
        discountParam = "";
        //添加优惠过滤
        size = selectedDiscounts.size();
        // Two selected codes are sent as "0", one is sent as itself, and none sends no discount
        // parameter.
        if (size == 2) {
            discountParam = "0";
        } else if (size == 1) {
            discountParam = selectedDiscounts.get(0);
        }

        attributeParam = "";
        //添加属性过滤
        size = attrFilters.size();
        // Value ids from all attribute groups are joined into one comma list; for example ids 11
        // and 12 in one group and 30 in another give "11,12,30".
        for (int i = 0; i < size; i++) {
            List<ModelAttr> vlist = selectedAttrs.get(i).getVlist();
            int length = vlist.size();
            for (int j = 0; j < length; j++) {
                attributeParam = joinParam(attributeParam, vlist.get(j).getId());
            }
        }
        specificationParam = "";
        //添加规格过滤
        size = sfcFilters.size();
        for (int i = 0; i < size; i++) {
            List<ModelSFC> vlist = selectedSfcs.get(i).getVlist();
            int length = vlist.size();
            for (int j = 0; j < length; j++) {
                specificationParam = joinParam(specificationParam, vlist.get(j).getId());
            }
        }

        if (!TextUtils.isEmpty(discountParam)) {
            params.addParam("discount", discountParam);
        }
        if (!TextUtils.isEmpty(brandParam)) {
            params.addParam("brands", brandParam);
        }
        if (!TextUtils.isEmpty(attributeParam)) {
            params.addParam("attributes", attributeParam);
        }
        if (!TextUtils.isEmpty(specificationParam)) {
            params.addParam("specifications", specificationParam);
        }
        // The range is sent only when an end price is set, together with the start, which is then
        // "0" or the entered value.
        if (!TextUtils.isEmpty(endPrice)) {
            params.addParam("startprice", startPrice);
            params.addParam("endprice", endPrice);
        }
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage m) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult response = new ResponseResult(new JSONObject(message.getResult()));
                        if (response.isSuccess()) {
                            if (response.isSuccess()) {
                                JSONArray items = response.getDataList();
                                if (items != null) {
                                    int length = items.length();
                                    for (int i = 0; i < length; i++) {
                                        productList.add(new ModelFilterProduct(items.getJSONObject(i)));
                                    }
                                    // A page shorter than 20, the page size, turns load-more off;
                                    // pull-to-refresh turns it back on.
                                    if (length < 20) {
                                        refreshableList.setCanLoadMore(false);
                                    }
                                    // The empty view appears only when the first page has no
                                    // items, not when a later page runs out.
                                    if (pagenum == 1 && length == 0) {
                                        emptyLayout.setVisibility(View.VISIBLE);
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
                hideLoading();
                // Ends the refresh spinner or load-more state only if one of them is active.
                if (refreshableList.getSwipeRefreshLayout().isRefreshing() || refreshableList.isLoadingMore()) {
                    refreshableList.complete();
                }
                productAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Joins ids with commas, starting without a comma: "" and "7" give "7", then "7" and "9" give
     * "7,9".
     */
    private String joinParam(String paramString, String param) {
        return TextUtils.isEmpty(paramString) ? param : paramString + "," + param;
    }

    /**
     * Compares ids within one specification group; groupIndex must be a valid index into
     * selectedSfcs.
     */
    private boolean isSfcSelected(int groupIndex, ModelSFC sfc) {
        List<ModelSFC> selectedSfc = selectedSfcs.get(groupIndex).getVlist();
        int size = selectedSfc.size();
        for (int i = 0; i < size; i++) {
            if (selectedSfc.get(i).getId().equals(sfc.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same id check within one attribute selection group.
     */
    private boolean isAttrSelected(int groupIndex, ModelAttr attr) {
        List<ModelAttr> selectedAttr = selectedAttrs.get(groupIndex).getVlist();
        int size = selectedAttr.size();
        for (int i = 0; i < size; i++) {
            if (selectedAttr.get(i).getId().equals(attr.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same id check over the flat brand selection.
     */
    private boolean isBrandSelected(ModelFilterBrand brand) {
        int size = selectedBrands.size();
        for (int i = 0; i < size; i++) {
            if (selectedBrands.get(i).getId().equals(brand.getId())) {
                return true;
            }
        }
        return false;
    }
}
