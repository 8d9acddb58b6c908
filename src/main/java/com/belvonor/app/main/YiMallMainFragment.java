/*
 * Builds a mall home screen as one two-column RecyclerView. Position 0 is a header holding an
 * auto-scrolling advert carousel, a fixed horizontal brand strip, a recommended-products grid and
 * a single center banner; every later position is a best-selling product card, two per row. A
 * reload runs refresh, which resets the shared lists and paging. It then calls getYiMallInfo,
 * whose result parseData splits into adverts and recommendations before installing a fresh
 * ProductAdapter so the header is rebuilt, and that request's finish chains into getHotSales for
 * the first product page. Further pages come from the list's load-more callback, and scrolling
 * fades the title bar from a transparent, white-icon look to an opaque, light one.
 */
package com.belvonor.app.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.adapter.LeftProductHolder;
import com.belvonor.app.adapter.ProductViewHolder;
import com.belvonor.app.adapter.RightProductHolder;
import com.belvonor.app.main.model.ModelAdvertise;
import com.belvonor.app.main.model.ModelBrand;
import com.belvonor.app.main.model.ModelItemProduct;
import com.belvonor.app.main.model.ModelRecommend;
import com.belvonor.app.product.ProductByBrandFragment;
import com.belvonor.app.recomm.RecommListFragment;
import com.belvonor.app.search.SearchActivity;
import com.belvonor.app.shop.SupplyShopFragment;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.AdvertiseRouter;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.IndicatorView;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.OnScrollListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.product.ui.ProductClassesFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.AutoScrollViewPager;

/**
 * 商城首页
 */

public class YiMallMainFragment extends LoadingFragment {

    /**
     * Title-bar views restyled by the scroll listener in registerViews; the class icon and search
     * box also open the category and search screens.
     */
    private LinearLayout searchLayout;
    private View titleShadowView;
    private View titleBackView;
    private View titleLineView;
    private ImageView classImageView;
    private ImageView searchImageView;
    private TextView searchTextView;

    /**
     * Hosts both the header and the product cards; its inner RecyclerView gets a new adapter in
     * refresh and again after parseData, so code here always looks the adapter up instead of
     * keeping one.
     */
    private RefreshableRecyclerView refreshableRecyclerView;

    /**
     * Filled once in init and never reloaded, so the brand strip shows the same five entries
     * across refreshes; brandAdapter reads this list directly and is shared by every header built.
     */
    private List<ModelBrand> brands;
    private BrandAdapter brandAdapter;

    /**
     * Replaced by an empty list in refresh and filled by parseData; the header reads it only when
     * the header holder is constructed.
     */
    private List<ModelRecommend> recommends;

    /**
     * advertises feeds the carousel and centerAdvertise the single banner below the
     * recommendations; both are reset in refresh and set in parseData.
     */
    private List<ModelAdvertise> advertises;
    private ModelAdvertise centerAdvertise;
    /**
     * Product cards in load order; adapter position p (p >= 1) shows products.get(p - 1) because
     * position 0 is the header.
     */
    private List<ModelItemProduct> products;

    /**
     * Height of one recommend grid row, 48% of screen width, e.g. 518 px on a 1080 px screen; the
     * row holders and the grid's total height both derive from it.
     */
    private int recommendItemHeight = (int) (DensityUtils.getScreenWidth() * 0.48f);

