/*
 * Shows a paged two-column product grid for one class id and mall type, with sort tabs, a toggled
 * panel (seletedLayout) and a slide-in filter panel. When the view is created it fetches the
 * filter options for the class (specification groups, brands and attribute groups). When that
 * request finishes it sizes the filter panel and loads page 1 of products. Each sort tab, a
 * pull-to-refresh and a filter submit set pagenum to 1, clear dataList and call
 * getProductListByAttr, while load-more only increments pagenum so the next page is appended.
 * Filter choices live in selectedBrand, selectedSFC, selectedAttr and seletecedDiscount, and each
 * product request joins them into comma-separated parameters.
 */
package com.belvonor.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.app.product.model.ModelAttr;
import com.belvonor.app.product.model.ModelFilterAttr;
import com.belvonor.app.product.model.ModelFilterBrand;
import com.belvonor.app.product.model.ModelFilterProduct;
import com.belvonor.app.product.model.ModelFilterSFC;
import com.belvonor.app.product.model.ModelSFC;
import com.belvonor.app.search.SearchActivity;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.app.ui.adapter.OnItemClickListener;
import com.belvonor.app.ui.adapter.ProductAdapter;
import com.belvonor.app.ui.adapter.ValueGetter;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.view.Notify;

/**
 * A single View.OnClickListener serves every tab and header button; onClick dispatches on the view
 * id. pagenum, pagesize, contentView and layoutInflater are not declared here and come from the
 * BaseNotifyFragment superclass.
 */
