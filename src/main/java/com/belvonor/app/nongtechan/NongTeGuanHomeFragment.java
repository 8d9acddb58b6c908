/*
 * Shows a home page in one RecyclerView: a full-width header with a banner and three nested grids
 * (categories, nearby venues, recommended items), then a two-column list of products that loads
 * page by page. onCreate prepares the lists, inflates the layout and wires the views.
 * onViewCreated then starts loadHomeData, which empties the lists, fetches the index data and
 * fills the four lists. When that request finishes, loadProducts appends the next page and redraws
 * the adapter. Pull-to-refresh and load-more share the inherited pagenum counter. The adapters and
 * click listeners all read the same four fragment lists and the province field.
 */
package com.belvonor.app.nongtechan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvonor.app.adapter.LeftProductHolder;
import com.belvonor.app.adapter.ProductViewHolder;
import com.belvonor.app.adapter.RightProductHolder;
import com.belvonor.app.nongtechan.model.ModelClassifyNTG;
import com.belvonor.app.nongtechan.model.ModelLocalNTG;
import com.belvonor.app.nongtechan.model.ModelProductNTG;
import com.belvonor.app.nongtechan.model.ModelRecommNTG;
import com.belvonor.app.recomm.RecommListFragment;
import com.belvonor.app.search.SearchActivity;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.OnRecyclerViewListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

public class NongTeGuanHomeFragment extends LoadingFragment {

    private RefreshableRecyclerView refreshView;
    private LinearLayout ntgLayout;

    private List<ModelLocalNTG> localList;//周边V3相关的实体
    private List<ModelClassifyNTG> classifyList;//农产品分类实体类的集合
    private List<ModelRecommNTG> recommendList;//推荐农特产品V3相关的实体
    private List<ModelProductNTG> productList;//产品列表的实体类的集合
    /**
     * Filled from the home response's "nowaddress" and handed to the nearby list page and the
     * nearby detail page. It stays null until a home response has been parsed.
     */
    private String province;//省份
    /**
     * Created in initViews. Its item count is derived from productList, so the lists must exist
     * before it is attached.
     */
    HomeAdapter adapter;