    /**
     * Views are found here, before onViewCreated, because refresh there dereferences
     * refreshableRecyclerView; init runs first so brandAdapter exists before any header is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v300_fragment_main_yi_mall);
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load once the view exists; the same refresh also serves
        // pull-to-refresh.
        refresh();
    }

    /**
     * 初始化
     */
    private void init() {
        brands = new ArrayList<>();
        // Each entry has an id, a display name and a logo resource; the entry with id "3563" is
        // routed to a shop page instead of a brand product list in bindBrandViewHolder.
        brands.add(new ModelBrand("3563", "TCL", R.mipmap.v300_logo_tcl));
        brands.add(new ModelBrand("261", "格兰仕", R.mipmap.v300_logo_galanz));
        brands.add(new ModelBrand("191", "海尔", R.mipmap.v300_logo_haier));
        brands.add(new ModelBrand("199", "华为", R.mipmap.v300_logo_huawei));
        brands.add(new ModelBrand("150", "美的", R.mipmap.v300_logo_midea));
        brandAdapter = new BrandAdapter();
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Lists are replaced rather than cleared, so an AdvertisePagerAdapter or RecommendAdapter
        // still on screen keeps the list it was given; a null centerAdvertise hides the center
        // banner until parseData finds one.
        advertises = new ArrayList<>();
        centerAdvertise = null;
        recommends = new ArrayList<>();
        products = new ArrayList<>();
        // Reset to 0 because getHotSales increments before requesting, so the first request asks
        // for page 1.
        pagenum = 0;
        // Re-enables load-more, which a short or failed page turns off.
        refreshableRecyclerView.setCanLoadMore(true);
        // A new adapter drops the old holders at once, showing an empty header and no cards
        // instead of binding stale views against the new empty product list.
        refreshableRecyclerView.getRecyclerView().setAdapter(new ProductAdapter());
        refreshableRecyclerView.clear();
        // This single call drives the whole reload: its finish requests the first product page.
        getYiMallInfo();
    }

