/*
 * Builds a scrolling home screen for one store: a full-width header with an auto-scrolling banner,
 * shortcut entries and a list of shops, followed by a two-column grid of products loaded page by
 * page. refresh() resets the three shared lists and the page counter, then getData() fetches
 * banners and shops; when that request finishes, successful or not, getNew() fetches the first
 * product page, and load-more fetches later pages. The header holder reads the lists only when it
 * is built, so parseData installs a new adapter to rebuild it with the fetched data. A scroll
 * listener fades the title bar from transparent to light gray as the banner scrolls away.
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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.adapter.LeftProductHolder;
import com.belvonor.app.adapter.RightProductHolder;
import com.belvonor.app.localbusiness.LocalClassFragment;
import com.belvonor.app.localbusiness.LocalProductListFragment;
import com.belvonor.app.localbusiness.LocalStoreFragment;
import com.belvonor.app.main.model.ModelAdvertise;
import com.belvonor.app.main.model.ModelLocalEbusiness;
import com.belvonor.app.main.model.ModelStore;
import com.belvonor.app.miaosha.MiaoshaFragment;
import com.belvonor.app.recomm.RecommListFragment;
import com.belvonor.app.search.SearchActivity;
import com.belvonor.app.shop.home.ShopHomeFragment;
import com.belvonor.app.tool.AdvertiseRouter;
import com.belvonor.app.tool.AppUtils;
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
import obvara.consumer.product.ui.SaleSpecialFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.AutoScrollViewPager;
import obvara.consumer.view.InnerListView;

public class YiCircleMainFragment extends LoadingFragment {

    /**
     * Banners, shops and products are created by refresh() and shared by reference with the
     * adapters below; they stay null until onViewCreated has run refresh().
     */
    private List<ModelAdvertise> advertises;
    private List<ModelStore> stores;
    private List<ModelLocalEbusiness> products;

    private RefreshableRecyclerView recyclerView;
    private View titleShadowView;
    private View titleBackView;
    private View titleLineView;
    private ImageView classImageView;
    private LinearLayout searchLayout;
    private ImageView searchImageView;
    private TextView searchTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v300_fragment_main_yi_mall);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /**
     * Holder for adapter position 0; every header view is set up once in the constructor from the
     * current advertises and stores lists, and nothing updates it on rebind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrameLayout themeLayout;
        private AutoScrollViewPager themePager;
        private IndicatorView themeIndicator;
        private LinearLayout imagesLayout;
        private LinearLayout shopLayout;
        private LinearLayout shopMoreLayout;
        private InnerListView shopList;

        public HeaderViewHolder(View view) {
            super(view);
            findHeaderViews(view);
        }

        private void findHeaderViews(View view) {
            themeLayout = (FrameLayout) view.findViewById(R.id.yi_mall_theme);
            themePager = (AutoScrollViewPager) view.findViewById(R.id.yi_mall_theme_view_pager);
            themeIndicator = (IndicatorView) view.findViewById(R.id.yi_mall_theme_indicator);
            imagesLayout = (LinearLayout) view.findViewById(R.id.yi_circle_images);
            shopLayout = (LinearLayout) view.findViewById(R.id.yi_circle_shop);
            shopMoreLayout = (LinearLayout) view.findViewById(R.id.yi_circle_shop_more);
            shopList = (InnerListView) view.findViewById(R.id.yi_circle_shop_list);
            setupHeader();
        }

        /**
         * Registers this holder as the click listener for the four shortcut entries and the "more
         * shops" row, which onClick tells apart by view id.
         */
        private void setupHeader() {
            itemView.findViewById(R.id.yi_circle_kill).setOnClickListener(this);
            itemView.findViewById(R.id.yi_circle_ntc).setOnClickListener(this);
            itemView.findViewById(R.id.yi_circle_special).setOnClickListener(this);
            itemView.findViewById(R.id.yi_circle_recommend).setOnClickListener(this);
            shopMoreLayout.setOnClickListener(this);

            // Banner height is half the screen width, for example 540 px on a 1080 px wide screen;
            // the title fade in onScroll uses the same half-width distance.
            LinearLayout.LayoutParams themeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() / 2f));
            themeLayout.setLayoutParams(themeLayoutParams);
            themePager.setInterval(6000);
            themePager.setAutoScrollDurationFactor(5);
            themePager.setAdapter(new AdvertPagerAdapter(advertises));
            // With no banners, auto scroll is stopped and the indicator count is left unset;
            // otherwise the indicator gets one dot per banner and starts on the pager's current
            // page.
            if (advertises.isEmpty()) {
                themePager.stopAutoScroll();
            } else {
                themeIndicator.setIndicatorCount(themePager.getAdapter().getCount());
                themeIndicator.setCurrentIndicator(themePager.getCurrentItem());
                themePager.startAutoScroll();
            }
            // Only page selection matters here: it moves the indicator dot to the selected page so
            // it follows both swipes and auto scroll.
            themePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    themeIndicator.setCurrentIndicator(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Height is half of the screen width less 20 dp, plus 16 dp; at 1080 px wide and
            // density 3 that is (1080 - 60) / 2 + 48 = 558 px.
            imagesLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (DensityUtils.getScreenWidth() - DensityUtils.dip2px(20)) / 2 + DensityUtils.dip2px(16)));
            // Shops were filtered in parseData to those with at least three commodities, so an
            // empty list hides the whole shop section.
            if (stores.isEmpty()) {
                shopLayout.setVisibility(View.GONE);
            } else {
                shopLayout.setVisibility(View.VISIBLE);
                shopList.setAdapter(new ShopListAdapter(stores));
            }
        }

        @Override
        public void onClick(View v) {
            // One bundle is created per click; only some targets put an int argument into it
            // before jump() opens the matching fragment with its title.
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.yi_circle_kill:
                    bundle.putInt("ms_mall", 2);
                    jump(MiaoshaFragment.class.getName(), "限时秒杀", bundle);
                    break;
                case R.id.yi_circle_ntc:
                    jump(LocalProductListFragment.class.getName(), "农特产品");
                    break;
                case R.id.yi_circle_special:
                    bundle.putInt("type", 3);
                    jump(SaleSpecialFragment.class.getName(), "特价促销", bundle);
                    break;
                case R.id.yi_circle_recommend:
                    bundle.putInt("hotsale_type", 3);
                    jump(RecommListFragment.class.getName(), "好货推荐", bundle);
                    break;
                case R.id.yi_circle_shop_more:
                    jump(LocalStoreFragment.class.getName(), "周边好店");
                    break;
            }
        }
    }

    /**
     * Maps the flat product list onto grid rows: position 0 is the header and position n (n ≥ 1)
     * shows products.get(n - 1).
     */
    public class YiCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case 11:
                    // View types come from getItemViewType: 11 is the header, 13 and 14 are the
                    // left and right product cells; the default branch treats any other value as a
                    // right cell.
                    viewHolder = new HeaderViewHolder(layoutInflater.inflate(R.layout.v300_fragment_main_yi_circle_header, null));
                    break;
                case 13:
                    viewHolder = new LeftProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
                case 14:
                    viewHolder = new RightProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
                default:
                    viewHolder = new RightProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The header binds nothing here because HeaderViewHolder configures itself in its
            // constructor.
            switch (getItemViewType(position)) {
                case 11:
                    break;
                default:
                    // Both left and right holders are used through the adapter package's
                    // ProductViewHolder type, which supplies the image, name and price views.
                    com.belvonor.app.adapter.ProductViewHolder productViewHolder = (com.belvonor.app.adapter.ProductViewHolder) holder;
                    // Subtracts one for the header row; position 1 shows product 0 and position 2
                    // shows product 1.
                    ModelLocalEbusiness product = products.get(position - 1);
                    ImageLoader.loadImage(getActivity(), getSmallImageUrl(product.getCommodityImg()), productViewHolder.image);
                    productViewHolder.nameView.setText(product.getCommodityName());
                    productViewHolder.priceView.setText("￥" + decimalFormat.format(product.getMinprice()));
                    productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is checked again when the click happens, because refresh()
                            // can replace products with a new empty list after this row was bound.
                            final boolean positionIsValid = position - 1 >= 0 & position - 1 < products.size();
                            if (positionIsValid) {
                                showProductDetail(products.get(position - 1).getId());
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so with no products the count is 1 and only the header
            // shows.
            return products.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 gives 11 (header); odd positions give 13 and even positions give 14, so
            // products 0, 2, 4... sit in the left column and 1, 3, 5... in the right.
            return position < 1 ? 11 : position % 2 == 1 ? 13 : 14;
        }
    }

    /**
     * Starts every load cycle, both at view creation and on pull-to-refresh: fresh lists, page
     * counter back to 0, load-more enabled again, and a new adapter so the header holder is
     * rebuilt from the empty lists before getData() fills them.
     */
    private void refresh() {
        advertises = new ArrayList<ModelAdvertise>();
        stores = new ArrayList<ModelStore>();
        products = new ArrayList<ModelLocalEbusiness>();
        pagenum = 0;
        recyclerView.setCanLoadMore(true);
        recyclerView.getRecyclerView().setAdapter(new YiCircleAdapter());
        recyclerView.clear();
        getData();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.yi_mall_refreshable_recycler_view);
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
        recyclerView.setTopPadding(4);
        recyclerView.setCanLoadMore(true);
        // Two-column grid; the span lookup below gives the header both columns and each product
        // one.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = recyclerView.getRecyclerView().getAdapter().getItemViewType(position);
                // Only the header type 11 is below 13, so it spans 2 columns; types 13 and 14 span
                // 1.
                if (viewType < 13) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
    }

    @Override
    protected void registerViews() {
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(int offset) {
                // Fade progress is the scrolled distance past the top padding divided by half the
                // screen width minus 56 dp, clamped to 0..1; at 1080 px wide and density 3 the
                // divisor is 540 - 168 = 372 px, so alpha reaches 0.5 after 186 px.
                int screenWidth = DensityUtils.getScreenWidth();
                float alpha = Math.max(Math.min(1f, (offset - recyclerView.getTopPadding()) / (screenWidth / 2f - DensityUtils.dip2px(56))), 0f);
                if (alpha <= 1) {
                    // Past the midpoint the title switches to dark icons, the normal search
                    // background and gray hint text and hides the shadow; at or below it uses
                    // white icons and shows the shadow over the banner.
                    if (alpha > 0.5) {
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
                    // Background opacity runs from 0 to 255 over a fixed light gray, while the
                    // divider line only reaches 0x14 (20) opacity in black at full fade.
                    titleBackView.setBackgroundColor(Color.argb((int) (alpha * 0xFF), 0xF8, 0xF8, 0xF8));
                    titleLineView.setBackgroundColor(Color.argb((int) (alpha * 0x14), 0x00, 0x00, 0x00));
                }
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // Each load-more trigger asks for the next product page; getNew() increments
                // pagenum before building the request.
                getNew();
            }
        });
        classImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump(LocalClassFragment.class.getName(), "商品分类");
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens search with search_type 2 and then sets the shared AppUtils.filterSource
                // value to "filter_mall".
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("search_type", 2);
                startActivity(intent);
                AppUtils.filterSource = "filter_mall";
            }
        });
    }

    /**
     * Requests the banner and shop data for the current store id; the product list is loaded only
     * after this request ends, because onFinish calls getNew() whether it succeeded or failed.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.setUrl("http://yitos.ytlive.cn/hapi/product/productManage/LocalEBusiness/index");
        params.addParam("spid", Store.getStore().getStoreId());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoadingWithBackground();
            }

            // A failed request leaves the lists empty; onFinish still runs and goes on to the
            // product page.
            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                parseData(requestMessage.getResult());
            }

            @Override
            protected void onFinish() {
                getNew();
            }
        });
    }

    /**
     * 获取到首页全部数据
     *
     * @param data JSON
     */
    private void parseData(String data) {
        // Empty responses and parse errors are ignored, so the lists stay as refresh() left them
        // and the header keeps its empty state.
        if (!TextUtils.isEmpty(data)) {
            try {
                ResponseResult result = new ResponseResult(new JSONObject(data));
                if (result.isSuccess()) {
                    JSONArray advertisesArray = result.getDataMap().optJSONArray("adverList");
                    if (advertisesArray != null) {
                        for (int i = 0; i < advertisesArray.length(); i++) {
                            ModelAdvertise advertise = new ModelAdvertise(advertisesArray.optJSONObject(i));
                            advertises.add(advertise);
                        }
                    }

                    JSONArray storesArray = result.getDataMap().optJSONArray("goodshop");
                    if (storesArray != null) {
                        for (int i = 0; i < storesArray.length(); i++) {
                            ModelStore store = new ModelStore(storesArray.optJSONObject(i));
                            // A shop is kept only if it has at least three commodities, which
                            // matches the three-cell row StoreProductAdapter shows for it.
                            if (store.getCommdities().size() >= 3) {
                                stores.add(store);
                            }
                        }
                    }
                    // A new adapter is required here because the header reads advertises and
                    // stores only when its holder is constructed; setting a new adapter makes the
                    // RecyclerView inflate a fresh header holder that sees the filled lists.
                    recyclerView.getRecyclerView().setAdapter(new YiCircleAdapter());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pages start at 1 after refresh() sets pagenum to 0; the counter is increased before the
     * request, so a failed page is not requested again and load-more is disabled in onFail
     * instead.
     */
    private void getNew() {
        pagenum++;
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://yitos.ytlive.cn/hapi/product/productManage/LocalEBusiness/findNewLocalEbusiness");
        requestParams.addParam("spid", Store.getStore().getStoreId());
        requestParams.addParam("pagenum", String.valueOf(pagenum));
        requestParams.addParam("pagesize", String.valueOf(pagesize));
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                recyclerView.setCanLoadMore(false);
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            // A page shorter than pagesize is treated as the last one and turns
                            // load-more off; for example with pagesize 10, a page of 7 items stops
                            // further loading.
                            if (result.getDataList().length() < pagesize) {
                                recyclerView.setCanLoadMore(false);
                            }
                            for (int i = 0; i < result.getDataList().length(); i++) {
                                products.add(new ModelLocalEbusiness(result.getDataList().optJSONObject(i)));
                            }
                            // Products are appended to the shared list and the whole adapter is
                            // notified, which also shifts positions by one for the header.
                            recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Runs after both success and failure, ending the loading overlay shown by
                // getData() and letting the refreshable view stop its refresh or load-more
                // indicator.
                hideLoading();
                recyclerView.complete();
            }
        });
    }


    /**
     * Banner pages use the inflated page view itself as the key object, so isViewFromObject
     * compares the view with that key and destroyItem removes it from the container.
     */
    class AdvertPagerAdapter extends PagerAdapter {

        private List<ModelAdvertise> advertises = new ArrayList<ModelAdvertise>();

        public AdvertPagerAdapter(List<ModelAdvertise> advertises) {
            // Keeps the fragment's list by reference, so the page count follows whatever that list
            // holds when the pager asks for it.
            this.advertises = advertises;
        }

        @Override
        public int getCount() {
            return advertises.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = layoutInflater.inflate(R.layout.item_viewpager, container, false);
            assert view != null;
            ImageView advertImageView = (ImageView) view.findViewById(R.id.view_pager_img);
            final ModelAdvertise advertise = advertises.get(position);
            // Tapping a banner hands its model to AdvertiseRouter, which decides where it leads.
            ImageLoader.loadImage(getActivity(), getBigImageUrl(advertise.getUrl()), advertImageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvertiseRouter.handleAdvertise(getActivity(), advertise);
                }
            });
            // The page view is inserted at index 0 of the container and returned as the key that
            // isViewFromObject and destroyItem receive later.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no adapter state is saved, and restoreState below has nothing
            // to restore.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }
    }

    /**
     * Rows of the header's shop list; each row shows the shop's avatar, name, an enter button and
     * a three-cell product grid.
     */
    class ShopListAdapter extends BaseAdapter {

        private List<ModelStore> stores = new ArrayList<ModelStore>();

        public ShopListAdapter(List<ModelStore> stores) {
            this.stores = stores;
        }

        @Override
        public int getCount() {
            return stores.size();
        }

        @Override
        public Object getItem(int position) {
            return stores.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ShopViewHolder holder;
            // Row views are reused through the view tag, so the holder's lookups and grid setup
            // run only when a row is first inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.v300_item_yi_circle_shop, null);
                holder = new ShopViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ShopViewHolder) convertView.getTag();
            }

            final ModelStore model = stores.get(position);
            ImageLoader.loadImage(getActivity(), model.getImghead(), holder.shopImageView);
            holder.shopNameView.setText(model.getServicename());
            // A new StoreProductAdapter is set on every bind so a reused row always shows the
            // commodities of the shop now at this position.
            holder.productsView.setAdapter(new StoreProductAdapter(model));
            holder.shopEnterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopHomeFragment.start(getActivity(), model.getId());
                }
            });
            return convertView;
        }

        class ShopViewHolder {

            private ImageView shopImageView;
            private TextView shopNameView;
            private TextView shopEnterView;
            private RecyclerView productsView;

            public ShopViewHolder(View view) {
                shopImageView = (ImageView) view.findViewById(R.id.shop_image);
                shopNameView = (TextView) view.findViewById(R.id.shop_name);
                shopEnterView = (TextView) view.findViewById(R.id.shop_enter);
                productsView = (RecyclerView) view.findViewById(R.id.shop_products);
                // Three columns, so the capped three commodities fill exactly one row; the grid is
                // 0.48 of the screen width tall with 4 dp side margins.
                productsView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                LinearLayout.LayoutParams productsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() * 0.48f));
                productsLayoutParams.setMargins(DensityUtils.dip2px(4), 0, DensityUtils.dip2px(4), 0);
                productsView.setLayoutParams(productsLayoutParams);
            }
        }
    }

    /**
     * Holder for one commodity cell in a shop row, sized to 0.48 of the screen width in height to
     * match the grid height set in ShopViewHolder.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;
        private TextView priceView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_home_recommend_image);
            nameView = (TextView) itemView.findViewById(R.id.item_home_recommend_name);
            priceView = (TextView) itemView.findViewById(R.id.item_home_recommend_price);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() * 0.48f)));
        }
    }

    /**
     * Shows a shop's commodities in its three-column grid; it reads the ModelStore passed in, so
     * counts and items follow that store's commodity list.
     */
    class StoreProductAdapter extends RecyclerView.Adapter {

        private ModelStore store = new ModelStore();

        public StoreProductAdapter(ModelStore store) {
            this.store = store;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ProductViewHolder) holder, position);
        }

        public ProductViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new ProductViewHolder(layoutInflater.inflate(R.layout.v300_item_main_home_recommend, null));
        }

        public void bindItemHolder(final ProductViewHolder holder, final int position) {
            // Position indexes the store's commodity list directly; getItemCount keeps it below 3
            // and below the list size.
            final ModelStore.ModelStoreCommdity commdity = store.getCommdities().get(position);
            ImageLoader.loadImage(getActivity(), getSmallImageUrl(commdity.getCommodityImg()), holder.imageView);
            holder.nameView.setText(commdity.getCommodityName());
            // Prices are prefixed with the currency sign and formatted by the shared
            // decimalFormat, the same way as the main product grid.
            holder.priceView.setText("￥" + decimalFormat.format(commdity.getMinprice()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProductDetail(commdity.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Shows at most three commodities; since parseData keeps only shops with at least
            // three, each listed shop shows exactly three.
            return store.getCommdities().size() <= 3 ? store.getCommdities().size() : 3;
        }

    }
}