    /**
     * View types for the outer list. The span lookup relies on the header's value being below
     * productOddViewType, so the header takes both grid columns and each product cell takes one.
     */
    final int headerViewType = 11;
    final int productOddViewType = 12;
    final int productEvenViewType = 13;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public NongTeGuanHomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists must exist before findViews runs, because initViews attaches HomeAdapter and
        // its getItemCount reads productList.
        initData();
        setContentView(R.layout.v30_nongyeguan_homepage);//把布局转成v面
        // findViews reads contentView, which exists only after setContentView. It also creates the
        // adapter that loadHomeData later notifies.
        findViews();
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // The first load starts here, after the views and adapter are ready, because loadHomeData
        // touches the adapter and refreshView right away.
        loadHomeData();
    }

    private void initData() {
        localList = new ArrayList<>();
        classifyList = new ArrayList<>();
        recommendList = new ArrayList<>();
        productList = new ArrayList<>();
        // The home response already carries a batch of products, so paged requests start at pageNo
        // 2. Pull-to-refresh resets the counter to this same value.
        pagenum = 2;
        // Page size sent with every product request. The load callbacks compare the returned count
        // against a literal 20, which matches this value.
        pagesize = 20;
    }

    @Override
    protected void findViews() {
        refreshView = (RefreshableRecyclerView) contentView.findViewById(R.id.main_home_refreshable_recycler_view);
        ntgLayout = (LinearLayout) contentView.findViewById(R.id.ntg_layout);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        addImageButton(R.drawable.nav_search, "搜索", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                // Opens the shared search screen with search_type 3, passed unchanged as an extra.
                intent.putExtra("search_type", 3);
                startActivity(intent);
            }
        });

        // Load-more is turned on here and again on refresh; a short page turns it off later in
        // the load callbacks.
        refreshView.setCanLoadMore(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Worked example: position 0 is the header (11, which is below 12), so it spans 2
                // columns. Positions 1 and 2 return 12 and 13 and take 1 column each, so two
                // products sit side by side.
                if (refreshView.getRecyclerView().getAdapter().getItemViewType(position) < productOddViewType) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        refreshView.getRecyclerView().setLayoutManager(layoutManager);
        adapter = new HomeAdapter();
        refreshView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        // The toolbar back button closes the whole hosting activity, not just this fragment.
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        refreshView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging and turns load-more back on, because an earlier short
                // page may have turned it off.
                pagenum = 2;
                refreshView.setCanLoadMore(true);
                loadHomeData();
            }
        });
        refreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // The counter is raised before the request, and onFail in loadProducts lowers it
                // again, so a failed page is asked for again on the next load-more.
                pagenum++;
                loadProducts();
            }
        });
    }

    /**
     * Requests page pagenum of the product list for the current store and appends the rows to
     * productList without clearing it. Both the home-load callback and the load-more listener call
     * it.
     */
    private void loadProducts() {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop-api.example/hapi/product/productManage/agriculturalMuseum/agriculturalcommoditysList");
        params.addParam("pageNo", String.valueOf(pagenum));
        params.addParam("pageSize", String.valueOf(pagesize));
        params.addParam("spid", Store.getStore().getStoreId());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(final RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        // An empty or blank result body skips parsing completely. A JSON error is
                        // only printed, and the list keeps whatever rows were added before the
                        // error.
                        ResponseResult responseResult = new ResponseResult(new JSONObject(message.getResult()));
                        if (responseResult.isSuccess()) {
                            if (responseResult.isSuccess()) {
                                JSONArray productsArray = responseResult.getDataList();
                                if (productsArray != null) {
                                    int size = productsArray.length();
                                    for (int i = 0; i < size; i++) {
                                        productList.add(new ModelProductNTG(productsArray.getJSONObject(i)));
                                    }
                                    // A page with fewer than 20 rows is treated as the last one,
                                    // and load-more is turned off. For example, 13 rows on pageNo
                                    // 3 means no request for pageNo 4 is sent.
                                    if (size < 20) {
                                        refreshView.setCanLoadMore(false);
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
            protected void onFail(MissionMessage missionMessage) {
                // This undoes the increment made in onLoadMore. The same counter is still at its
                // reset value of 2 after a home load, so a failure then leaves it at 1.
                pagenum--;
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // The spinner is stopped only if a pull-to-refresh or a load-more is actually in
                // progress, so a load started from onViewCreated does not call complete.
                if (refreshView.getSwipeRefreshLayout().isRefreshing() || refreshView.isLoadingMore()) {
                    refreshView.complete();
                }
                // The page background is set only after the first product request finishes. Later
                // calls set the same colour again.
                ntgLayout.setBackgroundResource(R.color.ntg_bg);
                // This single notify also rebinds the header, which refreshes the section
                // visibility and the nested grids filled by loadHomeData.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads the whole page. It clears all data, fetches the index for the current store and
     * parses four sections, then always chains into loadProducts.
     */
    private void loadHomeData() {
        // All four lists are emptied and the adapter is told before the request goes out. If a
        // failed request leaves these lists empty, the page shows only the header.
        localList.clear();
        classifyList.clear();
        productList.clear();
        recommendList.clear();
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.setUrl("http://shop-api.example/hapi/product/productManage/agriculturalMuseum/index");
        params.addParam("surroundingpageSize", "3");
        params.addParam("spid", Store.getStore().getStoreId());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(final RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(message.getResult()));
                        if (responseResult.isSuccess()) {
                            JSONObject dataObject = responseResult.getDataMap();

                            // org.json's getJSONArray and getString throw JSONException when a key
                            // is missing. The sections are read in order (surrounding, nowaddress,
                            // class, commoditys, recommend), so a missing key leaves every later
                            // list empty while earlier lists keep their items.
                            JSONArray localArray = dataObject.getJSONArray("surrounding");
                            province = dataObject.getString("nowaddress");
                            if (localArray != null) {
                                int size = localArray.length();
                                for (int i = 0; i < size; i++) {
                                    localList.add(new ModelLocalNTG(localArray.getJSONObject(i)));
                                }
                            }

                            JSONArray classifyArray = dataObject.getJSONArray("class");
                            if (classifyArray != null) {
                                int size = classifyArray.length();
                                for (int i = 0; i < size; i++) {
                                    classifyList.add(new ModelClassifyNTG(classifyArray.getJSONObject(i)));
                                }
                            }

                            // These products count as the first page. loadProducts later appends
                            // page 2 onward to the same list.
                            JSONArray productsArray = dataObject.getJSONArray("commoditys");
                            if (productsArray != null) {
                                int size = productsArray.length();
                                for (int i = 0; i < size; i++) {
                                    productList.add(new ModelProductNTG(productsArray.getJSONObject(i)));
                                }
                                // A first batch shorter than 20 turns load-more off here. onFinish
                                // still calls loadProducts once afterwards.
                                if (size < 20) {
                                    refreshView.setCanLoadMore(false);
                                }
                            }

                            JSONArray recommendArray = dataObject.getJSONArray("recommend");
                            if (recommendArray != null) {
                                int size = recommendArray.length();
                                for (int i = 0; i < size; i++) {
                                    recommendList.add(new ModelRecommNTG(recommendArray.getJSONObject(i)));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // On failure the lists stay cleared from the start of loadHomeData. onFinish still
            // runs, and it carries on to the product request.
            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onFinish() {
                hideLoading();
                // Only the refresh spinner is checked, because this method is started by
                // pull-to-refresh or onViewCreated and never by load-more.
                if (refreshView.getSwipeRefreshLayout().isRefreshing()) {
                    refreshView.complete();
                }
                // Products are requested only after the home request finishes, whether it
                // succeeded or not. The adapter is notified in loadProducts' onFinish, so the
                // newly loaded data stays unrendered until both requests are done.
                loadProducts();
            }
        });
    }

    OnRecyclerViewListener classifyClickListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            // Opens the product list for the tapped category, passing its name and its id as a
            // string. The two trailing numbers are passed through unchanged.
            jumpProductList(classifyList.get(position).getName(), String.valueOf(classifyList.get(position).getId()), 0, 3);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are set to true just before jumping to a nearby detail page or the nearby
        // list page. Clearing them here means they are false again whenever this page is back in
        // front.
        AppUtils.ntgDetailOpened = false;
        AppUtils.ntgListOpened = false;
    }

    /**
     * Builds the banner and the three nested grids once. bindData toggles section visibility and
     * redraws the nested adapters, which read the fragment's lists directly.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout classifyTitleLayout;

        private LinearLayout classifyLayout, localLayout, recommendLayout;

        private ImageView banner;

        private LocalAdapter localAdapter;
        private RecommendAdapter recommendAdapter;
        private ClassifyAdapter classifyAdapter;

        private RecyclerView typeRecycler, localRecycler, recommendRecycler;
        private RelativeLayout localMoreView, recommendMoreView;

        public HeaderHolder(View view) {
            super(view);
            // The nested grids and the classify-title click target are looked up once, when
            // HomeAdapter creates this holder for position 0.
            classifyTitleLayout = (LinearLayout) view.findViewById(R.id.ntg_layout_classify_title);
            classifyLayout = (LinearLayout) view.findViewById(R.id.ntg_layout_classify);
            localLayout = (LinearLayout) view.findViewById(R.id.ntg_layout_local);
            recommendLayout = (LinearLayout) view.findViewById(R.id.ntg_layout_tj);

            banner = (ImageView) view.findViewById(R.id.nongteguan_banner);
            typeRecycler = (RecyclerView) view.findViewById(R.id.nongteguan_type_rclist);
            localRecycler = (RecyclerView) view.findViewById(R.id.nongteguan_local_rclist);
            recommendRecycler = (RecyclerView) view.findViewById(R.id.nongteguan_tuijian_rclist);
            localMoreView = (RelativeLayout) view.findViewById(R.id.nongteguan_local_more);
            recommendMoreView = (RelativeLayout) view.findViewById(R.id.nongteguan_tuijian_more);

            setupViews();
        }

        private void setupViews() {
            //banner
            ViewGroup.LayoutParams params = banner.getLayoutParams();
            params.width = DensityUtils.getScreenWidth();
            // Integer division runs first, giving a 3:2 banner with slight rounding down. For
            // example, a width of 1000 gives 1000 / 3 = 333, then × 2 = 666 instead of 666.67.
            params.height = params.width / 3 * 2;
            banner.setLayoutParams(params);

            // The sections start out visible. bindData hides each one whose list is empty.
            classifyLayout.setVisibility(View.VISIBLE);
            localLayout.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.VISIBLE);

            banner.setBackgroundResource(R.drawable.ntg_banner_android);


            classifyTitleLayout.setOnClickListener(this);
            recommendMoreView.setOnClickListener(this);
            localMoreView.setOnClickListener(this);

            // Categories sit four to a row, while the nearby and recommended grids below use three
            // columns each.
            FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(getActivity(), 4);
            typeRecycler.setLayoutManager(layoutManager);
            classifyAdapter = new ClassifyAdapter();
            typeRecycler.setAdapter(classifyAdapter);

            // local
            localAdapter = new LocalAdapter();
            FullyGridLayoutManager localManager = new FullyGridLayoutManager(getActivity(), 3);
            localRecycler.setLayoutManager(localManager);
            localRecycler.setAdapter(localAdapter);

            // tj
            recommendAdapter = new RecommendAdapter();
            FullyGridLayoutManager recommendManager = new FullyGridLayoutManager(getActivity(), 3);
            recommendRecycler.setLayoutManager(recommendManager);
            recommendRecycler.setAdapter(recommendAdapter);
        }

        /**
         * Runs every time the header position is bound, which includes after each
         * notifyDataSetChanged on HomeAdapter, so the visibility follows the current list sizes.
         */
        public void bindData() {
            if (recommendList.size() == 0) {
                recommendLayout.setVisibility(View.GONE);
            } else {
                recommendLayout.setVisibility(View.VISIBLE);
            }
            if (classifyList.size() == 0) {
                classifyLayout.setVisibility(View.GONE);
            } else {
                classifyLayout.setVisibility(View.VISIBLE);
            }
            if (localList.size() == 0) {
                localLayout.setVisibility(View.GONE);
            } else {
                localLayout.setVisibility(View.VISIBLE);
            }
            classifyAdapter.notifyDataSetChanged();
            localAdapter.notifyDataSetChanged();
            recommendAdapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ntg_layout_classify_title:
                    // The quality-check page is opened through jumpAfterLogin, while the other two
                    // targets use a plain jump.
                    jumpAfterLogin(QualityCheckFragment.class.getName(), "农产品质检");
                    break;
                case R.id.nongteguan_local_more:
                    // This flag stays true until onResume on this fragment clears it.
                    AppUtils.ntgListOpened = true;
                    Bundle bundle = new Bundle();
                    // This can be null if the "more" link is tapped before a home response has
                    // supplied nowaddress.
                    bundle.putString("ntg_province", province);
                    jump(LocalNtgFragment.class.getName(), "周边特色馆", bundle);
                    break;
                case R.id.nongteguan_tuijian_more:
                    Bundle bundle1 = new Bundle();
                    // The recommendation list page is reused with hotsale_type 4, passed
                    // unchanged.
                    bundle1.putInt("hotsale_type", 4);
                    jump(RecommListFragment.class.getName(), "推荐农特产品", bundle1);
                    break;
            }
        }
    }

    class ClassifyHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public ClassifyHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_home_product_image);
            name = (TextView) itemView.findViewById(R.id.item_home_product_name);
            {
                // The cell is square, a quarter of the screen width minus 84dp, rounded down. For
                // example, if the screen is 1080px and dpToPx(84) returns 252, each side is (1080
                // − 252) / 4 = 207px.
                int width = (int) (((float) DensityUtils.getScreenWidth() - DensityUtils.dpToPx(84)) / 4);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                image.setLayoutParams(params);
            }
            {
                // Items are inflated with a null parent, which drops the root layout params from
                // the XML, so width and margins are set here in code.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(1), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4));
                itemView.setLayoutParams(params);
            }
        }
    }


    class ClassifyAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ClassifyHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ClassifyHolder createHolder(ViewGroup parent, int viewType) {
            return new ClassifyHolder(layoutInflater.inflate(R.layout.v30_nongyeguan_item_classify, null));
        }

        public void bindHolder(ClassifyHolder holder, final int position) {
            ModelClassifyNTG classNTG = classifyList.get(position);
            holder.name.setText(classNTG.getName());
            ImageLoader.loadImageWithPlaceholder(getActivity(),
                    classNTG.getImg(),
                    DiskCacheStrategy.RESULT,
                    R.drawable.loading_default,
                    R.drawable.loading_default,
                    100,
                    holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    classifyClickListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return classifyList.size();
        }
    }

    class LocalHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;

        public LocalHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_home_product_image);
            name = (TextView) itemView.findViewById(R.id.item_home_product_name);

            {
                // Three columns: (screen width − 72dp) / 3, truncated to int. For example, 1080px
                // minus 216px gives 288px per side.
                int width = (int) (((float) DensityUtils.getScreenWidth() - DensityUtils.dpToPx(72)) / 3);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                image.setLayoutParams(params);
            }
            {
                // As in ClassifyHolder, a null-parent inflate drops the XML root params, so the
                // margins (4dp sides, 1dp top, 4dp bottom) are applied here.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(1), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4));
                itemView.setLayoutParams(params);
            }
        }
    }

    private class RecommendProductHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView price;

        public RecommendProductHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_home_product_image);
            name = (TextView) itemView.findViewById(R.id.item_home_product_name);
            price = (TextView) itemView.findViewById(R.id.item_home_product_price);
            {
                // Uses the same square size as LocalHolder, so the nearby and recommended grids
                // have cells of equal width.
                int width = (int) (((float) DensityUtils.getScreenWidth() - DensityUtils.dpToPx(72)) / 3);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                image.setLayoutParams(params);
            }
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // These cells get 8dp top and bottom margins, more than the 1dp and 4dp used in
                // the other two grids.
                params.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(8), DensityUtils.dpToPx(4), DensityUtils.dpToPx(8));
                itemView.setLayoutParams(params);
            }
        }
    }

    class LocalAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((LocalHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public LocalHolder createHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // Both branches inflate the classify item layout, so nearby cells reuse the
                // category cell layout.
                return new LocalHolder(layoutInflater.inflate(R.layout.v30_nongyeguan_item_classify, null));
            } else {
                return new LocalHolder(layoutInflater.inflate(R.layout.v30_nongyeguan_item_classify, null));
            }
        }

        public void bindHolder(LocalHolder holder, final int position) {
            ModelLocalNTG local = localList.get(position);
            ImageLoader.loadImageWithPlaceholder(getActivity(),
                    local.getImg(),
                    DiskCacheStrategy.RESULT,
                    R.drawable.loading_default,
                    R.drawable.loading_default,
                    100,
                    holder.image);
            holder.name.setText(local.getName());
            // The click handler captures the position at bind time. Every data change here is
            // followed by a full notify, which rebinds the cells with fresh positions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localClickListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return localList.size();
        }
    }

    OnRecyclerViewListener localClickListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            ModelLocalNTG model = localList.get(position);
            // Marks the detail page as open. onResume on this fragment clears the flag again.
            AppUtils.ntgDetailOpened = true;
            Bundle bundle = new Bundle();
            String localname = model.getName();
            // Five values from the tapped venue go in the bundle, including the page province. The
            // venue name becomes both the page title and the ntg_name extra.
            bundle.putString("ntg_storeid", model.getId());
            bundle.putString("ntg_banner", model.getImg());
            bundle.putString("ntg_details", model.getDetails());
            bundle.putString("ntg_province", province);
            bundle.putString("ntg_name", localname);
            jump(NtgProductFragment.class.getName(), localname, bundle);
        }
    };

    class RecommendAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RecommendProductHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public RecommendProductHolder createHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new RecommendProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
            } else {
                return new RecommendProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
            }
        }

        public void bindHolder(RecommendProductHolder holder, final int position) {
            ModelRecommNTG recommend = recommendList.get(position);
            ImageLoader.loadImageWithPlaceholder(getActivity(),
                    recommend.getProductImg(),
                    DiskCacheStrategy.RESULT,
                    R.drawable.loading_default,
                    R.drawable.loading_default,
                    100,
                    holder.image);
            // Unlike the main product list, there is no zero or negative check here, so a price of
            // 0 is shown formatted with the ￥ prefix.
            holder.price.setText("￥" + decimalFormat.format(recommend.getPrice()));
            holder.name.setText(recommend.getProdctName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommendClickListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return recommendList.size();
        }
    }

    OnRecyclerViewListener recommendClickListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            ModelRecommNTG model = recommendList.get(position);
            // Recommended items open the product detail by their SPU id, while main-list products
            // use getId().
            showProductDetail(model.getSpuId());
        }
    };

    class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case headerViewType:
                    // Each call builds a new HeaderHolder and its three nested adapters. Only
                    // position 0 uses this type.
                    holder = new HeaderHolder(layoutInflater.inflate(R.layout.v30_layout_ntghome_header, null));
                    break;
                case productOddViewType:
                    holder = new LeftProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
                case productEvenViewType:
                    holder = new RightProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
                default:
                    holder = new RightProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            switch (getItemViewType(position)) {
                case headerViewType:
                    ((HeaderHolder) holder).bindData();
                    break;
                default:
                    // Both the left and right holder types are handled through the
                    // ProductViewHolder cast.
                    ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                    // Position 0 is the header, so product rows are offset by one. For example,
                    // position 1 binds productList[0] and position 2 binds productList[1].
                    ModelProductNTG model = productList.get(position - 1);
                    ImageLoader.loadImageWithPlaceholder(getActivity(),
                            getSmallImageUrl(model.getCommodityImg()),
                            DiskCacheStrategy.RESULT,
                            R.drawable.loading_default,
                            R.drawable.loading_default,
                            100,
                            productViewHolder.image);

                    // When isIsRemove() is true the quality-check badge is hidden, and otherwise
                    // it is shown.
                    if (model.isIsRemove()) {
                        productViewHolder.qualityCheckView.setVisibility(View.GONE);
                    } else {
                        productViewHolder.qualityCheckView.setVisibility(View.VISIBLE);
                    }
                    productViewHolder.nameView.setText(model.getCommodityName());
                    // A price of 0 or less shows "---" instead of a formatted amount.
                    if (model.getPrice() > 0) {
                        productViewHolder.priceView.setText("￥" + decimalFormat.format(model.getPrice()));
                    } else {
                        productViewHolder.priceView.setText("---");
                    }
                    productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click passes the list index, not the adapter position, so
                            // productClickListener can index productList directly.
                            productClickListener.onItemClick(position - 1);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the header. With no products the count is 1, and only the header is
            // shown.
            return productList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < 1) {
                return headerViewType;
            } else {
                // Odd positions use the left holder and even positions from 2 up use the right
                // one. For example, with 3 products, positions 1 and 3 are left and position 2 is
                // right.
                if (position % 2 == 1) {
                    return productOddViewType;
                } else {
                    return productEvenViewType;
                }
            }
        }
    }

    OnRecyclerViewListener productClickListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            ModelProductNTG model = productList.get(position);
            // Main-list products open the detail page by their own id.
            showProductDetail(model.getId());
        }
    };
}