    @Override
    protected void findViews() {
        // initViews and registerViews are called at the end because both use these references.
        refreshableRecyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.yi_mall_refreshable_recycler_view);
        titleShadowView = contentView.findViewById(R.id.main_yi_mall_title_shadow);
        titleBackView = contentView.findViewById(R.id.main_yi_mall_title_back);
        titleLineView = contentView.findViewById(R.id.main_yi_mall_title_line);
        classImageView = (ImageView) contentView.findViewById(R.id.main_yi_mall_title_class);
        searchLayout = (LinearLayout) contentView.findViewById(R.id.main_yi_mall_title_search);
        searchImageView = (ImageView) contentView.findViewById(R.id.main_yi_mall_title_search_image);
        searchTextView = (TextView) contentView.findViewById(R.id.main_yi_mall_title_search_text);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // The scroll listener subtracts getTopPadding from scrollY, so the title fade begins only
        // once the list has scrolled past this padding.
        refreshableRecyclerView.setTopPadding(4);
        refreshableRecyclerView.setCanLoadMore(true);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        // Any type below 13 (only the header, type 11) spans both columns; product types 13 and 14
        // take one column each, giving two cards per row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (refreshableRecyclerView.getRecyclerView().getAdapter().getItemViewType(position) < 13) {
                    return 2;
                }
                return 1;
            }
        });
        refreshableRecyclerView.getRecyclerView().setLayoutManager(manager);
    }

    @Override
    protected void registerViews() {
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh runs the same full reload as the first display.
                refresh();
            }
        });
        refreshableRecyclerView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                int screenWidth = DensityUtils.getScreenWidth();
                // param is the scroll past the top padding divided by half the screen width minus
                // 56 dp, clamped to 0..1; half the screen width is the carousel height set in
                // setupViews. Example: a 1080 px screen with 56 dp = 168 px gives a 372 px range,
                // so 186 px of scroll gives 0.5 and 372 px or more gives 1.
                float param = Math.min(1, (scrollY - refreshableRecyclerView.getTopPadding()) / (screenWidth / 2f - DensityUtils.dpToPx(56f)));
                param = Math.max(param, 0f);
                if (param <= 1) {
                    // The icon style switches only strictly past halfway: at exactly 0.5 the white
                    // icons and shadow remain; above it the dark icons and normal search shape
                    // appear and the shadow is hidden.
                    if (param > 0.5) {
                        classImageView.setImageResource(R.mipmap.v227_icon_yi_mall_title_class_black);
                        searchLayout.setBackgroundResource(R.drawable.v227_shape_home_search_normal);
                        searchImageView.setImageResource(R.mipmap.v227_icon_home_title_search_gray);
                        searchTextView.setTextColor(getResources().getColor(R.color.common_title_sub));
                        titleShadowView.setVisibility(View.GONE);
                    } else {
                        classImageView.setImageResource(R.mipmap.v227_icon_yi_mall_title_class_white);
                        searchLayout.setBackgroundResource(R.drawable.v227_shape_home_search);
                        searchImageView.setImageResource(R.mipmap.v227_icon_home_title_search_white);
                        searchTextView.setTextColor(getResources().getColor(R.color.white));
                        titleShadowView.setVisibility(View.VISIBLE);
                    }
                    // Background alpha runs 0..255 and divider alpha 0..20 with param; at 0.5 they
                    // truncate to 127 and 10.
                    titleBackView.setBackgroundColor(Color.argb((int) (param * 255), 248, 248, 248));
                    titleLineView.setBackgroundColor(Color.argb((int) (param * 20), 0, 0, 0));
                }
            }
        });
        refreshableRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // Each load-more asks for the next page; it is no longer offered once getHotSales
                // calls setCanLoadMore(false).
                getHotSales();
            }
        });
        classImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the category screen with filter_mall set to 1.
                bundle.putInt("filter_mall", 1);
                jump(ProductClassesFragment.class.getName(), "商品分类", bundle);
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Opens search with search_type set to 1.
                intent.putExtra("search_type", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取商城首页信息
     */
    private void getYiMallInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://shop-api.example/hapi/product/productManage/commodity/findYiMallHomePage");
        // Requests header data for the current store's id, asking for up to 8 adverts and 6
        // recommendations, both sent as strings.
        requestParams.addParam("spId", Store.getStore().getStoreId());
        requestParams.addParam("advertiseSize", "8");
        requestParams.addParam("recomendSize", "6");
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                // The loading view shown here is hidden only in getHotSales' onFinish, which this
                // request chains into.
                showLoadingWithBackground();
            }

            // Nothing is done on failure: the lists stay as refresh left them, so the header shows
            // no carousel pages, no recommend section and no center banner, while products still
            // load from onFinish.
            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                parseData(requestMessage.getResult());
            }

            @Override
            protected void onFinish() {
                // Chained here so the product request starts only once this request has ended,
                // after any adapter swap done by parseData, so new products land in the adapter
                // that stays on screen.
                getHotSales();
            }
        });
    }

    /**
     * 解析页面信息
     *
     * @param result 服务器返回数据
     */
    private void parseData(String result) {
        // An empty result or non-success response changes nothing; a JSONException is only
        // printed, leaving whatever was parsed before it in the lists.
        if (!TextUtils.isEmpty(result)) {
            try {
                ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                if (responseResult.isSuccess()) {
                    JSONArray advertiseArray = responseResult.getDataMap().optJSONArray("advertise");
                    if (advertiseArray != null) {
                        for (int i = 0; i < advertiseArray.length(); i++) {
                            ModelAdvertise modelAdvertise = new ModelAdvertise(advertiseArray.optJSONObject(i));
                            // An advert whose key word is ytDefaultCenter becomes the single
                            // center banner, a later one replacing an earlier; every other advert
                            // goes to the carousel in server order.
                            if (modelAdvertise.getKeyWord().equals("ytDefaultCenter")) {
                                centerAdvertise = modelAdvertise;
                            } else {
                                advertises.add(modelAdvertise);
                            }
                        }
                    }
                    JSONArray recommendArray = responseResult.getDataMap().optJSONArray("recommend");
                    if (recommendArray != null) {
                        for (int i = 0; i < recommendArray.length(); i++) {
                            recommends.add(new ModelRecommend(recommendArray.optJSONObject(i)));
                        }
                    }
                    // HeaderViewHolder reads the lists only in its constructor and binding the
                    // header does nothing, so notifying the old adapter would keep the stale
                    // header; a new adapter forces a new header holder built from the parsed data.
                    refreshableRecyclerView.getRecyclerView().setAdapter(new ProductAdapter());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取热门商品
     */
    private void getHotSales() {
        // Incremented before the request, so the page number advances even if the request fails; a
        // failure also disables load-more, so that page is not retried by scrolling.
        pagenum++;
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://shop-api.example/hapi/product/productManage/commodity/findBestSellersCommodity");
        requestParams.addParam("spId", Store.getStore().getStoreId());
        requestParams.addParam("pagenum", String.valueOf(pagenum));
        requestParams.addParam("pagesize", String.valueOf(pagesize));
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                refreshableRecyclerView.setCanLoadMore(false);
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            // A page shorter than pagesize is taken as the last: with pagesize 10,
                            // a page of 7 appends the 7 and turns off load-more, while a full page
                            // of 10 keeps it on and needs one more, shorter page to stop.
                            if (responseResult.getDataList().length() < pagesize) {
                                refreshableRecyclerView.setCanLoadMore(false);
                            }
                            for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                products.add(new ModelItemProduct(responseResult.getDataList().optJSONObject(i)));
                            }
                            // Notifies whichever adapter is current; ProductAdapter reads products
                            // directly, so appended items appear after the existing cards.
                            refreshableRecyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Ends the full-screen loading shown by getYiMallInfo and the list's refresh or
                // load-more state.
                hideLoading();
                refreshableRecyclerView.complete();
            }
        });
    }

    /**
     * 产品Adapter
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Type 11 inflates the header; types 13 and 14 inflate the same card layout into
            // LeftProductHolder and RightProductHolder respectively.
            switch (viewType) {
                case 13:
                    holder = new LeftProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
                case 14:
                    holder = new RightProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
                case 11:
                    holder = new HeaderViewHolder(layoutInflater.inflate(R.layout.v300_fragment_main_yi_mall_header, null));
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
                // The header fills itself in its constructor, so it has nothing to bind.
                case 11:
                    break;
                default:
                    // The cast requires both product holder classes to be ProductViewHolder;
                    // position p maps to products.get(p - 1) because the header occupies position
                    // 0.
                    ProductViewHolder productHolder = (ProductViewHolder) holder;
                    ModelItemProduct productModel = products.get(position - 1);
                    ImageLoader.loadImage(getActivity(), getSmallImageUrl(productModel.getImg()), productHolder.image);
                    productHolder.nameView.setText(productModel.getCommodityName());
                    productHolder.priceView.setText("￥" + decimalFormat.format(productModel.getPrice()));
                    productHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index comes from the position captured at bind time and is
                            // bounds-checked, because refresh can swap products for an empty list
                            // while this holder is still clickable.
                            int index = position - 1;
                            if (index >= 0 & index < products.size()) {
                                showProductDetail(products.get(index).getSpuId());
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header, so the header still shows when products is empty.
            return products.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header (11); odd positions give 13 and even give 14, so positions
            // 1 and 2 form the first row with products 0 and 1.
            if (position < 1) {
                return 11;
            } else {
                return position % 2 == 1 ? 13 : 14;
            }
        }
    }

    /**
     * 首页广告、品牌、推荐模块的ViewHolder
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of the carousel, brand strip, recommend section and center banner, all configured
         * once by setupViews.
         */
        private FrameLayout themeLayout;
        private AutoScrollViewPager themePager;
        private IndicatorView themeIndicator;
        private RecyclerView brandListView;
        private LinearLayout recommendLayout;
        private LinearLayout recommendMoreLayout;
        private RecyclerView recommendListView;
        private LinearLayout adsLayout;
        private ImageView adsImageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Content comes from the fragment's fields at construction time, so the header
            // reflects data only as of when its adapter created it.
            findViews(itemView);
        }

        private void findViews(View itemView) {
            themeLayout = (FrameLayout) itemView.findViewById(R.id.yi_mall_theme);
            themePager = (AutoScrollViewPager) itemView.findViewById(R.id.yi_mall_theme_view_pager);
            themeIndicator = (IndicatorView) itemView.findViewById(R.id.yi_mall_theme_indicator);
            brandListView = (RecyclerView) itemView.findViewById(R.id.yi_mall_brand_list);
            recommendLayout = (LinearLayout) itemView.findViewById(R.id.main_yi_mall_recommend);
            recommendMoreLayout = (LinearLayout) itemView.findViewById(R.id.main_yi_mall_recommend_more);
            recommendListView = (RecyclerView) itemView.findViewById(R.id.main_yi_mall_recommend_list);
            adsLayout = (LinearLayout) itemView.findViewById(R.id.yi_mall_ads);
            adsImageView = (ImageView) itemView.findViewById(R.id.yi_mall_ads_image);
            setupViews();
        }

        private void setupViews() {
            // The carousel is half the screen width tall, the same distance the title fade in
            // registerViews is measured against.
            LinearLayout.LayoutParams themeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() / 2f));
            themeLayout.setLayoutParams(themeLayoutParams);
            themePager.setInterval(6000);
            themePager.setAutoScrollDurationFactor(5);
            // The pager adapter is given the fragment's current advertises list itself.
            themePager.setAdapter(new AdvertisePagerAdapter(advertises));
            // With no adverts, auto-scroll is stopped and the indicator count is left unset;
            // otherwise the indicator gets one dot per advert and starts at the current page.
            if (advertises.isEmpty()) {
                themePager.stopAutoScroll();
            } else {
                themeIndicator.setIndicatorCount(themePager.getAdapter().getCount());
                themeIndicator.setCurrentIndicator(themePager.getCurrentItem());
                themePager.startAutoScroll();
            }
            themePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the indicator on the page the carousel shows, including auto-scrolled
                    // changes.
                    themeIndicator.setCurrentIndicator(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The brand strip is 32% of screen width tall, matching each BrandViewHolder's height,
            // with 6 dp side margins.
            LinearLayout.LayoutParams brandsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() * 0.32f));
            brandsParams.setMargins(DensityUtils.dpToPx(6f), 0, DensityUtils.dpToPx(6f), 0);
            brandListView.setLayoutParams(brandsParams);
            // Horizontal list bound to the fragment's shared brandAdapter.
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            brandListView.setLayoutManager(manager);
            brandListView.setAdapter(brandAdapter);
            // The whole recommend section is hidden when there are no recommendations.
            if (recommends.isEmpty()) {
                recommendLayout.setVisibility(View.GONE);
            } else {
                // Three recommendations per row.
                recommendListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                recommendMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("hotsale_type", 2);
                        jump(RecommListFragment.class.getName(), "推荐商品", bundle);
                    }
                });
                LinearLayout.LayoutParams recommendParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recommendItemHeight);
                recommendParams.setMargins(DensityUtils.dpToPx(4f), 0, DensityUtils.dpToPx(4f), 0);
                // Fewer than four items fit one row, otherwise two rows' height is used; e.g. six
                // recommends give 2 × recommendItemHeight, and more than six still get two rows'
                // height.
                if (recommends.size() < 4) {
                    recommendParams.height = recommendItemHeight;
                } else {
                    recommendParams.height = recommendItemHeight * 2;
                }
                recommendListView.setLayoutParams(recommendParams);
                recommendListView.setAdapter(new RecommendAdapter(recommends));
            }
            // The center banner is hidden when parseData found none; otherwise it is a third of
            // the screen width tall and its click is routed through AdvertiseRouter.
            if (centerAdvertise == null) {
                adsLayout.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() / 3f));
                adsImageView.setLayoutParams(adParams);
                ImageLoader.loadImage(getActivity(), getBigImageUrl(centerAdvertise.getUrl()), adsImageView);
                adsImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdvertiseRouter.handleAdvertise(getActivity(), centerAdvertise);
                    }
                });
            }
        }
    }

    /**
     * 首页广告Adapter
     */
    class AdvertisePagerAdapter extends PagerAdapter {

        /**
         * Replaced in the constructor by the list passed in, not a copy, so the adapter shows that
         * list's contents.
         */
        private List<ModelAdvertise> advertises = new ArrayList<>();

        public AdvertisePagerAdapter(List<ModelAdvertise> advertises) {
            this.advertises = advertises;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view, which instantiateItem returned as its key object.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return advertises.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated against the container for its layout params but not attached, since addView
            // below attaches it.
            View view = layoutInflater.inflate(R.layout.item_viewpager, container, false);
            assert view != null;
            final ImageView imageView = (ImageView) view.findViewById(R.id.view_pager_img);
            final ModelAdvertise modelAdvertise = advertises.get(position);
            ImageLoader.loadImage(getActivity(), getBigImageUrl(modelAdvertise.getUrl()), imageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvertiseRouter.handleAdvertise(getActivity(), modelAdvertise);
                }
            });
            // The page view itself is returned as the key, which isViewFromObject matches by
            // equality.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returns null and restoreState ignores its argument, so no pager state is kept across
            // restores.
            return null;
        }
    }

    /**
     * 品牌Adapter
     */
    class BrandAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates BrandViewHolder instances.
            BrandViewHolder brandHolder = (BrandViewHolder) holder;
            bindBrandViewHolder(brandHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            holder = createBrandViewHolder(parent, viewType);
            return holder;
        }

        public BrandViewHolder createBrandViewHolder(ViewGroup parent, int viewType) {
            BrandViewHolder holder = new BrandViewHolder(layoutInflater.inflate(R.layout.v227_item_yi_mall_brand, null));
            return holder;
        }

        public void bindBrandViewHolder(BrandViewHolder holder, int position) {
            // Reads the fragment's brands list directly, so the strip always shows the entries
            // added in init.
            final ModelBrand modelBrand = brands.get(position);
            ImageLoader.loadImageRes(getActivity(), modelBrand.getBrandLogoRes(), holder.brandImageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Id "3563" opens SupplyShopFragment with the brand id passed as storeId;
                    // every other brand opens ProductByBrandFragment with brandId, titled with the
                    // brand name.
                    if (modelBrand.getBrandId().equals("3563")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("storeId", modelBrand.getBrandId());
                        jump(SupplyShopFragment.class.getName(), "店铺首页", bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("brandId", modelBrand.getBrandId());
                        jump(ProductByBrandFragment.class.getName(), modelBrand.getBrandName(), bundle);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return brands.size();
        }
    }

    /**
     * Brand cell whose size is fixed in the constructor, not by its layout.
     */
    class BrandViewHolder extends RecyclerView.ViewHolder {
        private ImageView brandImageView;

        public BrandViewHolder(View itemView) {
            super(itemView);
            brandImageView = (ImageView) itemView.findViewById(R.id.yi_mall_brand_image);
            // Each cell is a quarter of the screen width wide and 32% tall, so roughly four cells
            // fit across the strip and the fifth scrolls into view.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (DensityUtils.getScreenWidth() * 0.25f), (int) (DensityUtils.getScreenWidth() * 0.32f));
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Grid adapter for the recommend section, showing the list passed to its constructor.
     */
    class RecommendAdapter extends RecyclerView.Adapter {

        /**
         * Replaced in the constructor by the passed list, the fragment's recommends list at the
         * time the header was built.
         */
        private List<ModelRecommend> recommends = new ArrayList<>();

        public RecommendAdapter(List<ModelRecommend> recommendList) {
            recommends = recommendList;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
            bindRecommendViewHolder(recommendViewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            holder = createRecommendViewHolder(parent, viewType);
            return holder;
        }

        public RecommendViewHolder createRecommendViewHolder(ViewGroup parent, int viewType) {
            RecommendViewHolder holder = new RecommendViewHolder(layoutInflater.inflate(R.layout.v300_item_main_home_recommend, null));
            return holder;
        }

        public void bindRecommendViewHolder(RecommendViewHolder holder, final int position) {
            // Each bind reads recommends.get(position) for the small image, name and price, the
            // price shown with a ￥ prefix and decimalFormat.
            ImageLoader.loadImage(getActivity(), getSmallImageUrl(recommends.get(position).getProductImg()), holder.recommendImageView);
            holder.recommendNameView.setText(recommends.get(position).getCommodityName());
            holder.recommendPriceView.setText("￥" + decimalFormat.format(recommends.get(position).getPrice()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the position captured at bind time to open that product's
                    // detail.
                    showProductDetail(recommends.get(position).getSpuId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return recommends.size();
        }
    }

    /**
     * Recommend cell whose height is fixed in the constructor.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {

        private ImageView recommendImageView;
        private TextView recommendNameView, recommendPriceView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            recommendImageView = (ImageView) itemView.findViewById(R.id.item_home_recommend_image);
            recommendNameView = (TextView) itemView.findViewById(R.id.item_home_recommend_name);
            recommendPriceView = (TextView) itemView.findViewById(R.id.item_home_recommend_price);
            // Each cell is one recommendItemHeight tall, so the list height set in setupViews fits
            // exactly one or two rows.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recommendItemHeight));
        }
    }

}