public class ProductListFilterFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Holds the product grid together with its swipe-refresh layout and load-more state. Every
     * list restart calls setCanLoadMore(true), and a short page turns load-more off again.
     */
    private RefreshableRecyclerView refreshableRecyclerView;
    private RecyclerView filterRecyclerView;

    /**
     * Panel shown and hidden by showClick. Every sort tab hides it again.
     */
    private LinearLayout seletedLayout;
    /**
     * Half-transparent backdrop. onClick routes taps on it through the same case as the show tab,
     * so a tap toggles seletedLayout.
     */
    private LinearLayout filter_alpha;

    private RelativeLayout freshLayout;
    private RelativeLayout priceLayout;
    private RelativeLayout saleLayout;
    private RelativeLayout filterLayout;
    private RelativeLayout showLayout;
    private RelativeLayout hotLayout;
    private RelativeLayout emptyLayout;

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

    /**
     * Renders dataList directly. The list is changed in place, so each change needs a notify call
     * on this adapter before it shows.
     */
    private ProductAdapter<ModelFilterProduct> mAdapter;
    private List<ModelFilterProduct> dataList;

    /**
     * Drives the filter panel. Its row count is filterSize, which stays 0 until countFilterSize
     * runs after the filter request, so the panel is empty before then.
     */
    private FilterAdapter filterAdapter;
    /**
     * Set by countFilterSize to 1 header row, plus 1 if any brands exist, plus one row per
     * non-empty specification group and one per non-empty attribute group.
     */
    private int filterSize;

    /**
     * Both values are read from the fragment arguments in init. If a key is missing, classId stays
     * null and mallType stays 0. mallType picks the title and clientType, and it is sent as "type"
     * and "classType".
     */
    private String classId;
    private int mallType;

    /**
     * Sort code sent with each product request. init sets "1", and the tabs set "1", "2", "3", or
     * "5"/"4" for price. refreshState reads "4" and "5" to choose the price icon.
     */
    private String sort = "";

    /**
     * Tab flags. Each tab click leaves only its own flag true among fresh, sale, price and hot.
     * show is set true by fresh and hot and false by sale and price. filter follows the filter
     * panel, and isSeleted follows seletedLayout.
     */
    private boolean fresh;
    private boolean sale;
    private boolean hot;
    private boolean price;
    private boolean filter;
    private boolean show;
    private boolean isSeleted;
    /**
     * brandList holds every brand option from the server, and selectedBrand holds the chosen
     * subset. Entry i of selectedSFC or selectedAttr holds the chosen values of group i in sfc or
     * attr, so each pair must stay the same length and order.
     */
    private List<ModelFilterBrand> brandList;
    private List<ModelFilterBrand> selectedBrand;
    private List<ModelFilterSFC> selectedSFC;
    private List<ModelFilterAttr> selectedAttr;
    /**
     * Holds the strings "1" and/or "2", toggled in the header row. getProductListByAttr turns them
     * into the "discount" parameter.
     */
    private List<String> seletecedDiscount;
    private LinearLayout searchLayout;
    private TextView searchButton;
    private TextView title;

    private EditText wordsEdit;

    /**
     * Option groups parsed from the filter response. countFilterSize drops groups whose value list
     * is empty and drops the matching entry from selectedAttr or selectedSFC at the same index.
     */
    private List<ModelFilterAttr> attr;
    private List<ModelFilterSFC> sfc;
    /**
     * Tracks whether filter_layout is visible. Every sort tab closes the panel and resets this to
     * false.
     */
    private boolean isOpen;
    private LinearLayout filter_layout;

    private TextView reset;
    private TextView submit;

    /**
     * Rebuilt from the selections on every product request. An empty string means the matching
     * parameter is left out.
     */
    private String discount = "";
    private String brands = "";
    private String attributes = "";
    private String specifications = "";

    /**
     * Raw trimmed text from the header's price inputs.
     */
    private String inputStartPrice;
    private String inputEndPrice;

    /**
     * Lower price bound. An empty start input becomes "0", and onReset restores "0".
     */
    private String startPrice = "0";

    /**
     * Upper price bound. An empty value means no price range is sent and the submit check is
     * skipped.
     */
    private String endPrice = "";

    /**
     * Number of non-empty specification groups, counted in countFilterSize. getItemViewType uses
     * it to map panel positions to rows.
     */
    private int sfclength;

    /**
     * Number of non-empty attribute groups. It is counted the same way and used the same way as
     * sfclength.
     */
    private int attrlength;

    /**
     * Scratch flag for onItemsItemClick. It records whether the tapped value was found, and
     * therefore removed, before deciding whether to add it.
     */
    private boolean isHaveSeletced = false;

    /**
     * init runs before setContentView and findViews because initViews builds mAdapter on dataList,
     * picks the title from mallType and highlights tabs from the flags that init sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.v30_fragment_product_list);
        findViews();
    }

    /**
     * Only the filter request starts here. The first product page is requested from that request's
     * onFinish.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getFilterByClassesId();
    }

    /**
     * Allocates every list so later code never meets a null list, sets the starting tab state
     * (fresh and show on), and reads the class id and mall type from the arguments.
     */
    private void init() {
        dataList = new ArrayList<ModelFilterProduct>();
        brandList = new ArrayList<ModelFilterBrand>();
        selectedBrand = new ArrayList<ModelFilterBrand>();
        selectedSFC = new ArrayList<>();
        selectedAttr = new ArrayList<>();
        seletecedDiscount = new ArrayList<>();
        attr = new ArrayList<>();
        sfc = new ArrayList<>();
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
            if (bundle.containsKey("filter_classid")) {
                classId = bundle.getString("filter_classid");
            }
            if (bundle.containsKey("filter_mall")) {
                mallType = bundle.getInt("filter_mall");
            }
        }
        // pagesize also sets the short-page threshold: a response with fewer than 20 items turns
        // load-more off.
        pagenum = 1;
        pagesize = 20;
        sort = "1";
        sfclength = 0;
        attrlength = 0;
    }

    /**
     * Hides the container's navigation bar, binds every view the fragment uses, and then calls
     * initViews and registerViews. Both of those need the bound fields, so they must come last.
     */
    @Override
    protected void findViews() {
        getContainerActivity().hideNavigationBar();
        searchLayout = (LinearLayout) contentView.findViewById(R.id.search_layout);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.empty_layout);
        seletedLayout = (LinearLayout) contentView.findViewById(R.id.product_filter_seletedlayout);
        filter_alpha = (LinearLayout) contentView.findViewById(R.id.filter_alpha);
        freshLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_freshlayout);
        priceLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_pricelayout);
        saleLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_salelayout);
        filterLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_filterlayout);
        showLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_showlayout);
        hotLayout = (RelativeLayout) contentView.findViewById(R.id.product_filter_hotlayout);
        freshImg = (ImageView) contentView.findViewById(R.id.product_filter_freshicon);
        priceImg = (ImageView) contentView.findViewById(R.id.product_filter_priceicon);
        filterImg = (ImageView) contentView.findViewById(R.id.product_filter_filtericon);
        hotImg = (ImageView) contentView.findViewById(R.id.product_filter_hoticon);
        showImg = (ImageView) contentView.findViewById(R.id.product_filter_showicon);
        freshTv = (TextView) contentView.findViewById(R.id.product_filter_freshtv);
        priceTv = (TextView) contentView.findViewById(R.id.product_filter_pricetv);
        saleTv = (TextView) contentView.findViewById(R.id.product_filter_saletv);
        filterTv = (TextView) contentView.findViewById(R.id.product_filter_filtertv);
        showTv = (TextView) contentView.findViewById(R.id.product_filter_showtv);
        hotTv = (TextView) contentView.findViewById(R.id.product_filter_hottv);
        refreshableRecyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        filterRecyclerView = (RecyclerView) contentView.findViewById(R.id.filter_recyclerview);
        title = (TextView) findViewById(R.id.search_title);
        searchButton = (TextView) findViewById(R.id.search_search);
        wordsEdit = (EditText) findViewById(R.id.search_edit);
        reset = (TextView) contentView.findViewById(R.id.filter_reset);
        submit = (TextView) contentView.findViewById(R.id.filter_submit);
        filter_layout = (LinearLayout) contentView.findViewById(R.id.filter_layout);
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
        submit.setOnClickListener(this);
        reset.setOnClickListener(this);
        contentView.findViewById(R.id.search_back).setOnClickListener(this);
        // Pull-to-refresh keeps the current sort and filter selections. It only turns load-more
        // back on and reloads from page 1 on an emptied list.
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshableRecyclerView.setCanLoadMore(true);
                pagenum = 1;
                dataList.clear();
                getProductListByAttr();
            }
        });
        // Load-more does not clear dataList, so the next page's items are appended after the
        // existing ones.
        refreshableRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                pagenum++;
                getProductListByAttr();
            }
        });
        searchButton.setOnClickListener(this);
        filter_alpha.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // An alpha of 128 out of 255 makes the backdrop about half transparent.
        filter_alpha.getBackground().setAlpha(128);
        // The adapter is handed the same dataList instance that the request callbacks fill and
        // that the tabs clear.
        mAdapter = new ProductAdapter<ModelFilterProduct>(getActivity(), dataList);
        mAdapter.setValueGetter(new ValueGetter<ModelFilterProduct>() {
            @Override
            public String getImage(ModelFilterProduct modelSaleMiaosha) {
                return modelSaleMiaosha.getImg();
            }

            @Override
            public String getName(ModelFilterProduct modelSaleMiaosha) {
                return modelSaleMiaosha.getName();
            }

            @Override
            public double getPrice(ModelFilterProduct modelSaleMiaosha) {
                return modelSaleMiaosha.getPrice();
            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // The click position indexes straight into dataList, so the adapter must have been
                // notified since dataList last changed.
                ModelFilterProduct local = dataList.get(itemPosition);
                showProductDetail(local.getSpuId());
            }
        });
        // Product grid with two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        refreshableRecyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
        refreshableRecyclerView.getRecyclerView().setAdapter(mAdapter);

        filterAdapter = new FilterAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        filterRecyclerView.setLayoutManager(linearLayoutManager);
        filterRecyclerView.setAdapter(filterAdapter);
        // Fixed title for mall types 0 to 3. Any other value leaves the title as the layout
        // defines it.
        switch (mallType) {
            case 0:
                title.setText("全部");
                break;
            case 1:
                title.setText("易商城");
                break;
            case 2:
                title.setText("易商圈");
                break;
            case 3:
                title.setText("农特馆");
                break;
        }
        // Applies the starting highlight from init, which marks the fresh and show tabs.
        refreshState();
    }

    /**
     * Puts every tab back in its normal look: default text color, hidden fresh and hot markers,
     * and default show, price and filter icons.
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
     * Clears every tab's look and then highlights each tab whose flag is set. The price icon
     * follows sort: "4" and "5" each choose an icon, and any other sort keeps the default icon set
     * by cleanSortState.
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing when fresh is already active. Otherwise it closes the filter panel and
     * seletedLayout, sets sort "1", relabels showTv and reloads page 1. Filter selections are kept
     * and still sent.
     */
    private void freshClick() {
        if (!fresh) {
            hideSoftKeyBoard();
            isOpen = false;
            filter_layout.setVisibility(View.GONE);
            fresh = true;
            sale = false;
            show = true;
            price = false;
            filter = false;
            isSeleted = false;
            hot = false;
            seletedLayout.setVisibility(View.GONE);
            showTv.setText("最新");
            sort = "1";
            refreshableRecyclerView.setCanLoadMore(true);
            refreshState();
            pagenum = 1;
            dataList.clear();
            getProductListByAttr();
        }
    }

    /**
     * Same flow as freshClick, with sort "2". show becomes false, so the show tab loses its
     * highlight, and showTv keeps its current label.
     */
    private void saleClick() {
        if (!sale) {
            hideSoftKeyBoard();
            isOpen = false;
            filter_layout.setVisibility(View.GONE);
            fresh = false;
            sale = true;
            price = false;
            filter = false;
            show = false;
            hot = false;
            isSeleted = false;
            seletedLayout.setVisibility(View.GONE);
            sort = "2";
            refreshableRecyclerView.setCanLoadMore(true);
            refreshState();
            pagenum = 1;
            dataList.clear();
            getProductListByAttr();
        }
    }

    /**
     * Unlike the other tabs, this always reloads. A tap from another tab starts at sort "5", and
     * each later tap alternates: "5", then "4", then "5".
     */
    private void priceClick() {
        hideSoftKeyBoard();
        // A second tap on the active price tab flips between "5" and "4". The list restarts from
        // page 1 and is cleared before it is reloaded.
        if (price) {
            isOpen = false;
            filter_layout.setVisibility(View.GONE);
            if (sort.equals("5")) {
                sort = "4";
            } else if (sort.equals("4")) {
                sort = "5";
            }
            refreshableRecyclerView.setCanLoadMore(true);
            pagenum = 1;
            dataList.clear();
            refreshState();
            getProductListByAttr();
        } else {
            // Switching to price from another tab clears the other tab flags and hides
            // seletedLayout. The first-tap case above does not touch them, because price was
            // already the only active tab.
            isOpen = false;
            filter_layout.setVisibility(View.GONE);
            sort = "5";
            refreshableRecyclerView.setCanLoadMore(true);
            fresh = false;
            filter = false;
            sale = false;
            show = false;
            price = true;
            hot = false;
            isSeleted = false;
            seletedLayout.setVisibility(View.GONE);
            refreshState();
            pagenum = 1;
            dataList.clear();
            getProductListByAttr();
        }
    }

    /**
     * Same flow as freshClick, with sort "3". show becomes true and showTv is relabeled, so the
     * show tab is highlighted with this label.
     */
    private void hotClick() {
        hideSoftKeyBoard();
        if (!hot) {
            isOpen = false;
            filter_layout.setVisibility(View.GONE);
            fresh = false;
            show = true;
            sale = false;
            filter = false;
            price = false;
            hot = true;
            isSeleted = false;
            seletedLayout.setVisibility(View.GONE);
            showTv.setText("人气");
            sort = "3";
            refreshableRecyclerView.setCanLoadMore(true);
            refreshState();
            pagenum = 1;
            dataList.clear();
            getProductListByAttr();
        }
    }

    /**
     * Only shows or hides seletedLayout and redraws the tabs. No request is made and the sort is
     * unchanged.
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
     * Opening or closing the filter panel only toggles its visibility and the filter tab
     * highlight. Selections are kept, and nothing is requested until submit.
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

    private void searchClick() {
        // The variable named bundle is the Intent. It carries mallType as "search_type" and the
        // trimmed search text as "search_name".
        Intent bundle = new Intent();
        bundle.setClass(getActivity(), SearchActivity.class);
        bundle.putExtra("search_type", mallType);
        bundle.putExtra("search_name", wordsEdit.getText().toString().trim());
        startActivity(bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                getActivity().finish();
                break;
            case R.id.search_search:
                searchClick();
                break;
            // Reset and submit go through resetListener, so their logic sits in one object.
            case R.id.filter_reset:
                resetListener.onReset();
                break;
            case R.id.filter_submit:
                resetListener.onSubmit();
                break;
            case R.id.product_filter_freshlayout:
                freshClick();
                break;
            case R.id.product_filter_hotlayout:
                hotClick();
                break;
            case R.id.filter_alpha:
            case R.id.product_filter_showlayout:
                showClick();
                break;
            case R.id.product_filter_salelayout:
                saleClick();
                break;
            case R.id.product_filter_pricelayout:
                priceClick();
                break;
            case R.id.product_filter_filterlayout:
                filterClick();
                break;
        }
    }

    /**
     * onSubmit rejects a price range whose end is not above its start. Examples: start "0" with
     * end "0" fails because 0 <= 0, and start "100" with end "50" fails. With an empty end the
     * check is skipped and no range is sent.
     */
    private OnResetListener resetListener = new OnResetListener() {
        @Override
        public void onSubmit() {
            hideSoftKeyBoard();
            if (!TextUtils.isEmpty(endPrice) && Double.valueOf(endPrice) <= Double.valueOf(startPrice)) {
                Notify.show("价格区间不正确");
            } else {
                // A valid submit reloads from page 1 with the current selections and closes the
                // panel. getProductListByAttr reads all selections when it builds the request.
                refreshableRecyclerView.setCanLoadMore(true);
                pagenum = 1;
                dataList.clear();
                isOpen = false;
                filter_layout.setVisibility(View.GONE);
                filter = false;
                refreshState();
                getProductListByAttr();
            }
        }

        // Clears each group's value list in place instead of removing the entries, so selectedSFC
        // and selectedAttr stay the same length as sfc and attr. It only redraws the panel;
        // products reload on the next submit.
        @Override
        public void onReset() {
            hideSoftKeyBoard();
            selectedBrand.clear();
            int ssize = selectedSFC.size();
            for (int i = 0; i < ssize; i++) {
                selectedSFC.get(i).getVlist().clear();
            }
            int asize = selectedAttr.size();
            for (int i = 0; i < asize; i++) {
                selectedAttr.get(i).getVlist().clear();
            }
            seletecedDiscount.clear();
            // Puts the prices back to their starting values: a "0" lower bound and no upper bound.
            startPrice = "0";
            endPrice = "";
            filterAdapter.notifyDataSetChanged();
        }
    };


    /**
     * location is the group index, position is the value's index within that group, and type is 0
     * for an attribute, 1 for a brand or 2 for a specification. The tapped value is matched by id,
     * so a second tap on the same value removes it. Example: the first tap on a brand adds it to
     * selectedBrand, and the second tap finds the same id and removes it.
     */
    private OnAttrSFCListener onItemClick = new OnAttrSFCListener() {
        @Override
        public void onItemsItemClick(int location, int position, int type) {
            hideSoftKeyBoard();
            if (type == 0) {
                isHaveSeletced = false;
                ModelAttr attrs = attr.get(location).getVlist().get(position);
                ModelFilterAttr model = selectedAttr.get(location);
                List<ModelAttr> attrListS = model.getVlist();
                int size = attrListS.size();
                for (int i = 0; i < size; i++) {
                    ModelAttr attrss = attrListS.get(i);
                    if (attrss.getId().equals(attrs.getId())) {
                        attrListS.remove(i);
                        isHaveSeletced = true;
                        break;
                    }
                }
                if (!isHaveSeletced) {
                    attrListS.add(attrs);
                }
                model.setVlist(attrListS);
                selectedAttr.set(location, model);
            } else if (type == 1) {
                isHaveSeletced = false;
                // Brands form a single group, so only position is used here and location is
                // ignored.
                ModelFilterBrand brand = brandList.get(position);
                int size =selectedBrand.size();
                for (int i = 0; i < size; i++) {
                    ModelFilterBrand sbrand = selectedBrand.get(i);
                    if (sbrand.getId().equals(brand.getId())) {
                        selectedBrand.remove(i);
                        isHaveSeletced = true;
                        break;
                    }
                }
                if (!isHaveSeletced) {
                    selectedBrand.add(brand);
                }
            } else if (type == 2) {
                isHaveSeletced = false;
                ModelSFC attrs = sfc.get(location).getVlist().get(position);
                ModelFilterSFC model = selectedSFC.get(location);
                List<ModelSFC> attrListS = model.getVlist();
                int size = attrListS.size();
                for (int i = 0; i < size; i++) {
                    ModelSFC attrss = attrListS.get(i);
                    if (attrss.getId().equals(attrs.getId())) {
                        attrListS.remove(i);
                        isHaveSeletced = true;
                        break;
                    }
                }
                if (!isHaveSeletced) {
                    attrListS.add(attrs);
                }
                model.setVlist(attrListS);
                selectedSFC.set(location, model);
            }
            // Rebinds every panel row. Each row builds a fresh BodyItemAdapter, which re-reads the
            // selection lists to set the highlights.
            filterAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Asks for the filter options of classId under the mall type sent as "classType". A loading
     * view is shown while the request runs.
     */
    private void getFilterByClassesId() {
        Request request = new Request();
        request.setUrl("http://api.shop.example/hapi/product/productManage/commodity/findAttrAndSfcByClassId");
        request.addRequestParam("classId", classId);
        request.addRequestParam("classType", String.valueOf(mallType));
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            if (response.isSuccess()) {
                                JSONObject object = response.getDataMap();
                                // org.json's getJSONArray throws JSONException when a key is
                                // missing or is not an array. That exception is caught below and
                                // ends parsing, and any groups or brands already added stay in the
                                // lists.
                                JSONArray sfcarray = object.getJSONArray("sfc");
                                int sfclength = sfcarray.length();
                                for (int i = 0; i < sfclength; i++) {
                                    sfc.add(new ModelFilterSFC(sfcarray.getJSONObject(i)));
                                    // An empty selection holder is added for each group so that
                                    // index i in selectedSFC matches group i in sfc. The same is
                                    // done for attributes.
                                    selectedSFC.add(new ModelFilterSFC());
                                }
                                JSONArray brandarray = object.getJSONArray("brand");
                                int brandlength = brandarray.length();
                                for (int i = 0; i < brandlength; i++) {
                                    brandList.add(new ModelFilterBrand(brandarray.getJSONObject(i)));
                                }
                                JSONArray attrarray = object.getJSONArray("attr");
                                int attrlength = attrarray.length();
                                for (int i = 0; i < attrlength; i++) {
                                    attr.add(new ModelFilterAttr(attrarray.getJSONObject(i)));
                                    selectedAttr.add(new ModelFilterAttr());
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
                // countFilterSize must run before the first bind of filterAdapter, because the row
                // count and position mapping depend on filterSize, sfclength and attrlength. The
                // product list then loads page 1.
                hideLoading();
                countFilterSize();
                getProductListByAttr();
            }
        });
    }

    /**
     * Example: with 3 brands, specification groups of sizes [2, 0, 4] and attribute groups of
     * sizes [0, 1], filterSize is 1 + 1 + 2 + 1 = 5, sfclength is 2 and attrlength is 1.
     * Specification group 1 and attribute group 0 are then removed together with their selection
     * holders.
     */
    private void countFilterSize() {
        List<Integer> removeList = new ArrayList<Integer>();
        filterSize = 1;
        int ssize = 0;
        if (brandList.size() > 0) {
            filterSize++;
        }

        ssize = sfc.size();
        for (int i = 0; i < ssize; i++) {
            if (sfc.get(i).getVlist().size() < 1) {
                removeList.add(i);
            } else {
                filterSize++;
                sfclength++;
            }
        }
        int rsize = removeList.size();
        // remove from the back so earlier removals don't shift later indices
        for (int i = rsize - 1; i >= 0; i--) {
            // The (int) cast unboxes the Integer, so List.remove(int index) is chosen. Passing the
            // Integer itself would select remove(Object) and search for an equal element instead.
            sfc.remove((int) removeList.get(i));
            selectedSFC.remove((int) removeList.get(i));
        }
        removeList.clear();
        int asize = attr.size();
        for (int i = 0; i < asize; i++) {
            if (attr.get(i).getVlist().size() < 1) {
                removeList.add(i);
            } else {
                filterSize++;
                attrlength++;
            }
        }
        rsize = removeList.size();
        for (int i = rsize - 1; i >= 0; i--) {
            // The same index-based removal is applied to attr and selectedAttr so the two lists
            // stay the same length.
            int size = (int) removeList.get(i);
            attr.remove(size);
            selectedAttr.remove(size);
        }
    }

    /**
     * Builds one product page request from the current page, sort, class, store and every filter
     * selection, and appends the results to dataList.
     */
    private void getProductListByAttr() {
        emptyLayout.setVisibility(View.GONE);
        // Callers that restart the list clear dataList first. Notifying on page 1 empties the grid
        // at once, before the response arrives.
        if (pagenum == 1) {
            mAdapter.notifyDataSetChanged();
        }
        Request request = new Request();
        request.setUrl("http://api.shop.example/hapi/product/productManage/commodity/searchCommodityByClassInfo");
        request.addRequestParam("classId", classId);
        request.addRequestParam("pagenum", String.valueOf(pagenum));
        request.addRequestParam("pagesize", String.valueOf(pagesize));
        request.addRequestParam("sort", sort);
        // The store id is read from the Store held by Store.getStore() each time a request is
        // built.
        request.addRequestParam("spId", Store.getStore().getStoreId());
        request.addRequestParam("type", String.valueOf(mallType));
        // Mall types 0, 1 and 2 send clientType "1", and type 3 sends "3". Any other type sends no
        // clientType.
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
        // Chosen brand ids are joined with commas through addBAS. Example: ids "7" and "9" give
        // "7,9".
        int bsize = 0;
        brands = "";
        bsize = selectedBrand.size();
        for (int i = 0; i < bsize; i++) {
            brands = addBAS(brands, selectedBrand.get(i).getId());
        }
        // When both "1" and "2" are chosen, discount is sent as "0". When one is chosen, that
        // value is sent. When none is chosen, the parameter is left out.
        discount = "";
        int dsize = seletecedDiscount.size();
        if (dsize == 2) {
            discount = "0";
        } else if (dsize == 1) {
            discount = seletecedDiscount.get(0);
        }
        attributes = "";
        // Walks attr.size() but reads selectedAttr.get(i), so this depends on the two lists being
        // the same length.
        int asize = attr.size();
        for (int i = 0; i < asize; i++) {
            List<ModelAttr> list = selectedAttr.get(i).getVlist();
            int aasize = list.size();
            for (int j = 0; j < aasize; j++) {
                attributes = addBAS(attributes, list.get(j).getId());
            }
        }
        specifications = "";
        int ssize = sfc.size();
        for (int i = 0; i < ssize; i++) {
            List<ModelSFC> list = selectedSFC.get(i).getVlist();
            int aasize = list.size();
            for (int j = 0; j < aasize; j++) {
                specifications = addBAS(specifications, list.get(j).getId());
            }
        }
        if (!TextUtils.isEmpty(discount)) {
            request.addRequestParam("discount", discount);
        }
        if (!TextUtils.isEmpty(brands)) {
            request.addRequestParam("brands", brands);
        }
        if (!TextUtils.isEmpty(attributes)) {
            request.addRequestParam("attributes", attributes);
        }
        if (!TextUtils.isEmpty(specifications)) {
            request.addRequestParam("specifications", specifications);
        }
        // The range is sent only when an upper bound exists. The lower bound is then "0" unless
        // the user typed one.
        if (!TextUtils.isEmpty(endPrice)) {
            request.addRequestParam("startprice", startPrice);
            request.addRequestParam("endprice", endPrice);
        }
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            if (response.isSuccess()) {
                                // A null data list adds nothing and leaves load-more and
                                // emptyLayout as they were.
                                JSONArray array = response.getDataList();
                                if (array != null) {
                                    int length = array.length();
                                    for (int i = 0; i < length; i++) {
                                        dataList.add(new ModelFilterProduct(array.getJSONObject(i)));
                                    }
                                    // Example: with pagesize 20, a page of 13 items turns
                                    // load-more off, while a full page of 20 leaves it on.
                                    if (length < pagesize) {
                                        refreshableRecyclerView.setCanLoadMore(false);
                                    }
                                    // An empty first page shows the empty view. An empty later
                                    // page only turns load-more off.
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
                // Ends whichever refresh or load-more spinner is running, then notifies the
                // adapter so the appended items appear.
                if (refreshableRecyclerView.getSwipeRefreshLayout().isRefreshing()
                        || refreshableRecyclerView.isLoadingMore()) {
                    refreshableRecyclerView.complete();
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends addStr to a comma list and does not start with a leading comma. Example: "" with
     * "12" gives "12", and "12" with "15" gives "12,15".
     */
    private String addBAS(String result, String addStr) {
        if (TextUtils.isEmpty(result)) {
            result = addStr;
        } else {
            result = result + "," + addStr;
        }
        return result;
    }


    /**
     * Panel rows in order: the header at position 0, then the brand row when any brands exist,
     * then one row per specification group, then one row per attribute group.
     */
    private class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 0:
                    // Types 0, 1 and 2 all use the same group layout and BodyViewHolder. Inflating
                    // with a null parent means the root's layout params from the XML are not
                    // applied, and HeadViewHolder sets its own width and height params.
                    holder = new BodyViewHolder(layoutInflater.inflate(R.layout.v30_fragment_product_bodyholder, null));
                    break;
                case 1:
                    holder = new BodyViewHolder(layoutInflater.inflate(R.layout.v30_fragment_product_bodyholder, null));
                    break;
                case 2:
                    holder = new BodyViewHolder(layoutInflater.inflate(R.layout.v30_fragment_product_bodyholder, null));
                    break;
                case 3:
                    holder = new HeadViewHolder(layoutInflater.inflate(R.layout.v30_fragment_product_headerholder, null));
                    break;
                case 4:
                    holder = new FootViewHolder(layoutInflater.inflate(R.layout.v30_fragment_product_footholder, null));
                    break;
                default:
                    holder = new BodyItemViewHolder(layoutInflater.inflate(R.layout.v30_fragment_product_bodyholder, null));
                    break;
            }
            return holder;
        }

        // 3: header, 1: brand, 2: specification, 0: attribute
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 3;
            } else {
                if (brandList.size() != 0) {
                    if (position == 1) {
                        return 1;
                    } else if (position - 2 < sfclength) {
                        return 2;
                    } else if (position - 2 - sfclength < attrlength) {
                        return 0;
                    }
                } else if (brandList.size() == 0) {
                    if (position - 1 < sfclength) {
                        return 2;
                    } else if (position - 1 - sfclength < attrlength) {
                        return 0;
                    }
                }
                return 9999999;
            }
        }

        @Override
        public int getItemCount() {
            return filterSize;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int index = position;
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    BodyViewHolder attrholder = (BodyViewHolder) holder;
                    attrholder.type = viewType;
                    // Subtracts the header, the brand row if there is one, and all specification
                    // rows to get the attribute group index. Example: with brands and sfc.size()
                    // of 2, position 4 gives 4 - 2 - 2 = 0.
                    if (brandList.size() == 0) {
                        attrholder.location = index - 1 - sfc.size();
                    } else if (brandList.size() != 0) {
                        attrholder.location = index - 2 - sfc.size();
                    }
                    attrholder.refresh();
                    break;
                case 1:
                    BodyViewHolder brandholder = (BodyViewHolder) holder;
                    brandholder.type = viewType;
                    // There is a single brand group, so its location is always 0.
                    brandholder.location = 0;
                    brandholder.refresh();
                    break;
                case 2:
                    BodyViewHolder sfcholder = (BodyViewHolder) holder;
                    sfcholder.type = viewType;
                    // Subtracts the header, plus the brand row when there is one. Example: with
                    // brands, position 3 gives specification group 1.
                    if (brandList.size() == 0) {
                        sfcholder.location = index - 1;
                    } else if (brandList.size() != 0) {
                        sfcholder.location = index - 2;
                    }
                    sfcholder.refresh();
                    break;
                case 3:
                    HeadViewHolder headViewHolder = (HeadViewHolder) holder;
                    // Rebinding the header shows the current prices and re-applies the highlight
                    // of the two discount toggles, including after onReset.
                    headViewHolder.end.setText(endPrice);
                    headViewHolder.start.setText(startPrice);
                    headViewHolder.containsButton("2", headViewHolder.tejia);
                    headViewHolder.containsButton("1", headViewHolder.miaosha);
                    break;
            }
        }
    }


    /**
     * Linear match by id against the chosen values of specification group location. The item
     * adapter calls it to decide whether a value is shown as selected.
     */
    private boolean containsSFC(int location, ModelSFC sfcm) {
        List<ModelSFC> list = selectedSFC.get(location).getVlist();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ModelSFC attrss = list.get(i);
            if (attrss.getId().equals(sfcm.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same id check for attribute group location, read from selectedAttr.
     */
    private boolean containsAttr(int location, ModelAttr sfcm) {
        List<ModelAttr> list = selectedAttr.get(location).getVlist();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ModelAttr attrss = list.get(i);
            if (attrss.getId().equals(sfcm.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same id check against selectedBrand. Brands have no group index.
     */
    private boolean containsBrand(ModelFilterBrand sfcm) {
        int size = selectedBrand.size();
        for (int i = 0; i < size; i++) {
            ModelFilterBrand attrss = selectedBrand.get(i);
            if (attrss.getId().equals(sfcm.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * One filter group row: a title, a three-column grid of values, and an "all" area that expands
     * the grid. The grid starts collapsed at 54dp. onBindViewHolder sets type and location before
     * calling refresh.
     */
    private class BodyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RecyclerView bodyView;
        private BodyItemAdapter adapter;
        private boolean isOpens;
        private int location;
        private int type;
        private View itemView;
        private ImageView icon;
        private RelativeLayout allLayout;
        private TextView title;

        public BodyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bodyView = (RecyclerView) itemView.findViewById(R.id.filter_body_recyclerview);
            FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(getActivity(), 3);
            bodyView.setLayoutManager(gridLayoutManager);
            icon = (ImageView) itemView.findViewById(R.id.filter_body_icon);
            allLayout = (RelativeLayout) itemView.findViewById(R.id.filter_body_all);
            title = (TextView) itemView.findViewById(R.id.filter_body_title);
            allLayout.setOnClickListener(this);
            ViewGroup.LayoutParams params = bodyView.getLayoutParams();
            params.height = ScreenUtil.dip2px(54f);
            bodyView.setLayoutParams(params);
            isOpens = false;
        }

        /**
         * Builds a new BodyItemAdapter on every bind, backed by the group's own value list rather
         * than a copy. A group with no values is shrunk to 12dp and its row is hidden.
         */
        public void refresh() {
            adapter = new BodyItemAdapter(type, location);
            switch (type) {
                case 0:
                    adapter.addAList(attr.get(location).getVlist());
                    title.setText(attr.get(location).getAttributeName());
                    break;
                case 1:
                    adapter.addBList(brandList);
                    title.setText("品牌");
                    break;
                case 2:
                    adapter.addSList(sfc.get(location).getVlist());
                    title.setText(sfc.get(location).getSpecificationsName());
                    break;
            }
            bodyView.setAdapter(adapter);
            if (adapter.getItemCount() == 0) {
                ViewGroup.LayoutParams params = bodyView.getLayoutParams();
                params.height = ScreenUtil.dip2px(12f);
                bodyView.setLayoutParams(params);
                itemView.setVisibility(View.GONE);
            }
        }


        /**
         * Tapping "all" switches the grid between the collapsed 54dp height and MATCH_PARENT and
         * swaps the icon to match. Groups with no values ignore the tap.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.filter_body_all:
                    if (adapter.getItemCount() != 0) {
                        ViewGroup.LayoutParams params = bodyView.getLayoutParams();
                        if (isOpens) {
                            icon.setImageResource(R.drawable.close);
                            isOpens = false;
                            params.height = ScreenUtil.dip2px(54f);
                        } else {
                            icon.setImageResource(R.drawable.open);
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            isOpens = true;
                        }
                        bodyView.setLayoutParams(params);
                    }
                    break;
            }
        }
    }

    /**
     * Shows the values of one filter group. type says which of alist, blist or slist is in use,
     * and location is the group index that the contains checks need.
     */
    private class BodyItemAdapter extends RecyclerView.Adapter<BodyItemViewHolder> {

        private List<ModelAttr> alist;
        private List<ModelFilterBrand> blist;
        private List<ModelSFC> slist;
        private int location;
        private int type;

        public BodyItemAdapter(int type, int location) {
            this.type = type;
            this.location = location;
        }

        /**
         * Keeps only the list that matches types and ignores the other two. For an unknown type no
         * list is kept, and getItemCount returns 0.
         */
        public BodyItemAdapter(int location, int types, List<ModelAttr> alist, List<ModelSFC> slist, List<ModelFilterBrand> blist) {
            this.location = location;
            this.type = types;
            switch (type) {
                case 0:
                    this.alist = alist;
                    break;
                case 1:
                    this.blist = blist;
                    break;
                case 2:
                    this.slist = slist;
                    break;
            }
        }

        public void addAList(List<ModelAttr> alist) {
            this.alist = alist;
        }

        public void addBList(List<ModelFilterBrand> blist) {
            this.blist = blist;
        }

        public void addSList(List<ModelSFC> slist) {
            this.slist = slist;
        }

        @Override
        public BodyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BodyItemViewHolder(layoutInflater.inflate(R.layout.v30_fragment_product_bodyitem, null));
        }

        @Override
        public void onBindViewHolder(BodyItemViewHolder holder, final int position) {
            // Stores position, location and type on the holder so that its click listener,
            // attached once, reports the values of its latest bind.
            holder.position = position;
            holder.location = location;
            holder.type = type;
            boolean isHave = false;
            switch (type) {
                case 0:
                    ModelAttr attrs = alist.get(position);
                    isHave = containsAttr(location, attrs);
                    holder.item.setText(attrs.getAttValue());
                    break;
                case 1:
                    ModelFilterBrand brand = blist.get(position);
                    isHave = containsBrand(brand);
                    holder.item.setText(brand.getBrandName());
                    break;
                case 2:
                    ModelSFC sfc = slist.get(position);
                    isHave = containsSFC(location, sfc);
                    holder.item.setText(sfc.getValueName());
                    break;
            }
            // Selected values are shown as white text on the orange shape, and the rest as the
            // default text color on the white shape. containsButton uses the same pair of looks.
            if (isHave) {
                holder.item.setTextColor(getResources().getColor(R.color.white));
                holder.item.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
            } else {
                holder.item.setTextColor(getResources().getColor(R.color.cart_item_store_name));
                holder.item.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
            }
        }

        /**
         * Returns 0 for any type other than 0, 1 or 2.
         */
        @Override
        public int getItemCount() {
            switch (type) {
                case 0:
                    return alist.size();
                case 1:
                    return blist.size();
                case 2:
                    return slist.size();
            }
            return 0;
        }
    }

    private class BodyItemViewHolder extends RecyclerView.ViewHolder {

        private TextView item;
        private int location;
        private int type;
        private int position;

        public BodyItemViewHolder(View itemView) {
            super(itemView);
            item = (TextView) itemView.findViewById(R.id.filter_body_item);
            // The listener reads the holder's fields when the tap happens, so recycled holders
            // report the value they are currently showing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onItemsItemClick(location, position, type);
                }
            });

        }
    }


    /**
     * Panel header with the discount toggles and the price inputs. The inputs write straight into
     * the fragment's price fields as the user types, and submit reads those fields.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView baoyou;
        private TextView tejia;
        private TextView miaosha;

        private EditText start;
        private EditText end;

        public HeadViewHolder(View itemView) {
            super(itemView);
            baoyou = (TextView) itemView.findViewById(R.id.filter_baoyou);
            tejia = (TextView) itemView.findViewById(R.id.filter_tejia);
            miaosha = (TextView) itemView.findViewById(R.id.filter_miaosha);
            start = (EditText) itemView.findViewById(R.id.filter_et_start);
            end = (EditText) itemView.findViewById(R.id.filter_et_end);
            // The header sets its own width and height because it was inflated without a parent.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
            initViews();
        }

        private void initViews() {
            containsButton("2", tejia);
            containsButton("1", miaosha);
            baoyou.setOnClickListener(this);
            tejia.setOnClickListener(this);
            miaosha.setOnClickListener(this);
            start.setText(startPrice);
            end.setText(endPrice);
            // endPrice follows the trimmed text on every change. Clearing the field makes endPrice
            // empty, which removes the price range from the next request.
            end.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    inputEndPrice = s.toString().trim();
                    endPrice = inputEndPrice;
                }
            });
            // An empty start field is stored as "0", so the submit comparison and the request
            // always have a lower bound once an upper bound exists.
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
                    startPrice = TextUtils.isEmpty(inputStartPrice) ? "0" : inputStartPrice;
                }
            });
        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.filter_miaosha:
                    miaoshaClick();
                    break;
                case R.id.filter_tejia:
                    tejiaClick();
                    break;
                case R.id.filter_baoyou:
                    baoyouClick();
                    break;
            }
        }

        /**
         * Applies the selected or normal look to tv depending on whether id is in
         * seletecedDiscount.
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
         * Toggles "2" in seletecedDiscount and restyles the button directly. The product list
         * changes only on the next submit.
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
         * Toggles "1" in the same way. If both toggles end up on, the request sends discount "0".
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

    private class FootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView reset;
        private TextView submit;

        public FootViewHolder(View itemView) {
            super(itemView);


        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            }
        }
    }


}
