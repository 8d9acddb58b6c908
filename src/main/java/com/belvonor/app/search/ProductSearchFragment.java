/*
 * Shows product search results in a two-column refreshable grid, with a bar of sort buttons and a
 * filter panel for a price range and discount tags. Each sort click sets a group of selection
 * flags and a sort code, repaints the bar through updateFilterColors, clears the list and reloads
 * from page 1. Swipe refresh also restarts at page 1, and load-more raises the page number. The
 * filter panel's header holder records typed prices and toggles pending tags, and only
 * filterCallback.onEnd copies them into the applied fields that loadProducts sends. Each
 * successful response appends parsed items to the shared products list, which the product adapter
 * displays.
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

import com.belvonor.app.adapter.ItemInfoProvider;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.ProductAdapter;
import com.belvonor.app.product.OnPageActionListener;
import com.belvonor.app.search.model.ModelSearchProduct;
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

import obvara.consumer.store.model.Store;
import obvara.consumer.view.Notify;

public class ProductSearchFragment extends BaseSearchFragment implements View.OnClickListener {
    private RelativeLayout showLayout;
    private RelativeLayout freshLayout;
    private RelativeLayout priceLayout;
    private RelativeLayout saleLayout;
    private RelativeLayout filterButtonLayout;
    private RelativeLayout hotLayout;

    private LinearLayout selectedLayout;

    private LinearLayout alphaLayout;

    private ImageView showIcon;
    private ImageView freshIcon;
    private ImageView priceIcon;
    private ImageView filterIcon;
    private ImageView hotIcon;

    private TextView showText;
    private TextView freshText;
    private TextView priceText;
    private TextView saleText;
    private TextView filterText;
    private TextView hotText;

    private RefreshableRecyclerView refreshRecyclerView;

    private RecyclerView filterRecyclerView;
    private LinearLayout filterLayout;
    private TextView resetButton;
    private TextView submitButton;

    /**
     * Shared with productAdapter, so adding or clearing items changes what the grid shows once
     * notifyDataSetChanged runs.
     */
    private List<ModelSearchProduct> products;
    private ProductAdapter<ModelSearchProduct> productAdapter;
    private FilterAdapter filterAdapter;
    /**
     * Pending tag values ("1" or "2") that the header toggles; they have no effect on requests
     * until submit copies them into appliedDiscounts.
     */
    private List<String> selectedDiscounts;
    /**
     * Tag values the current results were requested with; loadProducts reads only this list.
     */
    private List<String> appliedDiscounts = new ArrayList<>();
    /**
     * Sent as the sort parameter: fresh sets "1", sale "2", hot "3", and price alternates between
     * "5" and "4".
     */
    private String sortCode;
    private String productName;
    private int searchType;

    /**
     * Recomputed inside loadProducts before each request, so its value between calls is not used.
     */
    private String discountValue = "";
    /**
     * Applied lower price; it defaults to "0" and is sent only together with a non-empty
     * appliedMaxPrice.
     */
    private String appliedMinPrice = "0";
    private String appliedMaxPrice = "";
    /**
     * Typed prices from the header edits, written by text watchers; they stay null until a watcher
     * fires and are only validated on submit.
     */
    private String inputMinPrice;
    private String inputMaxPrice;

    /**
     * Highlight flags read by updateFilterColors; more than one can be true at once, for example
     * fresh and default after sortByFresh.
     */
    private boolean defaultSelected;
    private boolean freshSelected;
    private boolean saleSelected;
    private boolean priceSelected;
    private boolean filterSelected;
    private boolean hotSelected;

    /**
     * Whether the selectedLayout drop-down and the filter panel are showing.
     */
    private boolean showOpen;
    private boolean filterOpen;

    /**
     * Filter panel header with the price edits and discount tags; it edits the fragment's fields
     * directly, as an inner class.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EditText startPriceEdit;
        private EditText endPriceEdit;
        private TextView baoyouText;
        private TextView tejiaText;
        private TextView miaoshaText;
        private TextView youhuiTitle;
        private LinearLayout youhuiLayout;

        public HeaderHolder(View view) {
            super(view);
            baoyouText = (TextView) view.findViewById(R.id.filter_baoyou);
            tejiaText = (TextView) view.findViewById(R.id.filter_tejia);
            miaoshaText = (TextView) view.findViewById(R.id.filter_miaosha);
            startPriceEdit = (EditText) view.findViewById(R.id.filter_et_start);
            endPriceEdit = (EditText) view.findViewById(R.id.filter_et_end);
            youhuiTitle = (TextView) view.findViewById(R.id.filter_youhui_title);
            youhuiLayout = (LinearLayout) view.findViewById(R.id.filter_youhui_layout);
            // The view is inflated with a null parent, so it has no layout params; this makes it
            // fill the list width and wrap its height.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bindListeners();
        }

        private void bindListeners() {
            baoyouText.setOnClickListener(this);
            tejiaText.setOnClickListener(this);
            miaoshaText.setOnClickListener(this);
            // The text is set before the watchers are attached, so these first values do not reach
            // inputMinPrice or inputMaxPrice.
            startPriceEdit.setText(appliedMinPrice);
            endPriceEdit.setText(appliedMaxPrice);
            endPriceEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Keeps the trimmed text on every change, so submit validates whatever the
                    // field shows at that moment.
                    inputMaxPrice = editable.toString().trim();
                }
            });
            startPriceEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    inputMinPrice = editable.toString().trim();
                }
            });
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.filter_miaosha:
                    onMiaoshaTagClick();
                    break;
                case R.id.filter_tejia:
                    onTejiaTagClick();
                    break;
                case R.id.filter_baoyou:
                    onBaoyouTagClick();
                    break;
            }
        }

        /**
         * Paints a tag from membership in selectedDiscounts: absent gives the white-bordered style
         * with the store-name colour, present gives the orange border with white text. Rebinding
         * uses it so tag looks follow the list after a reset.
         */
        private void applyTagStyle(String value, TextView tag) {
            if (!selectedDiscounts.contains(value)) {
                tag.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
                tag.setTextColor(getResources().getColor(R.color.cart_item_store_name));
            } else {
                tag.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                tag.setTextColor(getResources().getColor(R.color.white));
            }
        }

        private void onBaoyouTagClick() {

        }

        /**
         * Toggles "2" in selectedDiscounts and paints the same two styles as applyTagStyle.
         * remove("2") takes the String, so it removes that value rather than an index.
         */
        private void onTejiaTagClick() {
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
         * Same toggle as onTejiaTagClick, for the value "1" and the miaosha tag.
         */
        private void onMiaoshaTagClick() {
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
     * Panel footer whose reset and submit buttons run the same filterCallback paths as the
     * fragment's own reset and submit buttons.
     */
    private class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView resetButton;
        private TextView submitButton;

        public FooterHolder(View view) {
            super(view);
            resetButton = (TextView) view.findViewById(R.id.filter_reset);
            submitButton = (TextView) view.findViewById(R.id.filter_submit);
            submitButton.setOnClickListener(this);
            resetButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.filter_reset:
                    // Reset goes to onStart and submit to onEnd.
                    filterCallback.onStart();
                    break;
                case R.id.filter_submit:
                    filterCallback.onEnd();
                    break;
            }
        }
    }

    /**
     * Supplies the filter panel rows. getItemCount is 1, so only position 0 is bound, and it maps
     * to view type 3, the header. Type 4 and any other type build a footer holder.
     */
    private class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 3 : 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 3:
                    // Inflated with a null parent; HeaderHolder sets its own layout params for
                    // this reason.
                    holder = new HeaderHolder(layoutInflater.inflate(R.layout.v30_fragment_product_headerholder, null));
                    break;
                case 4:
                    holder = new FooterHolder(layoutInflater.inflate(R.layout.v30_fragment_product_footholder, null));
                    break;
                default:
                    holder = new FooterHolder(layoutInflater.inflate(R.layout.v30_fragment_product_footholder, null));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only the header type needs binding, because the footer holds no state.
            switch (getItemViewType(position)) {
                case 3:
                    HeaderHolder headerHolder = (HeaderHolder) holder;
                    // The watchers are attached by this point, so setting the applied values here
                    // also copies them into inputMaxPrice and inputMinPrice. A reset therefore
                    // clears the pending inputs too.
                    headerHolder.endPriceEdit.setText(appliedMaxPrice);
                    headerHolder.startPriceEdit.setText(appliedMinPrice);
                    headerHolder.applyTagStyle("2", headerHolder.tejiaText);
                    // Repaints both tags from selectedDiscounts, so a cleared list shows them
                    // unselected.
                    headerHolder.applyTagStyle("1", headerHolder.miaoshaText);
                    break;
            }
        }
    }

    /**
     * onStart clears the applied price range and the selected tags, then rebinds the header. It
     * then reloads the list from page 1. onEnd validates the input and applies it.
     */
    private OnPageActionListener filterCallback = new OnPageActionListener() {
        @Override
        public void onStart() {
            // The panel is left open on reset; only the applied state is cleared and the results
            // are reloaded unfiltered.
            hideSoftKeyBoard();
            appliedMinPrice = "0";
            appliedMaxPrice = "";
            selectedDiscounts.clear();
            appliedDiscounts.clear();
            // Rebinds the header, which rewrites the edits to "0" and empty and repaints the tags.
            filterAdapter.notifyDataSetChanged();
            // A short page earlier may have turned load-more off, so it is switched back on before
            // starting again at page 1.
            refreshRecyclerView.setCanLoadMore(true);
            pagenum = 1;
            products.clear();
            loadProducts();
        }

        @Override
        public void onEnd() {
            hideSoftKeyBoard();
            // Rejects a max at or below the min, with an empty min counted as 0. For example, max
            // "50" with min "80" is rejected, max "50" with empty min passes (50 > 0), and max "0"
            // with empty min is rejected (0 <= 0). An empty max skips the check, so any min is
            // accepted.
            if (!TextUtils.isEmpty(inputMaxPrice)
                    && Double.valueOf(inputMaxPrice) <= (TextUtils.isEmpty(inputMinPrice) ? 0 : Double.valueOf(inputMinPrice))) {
                Notify.show("价格区间不正确");
            } else {
                // An empty min is stored as "0", the same default the fields start with.
                appliedMinPrice = TextUtils.isEmpty(inputMinPrice) ? "0" : inputMinPrice;
                appliedMaxPrice = inputMaxPrice;
                // Copies the list, so toggling tags after submit does not change the applied
                // filter until the next submit.
                appliedDiscounts = new ArrayList<>(selectedDiscounts);
                pagenum = 1;
                products.clear();
                // Closes the panel and clears the filter button highlight before the reload.
                filterOpen = false;
                filterLayout.setVisibility(View.GONE);
                filterSelected = false;
                updateFilterColors();
                loadProducts();
            }
        }
    };

    /**
     * Fields are set up here, before onCreateView, because initViews hands the products list to
     * the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFields();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, and bindViews then wires up the views, adapters and
        // listeners.
        View rootView = inflater.inflate(R.layout.v30_fragment_product_search_result, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    protected void bindViews(View view) {
        selectedLayout = (LinearLayout) view.findViewById(R.id.product_filter_seletedlayout);
        alphaLayout = (LinearLayout) view.findViewById(R.id.filter_alpha);
        freshLayout = (RelativeLayout) view.findViewById(R.id.product_filter_freshlayout);
        priceLayout = (RelativeLayout) view.findViewById(R.id.product_filter_pricelayout);
        saleLayout = (RelativeLayout) view.findViewById(R.id.product_filter_salelayout);
        filterButtonLayout = (RelativeLayout) view.findViewById(R.id.product_filter_filterlayout);
        showLayout = (RelativeLayout) view.findViewById(R.id.product_filter_showlayout);
        hotLayout = (RelativeLayout) view.findViewById(R.id.product_filter_hotlayout);
        freshIcon = (ImageView) view.findViewById(R.id.product_filter_freshicon);
        priceIcon = (ImageView) view.findViewById(R.id.product_filter_priceicon);
        filterIcon = (ImageView) view.findViewById(R.id.product_filter_filtericon);
        hotIcon = (ImageView) view.findViewById(R.id.product_filter_hoticon);
        showIcon = (ImageView) view.findViewById(R.id.product_filter_showicon);
        freshText = (TextView) view.findViewById(R.id.product_filter_freshtv);
        priceText = (TextView) view.findViewById(R.id.product_filter_pricetv);
        saleText = (TextView) view.findViewById(R.id.product_filter_saletv);
        filterText = (TextView) view.findViewById(R.id.product_filter_filtertv);
        showText = (TextView) view.findViewById(R.id.product_filter_showtv);
        hotText = (TextView) view.findViewById(R.id.product_filter_hottv);
        refreshRecyclerView = (RefreshableRecyclerView) view.findViewById(R.id.refreshable_recyclerview);
        filterRecyclerView = (RecyclerView) view.findViewById(R.id.filter_recyclerview);
        resetButton = (TextView) view.findViewById(R.id.filter_reset);
        submitButton = (TextView) view.findViewById(R.id.filter_submit);
        filterLayout = (LinearLayout) view.findViewById(R.id.filter_layout);

        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        // 128 of 255 gives the overlay background about half opacity.
        alphaLayout.getBackground().setAlpha(128);
        // Paints the initial state from initFields: fresh and default are highlighted.
        updateFilterColors();
        productAdapter = new ProductAdapter<>(getActivity(), products);
        productAdapter.setInfoProvider(new ItemInfoProvider<ModelSearchProduct>() {
            @Override
            public String getName(ModelSearchProduct item) {
                return item.getName();
            }

            @Override
            public double getPrice(ModelSearchProduct item) {
                return item.getPrice();
            }

            @Override
            public String getImageUrl(ModelSearchProduct item) {
                return item.getImg();
            }
        });
        // Two items per grid row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        refreshRecyclerView.getRecyclerView().setLayoutManager(manager);
        refreshRecyclerView.getRecyclerView().setAdapter(productAdapter);

        // The filter panel list uses its own adapter and a vertical linear layout.
        filterAdapter = new FilterAdapter();
        LinearLayoutManager lManager = new LinearLayoutManager(getActivity());
        filterRecyclerView.setLayoutManager(lManager);
        filterRecyclerView.setAdapter(filterAdapter);
    }

    @Override
    protected void initListeners() {
        alphaLayout.setOnClickListener(this);
        freshLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);
        filterButtonLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
        showLayout.setOnClickListener(this);

        // Load-more is enabled only once, here at setup; refresh, sort repaints and reset turn it
        // back on after a short page turns it off.
        refreshRecyclerView.setCanLoadMore(true);
        submitButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        // A pull to refresh keeps the current sort and applied filter and restarts from page 1.
        refreshRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRecyclerView.setCanLoadMore(true);
                pagenum = 1;
                products.clear();
                loadProducts();
            }
        });

        refreshRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // The page is raised before the request; onFail lowers it again so the same page
                // is retried next time.
                pagenum++;
                loadProducts();
            }
        });
        productAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the shared products list, so it matches what the adapter
                // shows.
                ModelSearchProduct product = products.get(position);
                showProductDetail(product.getSpuId());
            }
        });
    }

    /**
     * Start state: fresh sort ("1") with the default highlight, page 1, 20 items per page,
     * everything closed, and empty lists for results and pending tags.
     */
    private void initFields() {
        products = new ArrayList<>();
        selectedDiscounts = new ArrayList<>();

        freshSelected = true;
        saleSelected = false;
        priceSelected = false;
        filterSelected = false;
        hotSelected = false;

        filterOpen = false;
        showOpen = false;
        defaultSelected = true;

        // Search type and name come from the fragment arguments; when a key is absent, searchType
        // stays 0 and productName stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("search_type")) {
                searchType = bundle.getInt("search_type");
            }
            if (bundle.containsKey("productName")) {
                productName = bundle.getString("productName");
            }
            if (bundle.containsKey("productName")) {
                productName = bundle.getString("productName");
            }
        }
        pagenum = 1;
        pagesize = 20;
        sortCode = "1";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadProducts();
    }

    /**
     * Does nothing if fresh is already the sort, so repeated clicks do not reload. Otherwise it
     * closes both panels, selects fresh and default, relabels the show button, and reloads from
     * page 1.
     */
    private void sortByFresh() {
        hideSoftKeyBoard();
        if (!freshSelected) {
            filterOpen = false;
            filterLayout.setVisibility(View.GONE);
            freshSelected = true;
            saleSelected = false;
            filterSelected = false;
            defaultSelected = true;
            priceSelected = false;
            showOpen = false;
            hotSelected = false;
            selectedLayout.setVisibility(View.GONE);
            showText.setText("最新");
            sortCode = "1";
            updateFilterColors();
            pagenum = 1;
            products.clear();
            loadProducts();
        }
    }

    /**
     * Like sortByFresh, but defaultSelected is cleared, so the show button loses its highlight and
     * keeps its label.
     */
    private void sortBySale() {
        hideSoftKeyBoard();
        if (!saleSelected) {
            filterOpen = false;
            filterLayout.setVisibility(View.GONE);
            freshSelected = false;
            saleSelected = true;
            priceSelected = false;
            defaultSelected = false;
            hotSelected = false;
            filterSelected = false;
            showOpen = false;
            selectedLayout.setVisibility(View.GONE);
            sortCode = "2";
            updateFilterColors();
            pagenum = 1;
            products.clear();
            loadProducts();
        }
    }

    /**
     * The first click selects price with "5", and each further click swaps it. Starting from "1",
     * clicks give "5", then "4", then "5". Every click reloads from page 1.
     */
    private void togglePriceSort() {
        hideSoftKeyBoard();
        if (priceSelected) {
            filterOpen = false;
            filterLayout.setVisibility(View.GONE);
            // Switch between the two price sort orders
            if (sortCode.equals("5")) {
                sortCode = "4";
            } else if (sortCode.equals("4")) {
                sortCode = "5";
            }
            pagenum = 1;
            products.clear();
            updateFilterColors();
            loadProducts();
        } else {
            filterOpen = false;
            filterLayout.setVisibility(View.GONE);
            sortCode = "5";
            freshSelected = false;
            saleSelected = false;
            filterSelected = false;
            defaultSelected = false;
            priceSelected = true;
            hotSelected = false;
            showOpen = false;
            selectedLayout.setVisibility(View.GONE);
            updateFilterColors();
            pagenum = 1;
            products.clear();
            loadProducts();
        }
    }

    /**
     * Like sortByFresh with sortCode "3"; defaultSelected is set, so the show button stays
     * highlighted with the hot label.
     */
    private void sortByHot() {
        hideSoftKeyBoard();
        if (!hotSelected) {
            filterOpen = false;
            filterLayout.setVisibility(View.GONE);
            freshSelected = false;
            defaultSelected = true;
            saleSelected = false;
            priceSelected = false;
            filterSelected = false;
            hotSelected = true;
            showOpen = false;
            selectedLayout.setVisibility(View.GONE);
            showText.setText("人气");
            sortCode = "3";
            updateFilterColors();
            pagenum = 1;
            products.clear();
            loadProducts();
        }
    }

    /**
     * Opens or closes the selectedLayout drop-down. Clicks on the dim alpha overlay also land
     * here, so tapping outside closes it.
     */
    private void toggleShowSelected() {
        if (showOpen) {
            showOpen = false;
            updateFilterColors();
            selectedLayout.setVisibility(View.GONE);
        } else {
            showOpen = true;
            updateFilterColors();
            selectedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only shows or hides the panel and its button highlight; pending inputs are kept and nothing
     * reloads.
     */
    private void toggleFilterPanel() {
        if (filterOpen) {
            filterSelected = false;
            filterOpen = false;
            filterLayout.setVisibility(View.GONE);
        } else {
            filterSelected = true;
            filterOpen = true;
            filterLayout.setVisibility(View.VISIBLE);
        }
        updateFilterColors();
    }

    /**
     * Paints every bar button in the unselected style. Every repaint also switches load-more back
     * on.
     */
    private void resetFilterColors() {
        refreshRecyclerView.setCanLoadMore(true);
        freshText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        freshIcon.setVisibility(View.INVISIBLE);
        showIcon.setImageResource(R.drawable.cbb_ysc_nor);
        showText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        priceIcon.setImageResource(R.drawable.switch_ysc_jg);
        priceText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        saleText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        filterIcon.setImageResource(R.drawable.switch_ysc_sx_nor);
        filterText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        showIcon.setImageResource(R.drawable.cbb_ysc_nor);
        showText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        hotText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        hotIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Repaints from the flags, starting from the all-unselected state, so a cleared flag always
     * loses its highlight. The price icon follows sortCode: "4" and "5" each have their own icon.
     */
    private void updateFilterColors() {
        resetFilterColors();
        if (defaultSelected) {
            showIcon.setImageResource(R.drawable.cbb_ysc_pre);
            showText.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (freshSelected) {
            freshIcon.setVisibility(View.VISIBLE);
            freshText.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (saleSelected) {
            saleText.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (filterSelected) {
            filterIcon.setImageResource(R.drawable.switch_ysc_sx_pre);
            filterText.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (priceSelected) {
            if (sortCode.equals("4")) {
                priceIcon.setImageResource(R.drawable.switch_ysc_cgzd);
            } else if (sortCode.equals("5")) {
                priceIcon.setImageResource(R.drawable.switch_ysc_cdzg);
            }
            priceText.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
        if (hotSelected) {
            hotIcon.setVisibility(View.VISIBLE);
            hotText.setTextColor(getResources().getColor(R.color.ms_item_soon));
        }
    }

    @Override
    public void onClick(View view) {
        // Both the show button and the overlay toggle the drop-down, and the layout's own reset
        // and submit share the footer's callbacks.
        switch (view.getId()) {
            case R.id.product_filter_showlayout:
            case R.id.filter_alpha:
                toggleShowSelected();
                break;
            case R.id.product_filter_freshlayout:
                sortByFresh();
                break;
            case R.id.product_filter_pricelayout:
                togglePriceSort();
                break;
            case R.id.product_filter_salelayout:
                sortBySale();
                break;
            case R.id.product_filter_filterlayout:
                toggleFilterPanel();
                break;
            case R.id.product_filter_hotlayout:
                sortByHot();
                break;

            case R.id.filter_reset:
                filterCallback.onStart();
                break;
            case R.id.filter_submit:
                filterCallback.onEnd();
                break;
        }
    }

    private void loadProducts() {
        // On page 1 the list has just been cleared, so the grid is emptied at once instead of
        // showing old items until the response.
        if (pagenum == 1) {
            productAdapter.notifyDataSetChanged();
        }
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.shop.example/hapi/product/productManage/commodity/searchCommodityByParticiple");
        // Page values are sent as strings; productName may be null when no argument was given.
        requestParams.addParam("pagenum", pagenum + "");
        requestParams.addParam("pagesize", pagesize + "");
        requestParams.addParam("sort", sortCode);
        requestParams.addParam("name", productName);
        requestParams.addParam("type", String.valueOf(searchType));
        requestParams.addParam("spId", Store.getStore().getStoreId());
        // Search types 0 to 2 send clientType "1", type 3 sends "3", and any other type sends no
        // clientType.
        switch (searchType) {
            case 0:
            case 1:
            case 2:
                requestParams.addParam("clientType", "1");
                break;
            case 3:
                requestParams.addParam("clientType", "3");
                break;
        }
        // The discount value is rebuilt from the submitted tags on every request, so an old value
        // never carries over.
        discountValue = "";
        int count = appliedDiscounts.size();
        // Both discount tags selected are sent as "0"
        if (count == 2) {
            discountValue = "0";
        } else if (count == 1) {
            discountValue = appliedDiscounts.get(0);
        }
        if (!TextUtils.isEmpty(discountValue)) {
            requestParams.addParam("discount", discountValue);
        }
        // The range is sent only when a max exists; a min on its own is not sent. For example, min
        // "30" with an empty max sends neither price.
        if (!TextUtils.isEmpty(appliedMaxPrice)) {
            requestParams.addParam("startprice", appliedMinPrice);
            requestParams.addParam("endprice", appliedMaxPrice);
        }
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                // The full loading view appears only for page 1; later pages use the list's own
                // load-more indicator.
                if (pagenum == 1) {
                    showActivityLoading();
                }
                // Search input stays disabled while a request runs. It is re-enabled once the
                // response or failure is handled.
                disableActivitySearch();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Undoes the increment from onLoadMore; the empty view is shown on any failure.
                if (pagenum > 1) {
                    pagenum--;
                }
                showActivityEmpty();
                enableActivitySearch();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                // Appends items only when state equals "SUCCESS", ignoring case, and dataList has
                // at least one entry.
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("dataList");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int count = jsonArray.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    // Null entries are skipped, but count still includes them.
                                    if (object != null) {
                                        products.add(new ModelSearchProduct(object));
                                    }
                                }
                                // Fewer than 20 entries means this is the last page, so load-more
                                // is turned off. For example, 12 entries ends paging.
                                if (count < 20) {
                                    refreshRecyclerView.setCanLoadMore(false);
                                }
                                enableActivitySearch();
                                // Returns early so the empty-result check below is skipped when
                                // items arrived.
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when the state is not success, dataList is missing or empty, or
                    // parsing threw. The empty view appears only if no items are held, so an empty
                    // later page keeps earlier results.
                    if (products.size() == 0) {
                        showActivityEmpty();
                    }
                }
                // An empty result string comes straight here without showing the empty view.
                enableActivitySearch();
            }

            @Override
            protected void onFinish() {
                // Runs after success or failure to clear both kinds of indicator and refresh the
                // grid with whatever products now holds.
                hideActivityLoading();
                // complete() is called only while a refresh or load-more is in progress.
                if (refreshRecyclerView.getSwipeRefreshLayout().isRefreshing() || refreshRecyclerView.isLoadingMore()) {
                    refreshRecyclerView.complete();
                }
                productAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
