/*
 * Builds a supplier store's home screen: a sticky header with the store banner, avatar, name,
 * address, optional notice, seckill grid, special-sale grid, theme carousel and coupon strip,
 * sitting above a tabbed pager of four product lists. onCreate runs a fixed chain (initFragments,
 * findViews, initViews, registerViews), so every view exists before adapters and listeners are
 * attached. onViewCreated installs a search bar as the navigation title and sends one home-page
 * request. Its success handler stores the supplier model and four lists in fields, then
 * refreshShopData shows or hides each section and sums their heights into topViewHeight, which
 * sizes the sticky header. The click handler and the inner adapters read those same fields at run
 * time.
 */
package com.belvonor.app.shop;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gxz.PagerSlidingTabStrip;
import com.gxz.library.StickyNavLayout;
import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.coupon.CouponCenterFragment;
import com.belvonor.app.shop.model.SupplyScAgency;
import com.belvonor.app.shop.model.SupplyScModel;
import com.belvonor.app.shop.model.SupplyScSales;
import com.belvonor.app.shop.model.SupplyScThemes;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
import com.belvonor.library.ui.widget.FullyLinearLayoutManager;
import com.belvonor.library.ui.widget.IndicatorView;
import com.belvonor.library.ui.widget.LineTextView;
import com.belvonor.library.ui.widget.TimerTextView;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.widget.AutoScrollTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.base.TitledFragment;
import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.AutoScrollViewPager;
import obvara.consumer.view.Notify;

/**
 * 商家店铺首页
 */
public class SupplyShopFragment extends LoadingFragment implements View.OnClickListener {

    private TextView classifyView;
    private TextView shopInfoView;
    private ImageView callView, serviceView;//打电话、咨询
    private ArrayList<TitledFragment> fragments;
    private ShopPagerAdapter tabsAdapter;//商品列表分页适配器
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Mirrors the last stick state reported by stickStateListener, changing only when the reported
     * value differs.
     */
    private boolean stuck;
    private StickyNavLayout stickyNavLayout;
    private ImageView backgroundImage;//背景图
    private CircleImageView headIcon;//店铺头像
    private ImageView typeImage;//店铺类型
    private TextView supplyName;//供应商名字
    private TextView supplyAddress;//供应商地址
    private RecyclerView productList;//优惠券列表
    private LinearLayout listLayout;
    private RecyclerView killList, recommendList;//秒杀、特价促销列表
    private LinearLayout killLayout, killMoreLayout;
    private LinearLayout recommendLayout, recommendMoreLayout;//特价促销栏目
    private FrameLayout themeLayout;
    private AutoScrollViewPager themePager;
    private IndicatorView themeIndicator;
    /**
     * One third of the screen width, used both as the height of each sale item and as the unit for
     * the sale grid's height; a 1080px-wide screen gives (int) 356.4 = 356.
     */
    int recommendItemHeight = (int) (DensityUtils.getScreenWidth() * 0.33F);
    /**
     * Read once when the fragment is constructed; all of the topViewHeight arithmetic in
     * refreshShopData uses this value.
     */
    private int screenWidth = DensityUtils.getScreenWidth();
    private View searchBarView;
    private LinearLayout searchLayout;
    /**
     * storeId comes from the "storeId" argument and stays null if that key is absent; the null
     * then goes into every tab bundle and into the request.
     */
    private String storeId, servicePhone, contactsPhone;
    private SupplyScModel supplyModel;
    /**
     * These four lists start empty so that size checks work before any response arrives; on
     * success they are replaced with the model's lists rather than appended to.
     */
    private List<ModelCoupon> coupons = new ArrayList<>();
    private List<SupplyScSales> sales = new ArrayList<>();
    private List<SupplyScSales> skills = new ArrayList<>();
    private List<SupplyScThemes> themes = new ArrayList<>();
    /**
     * Taken from the response's "HXAccount" key; it is passed to the shop-info screen and to
     * getRealNameByHXAccount.
     */
    private String hxAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v301_fragment_shopindex_supply);

        initFragments();
    }

    /**
     * The four fragments are added in the same order as the tab titles in initViews, and the pager
     * adapter pairs them by index, so both lists must be reordered together.
     */
    private void initFragments() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("storeId")) {
            storeId = bundle.getString("storeId");
        }
        fragments = new ArrayList<>();
        // Every tab gets the same type tag "1" and the same store id; only the sort tag and the
        // display name differ between the four bundles.
        Bundle newestArgs = new Bundle();
        newestArgs.putString("shop_sort_tag", "1");
        newestArgs.putString("shop_type_tag", "1");
        newestArgs.putString("shop_name_tag", "最新");
        newestArgs.putString("shop_store_tag", storeId);
        fragments.add(ShopProductListFragment.newInstance(newestArgs));
        Bundle popularArgs = new Bundle();
        popularArgs.putString("shop_sort_tag", "3");
        popularArgs.putString("shop_type_tag", "1");
        popularArgs.putString("shop_name_tag", "人气");
        popularArgs.putString("shop_store_tag", storeId);
        fragments.add(ShopProductListFragment.newInstance(popularArgs));
        Bundle salesArgs = new Bundle();
        salesArgs.putString("shop_sort_tag", "2");
        salesArgs.putString("shop_type_tag", "1");
        salesArgs.putString("shop_name_tag", "销量");
        salesArgs.putString("shop_store_tag", storeId);
        fragments.add(ShopProductListFragment.newInstance(salesArgs));
        Bundle priceArgs = new Bundle();
        priceArgs.putString("shop_sort_tag", "5");
        priceArgs.putString("shop_type_tag", "1");
        priceArgs.putString("shop_name_tag", "价格");
        priceArgs.putString("shop_store_tag", storeId);
        fragments.add(ShopProductListFragment.newInstance(priceArgs));
        findViews();
    }

    @Override
    protected void findViews() {
        // Inflated with no parent, so the search bar is not part of contentView; onViewCreated
        // later hands it to the container activity as the navigation bar title.
        searchBarView = layoutInflater.inflate(R.layout.v300_fragment_class_search, null);
        searchLayout = (LinearLayout) searchBarView.findViewById(R.id.class_title_search);
        TextView searthTextView = (TextView) searchBarView.findViewById(R.id.class_tv_search);
        searthTextView.setText("搜索店铺内商品");
        viewPager = (ViewPager) contentView.findViewById(R.id.id_stickynavlayout_viewpager);
        stickyNavLayout = (StickyNavLayout) contentView.findViewById(R.id.id_stick);
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.id_stickynavlayout_indicator);

        backgroundImage = (ImageView) contentView.findViewById(R.id.stickynavlayout_topview_bg);
        headIcon = (CircleImageView) contentView.findViewById(R.id.stickynavlayout_topview_headicon);
        typeImage = (ImageView) contentView.findViewById(R.id.stickynavlayout_topview_type);
        supplyName = (TextView) contentView.findViewById(R.id.stickynavlayout_topview_supplyname);
        supplyAddress = (TextView) contentView.findViewById(R.id.stickynavlayout_topview_supplyaddress);

        productList = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        listLayout = (LinearLayout) contentView.findViewById(R.id.shophome_list_layout);

        killMoreLayout = (LinearLayout) contentView.findViewById(R.id.main_home_kill_more);
        killList = (RecyclerView) contentView.findViewById(R.id.main_home_kill_list);
        killLayout = (LinearLayout) contentView.findViewById(R.id.main_home_kill);
        recommendLayout = (LinearLayout) contentView.findViewById(R.id.main_yi_mall_recommend);
        recommendMoreLayout = (LinearLayout) contentView.findViewById(R.id.main_yi_mall_recommend_more);
        recommendList = (RecyclerView) contentView.findViewById(R.id.main_yi_mall_recommend_list);
        themeLayout = (FrameLayout) contentView.findViewById(R.id.yi_mall_theme);
        themePager = (AutoScrollViewPager) contentView.findViewById(R.id.yi_mall_theme_view_pager);
        themeIndicator = (IndicatorView) contentView.findViewById(R.id.yi_mall_theme_indicator);

        // All four bottom buttons share this fragment's onClick, which tells them apart by view
        // id.
        classifyView = (TextView) findViewById(R.id.goods_classify);
        classifyView.setOnClickListener(this);
        shopInfoView = (TextView) findViewById(R.id.shop_info);
        shopInfoView.setOnClickListener(this);
        callView = (ImageView) findViewById(R.id.image_call);
        callView.setOnClickListener(this);
        serviceView = (ImageView) findViewById(R.id.image_service);
        serviceView.setOnClickListener(this);

        initViews();
    }

    @Override
    protected void initViews() {
        // The order of these titles must match the order of the fragments built in initFragments,
        // or the tabs will carry the wrong labels.
        List<String> titles = new ArrayList<>();
        titles.add("最新");
        titles.add("人气");
        titles.add("销量");
        titles.add("价格");
        tabsAdapter = new ShopPagerAdapter(getActivity().getSupportFragmentManager(), fragments, titles);
        // Three columns; together with the height that refreshShopData gives this list, one to
        // three sales fill a single row and four to six fill two.
        recommendList.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recommendMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("shop_store_tag", storeId);
                jump(ShopSalesFragment.class.getName(), "特价促销", bundle);
            }
        });
        // The carousel is half the screen width tall (2:1), and refreshShopData adds the same
        // screenWidth / 2 to topViewHeight, so the two values must change together.
        LinearLayout.LayoutParams themeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() / 2f));
        themeLayout.setLayoutParams(themeLayoutParams);
        // Only onPageSelected does anything here: it keeps the highlighted indicator dot in step
        // with the auto-scrolling theme pager.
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
        // The coupon strip scrolls horizontally; the width of each card is set in CouponHolder.
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productList.setLayoutManager(linearLayoutManager);
        killMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("shop_store_tag", storeId);
                jump(StoreSeckillListFragment.class.getName(), "秒杀商品", bundle);
            }
        });
        registerViews();
    }

    @Override
    protected void registerViews() {
        viewPager.setAdapter(tabsAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        stickyNavLayout.setOnStickStateChangeListener(stickStateListener);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The search screen receives the store id under "spId", not the "shop_store_tag"
                // key that the other screens use.
                bundle.putString("spId", storeId);
                jump(ProductSearchFragment.class.getName(), "搜索商品", bundle);
            }
        });
    }

    /**
     * Pixel height of the header area above the tabs. Each refresh rebuilds it from scratch, and
     * it is a field because a posted Runnable reads it after refreshShopData returns.
     */
    int topViewHeight = 0;

    /**
     * Requires supplyModel and its agency to be non-null, and the four list fields to be set
     * already; requestShopHome assigns all of them before calling this.
     */
    private void refreshShopData() {
        // Starts from the banner area, one third of the screen width; each visible section below
        // adds its own height.
        topViewHeight = screenWidth / 3;
        final SupplyScAgency supplyShop = supplyModel.getAgency();
        // An empty background URL falls back to the bundled banner drawable.
        if (!TextUtils.isEmpty(supplyShop.getAgencyBackImg())) {
            ImageLoader.loadImage(getActivity(), supplyShop.getAgencyBackImg(), backgroundImage);
        } else {
            backgroundImage.setImageResource(R.drawable.store_banner3x);
        }
        ImageLoader.loadImageWithPlaceholder(getActivity(), supplyShop.getAgencyHeadImg(), null, R.drawable.store_no_pic, R.drawable.store_no_pic, 0, headIcon);
        // The type badge is always the same drawable, whatever the agency type is.
        typeImage.setImageResource(R.drawable.gys);
        supplyName.setText(supplyShop.getAgencyName());
        supplyAddress.setText(supplyShop.getAgencyAddress());
        //判断是否有公告，有则显示，否则不显示
        if (!TextUtils.isEmpty(supplyShop.getAgencyNotice())) {
            // A notice adds a 48dp row. The notice text is HTML, so it is rendered through
            // Html.fromHtml.
            topViewHeight += DensityUtils.dpToPx(48F);
            findViewById(R.id.store_notice).setVisibility(View.VISIBLE);
            AutoScrollTextView storeNoticeTextView = (AutoScrollTextView) findViewById(R.id.store_notice_text);
            storeNoticeTextView.setText(Html.fromHtml(supplyShop.getAgencyNotice()));
        } else {
            findViewById(R.id.store_notice).setVisibility(View.GONE);
        }

        //判断店铺是否有秒杀专区，有若显示，否则不显示
        if (skills.size() != 0) {
            killLayout.setVisibility(View.VISIBLE);
            // The list height, 44% of the screen width, equals the height of each KillHolder item,
            // so the three-column grid shows one row; the request asks for at most three seckill
            // items.
            LinearLayout.LayoutParams killListLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() * 0.44F));
            killListLayoutParams.setMargins(DensityUtils.dpToPx(4), 0, DensityUtils.dpToPx(4), 0);
            killList.setLayoutParams(killListLayoutParams);
            killList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            killList.setAdapter(new KillAdapter());
            // Adds the grid height plus 48dp; on a 1080px screen where 48dp is 144px, that is 475
            // + 144 = 619.
            topViewHeight = topViewHeight + (int) (screenWidth * 0.44F) + DensityUtils.dpToPx(48F);
        } else {
            killLayout.setVisibility(View.GONE);
        }
        //判断店铺是否有特价促销，有则显示，否则不显示
        if (sales.size() != 0) {
            recommendLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams recommendListLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, recommendItemHeight);
            recommendListLayoutParams.setMargins(DensityUtils.dpToPx(4), 0, DensityUtils.dpToPx(4), 0);
            topViewHeight += DensityUtils.dpToPx(48F);
            // Fewer than four sales need one row; otherwise two rows are used, since the request
            // caps sales at six. For example, five sales at 356px each give 712px.
            if (sales.size() < 4) {
                recommendListLayoutParams.height = recommendItemHeight;
                topViewHeight += recommendItemHeight;
            } else {
                recommendListLayoutParams.height = recommendItemHeight * 2;
                topViewHeight += recommendItemHeight * 2;
            }
            recommendList.setLayoutParams(recommendListLayoutParams);
            recommendList.setAdapter(new RecommendAdapter());
        } else {
            recommendLayout.setVisibility(View.GONE);
        }
        //判断店铺是否有店铺专题，有则显示，否则不显示
        if (themes.size() != 0) {
            themeLayout.setVisibility(View.VISIBLE);
            // Sets the auto-scroll interval to 6000 and slows the page-change animation by a
            // factor of 5.
            themePager.setInterval(6000);
            themePager.setAutoScrollDurationFactor(5);
            themePager.setAdapter(new ThemePagerAdapter(themes));
            topViewHeight += (int) (screenWidth / 2F);
            if (themes.isEmpty()) {
                themePager.stopAutoScroll();
            } else {
                // The dot count comes from the adapter, so it always equals the number of themes,
                // and the highlighted dot is synced to the current page before auto-scroll starts.
                themeIndicator.setIndicatorCount(themePager.getAdapter().getCount());
                themeIndicator.setCurrentIndicator(themePager.getCurrentItem());
                themePager.startAutoScroll();
            }
        } else {
            themeLayout.setVisibility(View.GONE);
        }
        //判断店铺是否有优惠券，有则显示，否则不显示
        if (coupons.size() != 0) {
            listLayout.setVisibility(View.VISIBLE);
            CouponAdapter couponAdapter = new CouponAdapter();
            productList.setAdapter(couponAdapter);
            // Adds the card height of screenWidth / 4 plus 36 raw pixels, which matches the 18px
            // top and bottom margins set in CouponHolder; the two must stay in step.
            topViewHeight = topViewHeight + screenWidth / 4 + 36;
        } else {
            listLayout.setVisibility(View.GONE);
        }
        viewPager.getAdapter().notifyDataSetChanged();
        // Posted to the view's message queue, so the header height is applied after this method
        // returns and the visibility changes above have been queued. With every section present on
        // a 1080px screen where 48dp is 144px, the total is 360 + 144 + 619 + 856 + 540 + 306 =
        // 2825.
        stickyNavLayout.post(new Runnable() {
            @Override
            public void run() {
                stickyNavLayout.setTopViewHeight(topViewHeight, 0);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The request runs every time the view is created, and each response rebuilds the header.
        super.onViewCreated(view, savedInstanceState);
        getContainerActivity().setNavigationBarTitle(searchBarView);
        requestShopHome();
    }

    /**
     * The size caps match the layout: three seckill items fill one grid row, and six sales fill
     * two rows of three. Coupons and themes are capped at ten.
     */
    private void requestShopHome() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://mall.example/hapi/product/productManage/product/supplierStoreHomePage");
        requestParams.addParam("couponSize", "10");
        requestParams.addParam("seckillSize", "3");
        requestParams.addParam("saleSize", "6");
        requestParams.addParam("themeSize", "10");
        requestParams.addParam("spId", storeId);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                // showLoading runs before the request and hideLoading runs in onFinish, so the
                // loading state ends on both success and failure.
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                try {
                    // An empty body or an unsuccessful result leaves every field untouched, so the
                    // sections keep their layout defaults.
                    if (!TextUtils.isEmpty(requestMessage.getResult())) {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            if (result.isSuccess()) {
                                JSONObject dataMap = result.getDataMap();
                                supplyModel = new SupplyScModel(dataMap);
                                // The lists must be assigned before refreshShopData, because it
                                // checks their sizes and the adapters it creates read these
                                // fields.
                                sales = supplyModel.getSales();
                                skills = supplyModel.getSkills();
                                themes = supplyModel.getThemes();
                                coupons = supplyModel.getCoupons();
                                refreshShopData();
                                servicePhone = supplyModel.getAgency().getAgencyPhone();
                                contactsPhone = supplyModel.getAgency().getAgencyContactsPhone();
                                // Read last. If the key is missing, getString throws JSONException
                                // and the empty state is shown, even though the header and phone
                                // numbers are already set.
                                hxAccount = dataMap.getString("HXAccount");
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Any JSON parsing failure ends in the empty-loading state.
                    e.printStackTrace();
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_classify:
                // The category and info buttons do nothing until the home-page response has set
                // supplyModel.
                if (supplyModel != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("spId", storeId);
                    bundle.putInt("shopInfoType", Integer.valueOf(supplyModel.getAgency().getAgencyType()));
                    jump(ClassifyFragment.class.getName(), "店铺商品分类", bundle);
                }
                break;
            case R.id.shop_info:
                if (supplyModel != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shopInfoImage", supplyModel.getAgency().getAgencyHeadImg());
                    bundle.putString("shopInfoName", supplyModel.getAgency().getAgencyName());
                    bundle.putInt("shopInfoType", Integer.valueOf(supplyModel.getAgency().getAgencyType()));
                    bundle.putString("shopInfoContacts", supplyModel.getAgency().getAgencyContacts());
                    bundle.putString("shopInfoContactsPhone", supplyModel.getAgency().getAgencyContactsPhone());
                    bundle.putString("shopInfoServicePhone", supplyModel.getAgency().getAgencyPhone());
                    bundle.putString("shopInfoAddress", supplyModel.getAgency().getAgencyAddress());

                    // Converting the notice from HTML and then to a String means the info screen
                    // gets plain text without markup.
                    bundle.putString("shopInfoNotice", String.valueOf(Html.fromHtml(supplyModel.getAgency().getAgencyNotice())));
                    bundle.putString("HXAccount", hxAccount);
                    jump(ShopInfoFragment.class.getName(), "店铺信息", bundle);
                }
                break;
            case R.id.image_call:
                // The service phone is tried first and the contacts phone second; if both are
                // empty, tapping does nothing.
                if (TextUtils.isEmpty(servicePhone)) {
                    if (!TextUtils.isEmpty(contactsPhone)) {
                        AppUtils.callPhone(getActivity(), contactsPhone);
                    }
                } else {
                    AppUtils.callPhone(getActivity(), servicePhone);
                }
                break;
            case R.id.image_service:
                // Chat needs a logged-in user; otherwise a "please log in first" notice is shown
                // and the login screen opens.
                if (User.getUser().isLogin()) {
                    getRealNameByHXAccount(hxAccount);
                } else {
                    Notify.show("请先登录");
                    jump(LoginFragment.class.getName(), "会员登录");
                }
                break;
        }
    }

    /**
     * Every override only calls the base SimpleOnPageChangeListener, so tab page changes cause no
     * extra behaviour.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    /**
     * Only the stick state is recorded in stuck; the scroll percentage is ignored.
     */
    private StickyNavLayout.onStickStateChangeListener stickStateListener = new StickyNavLayout.onStickStateChangeListener() {
        @Override
        public void scrollPercent(float percent) {
        }

        @Override
        public void isStick(boolean stickNow) {
            if (stuck != stickNow) {
                stuck = stickNow;
            }
        }

    };

    /**
     * Reads the outer coupons field at bind time, so it always shows whatever list that field
     * holds at that moment.
     */
    class CouponAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CouponHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public CouponHolder createHolder(ViewGroup parent, int viewType) {
            return new CouponHolder(layoutInflater.inflate(R.layout.v301_fragment_shop_couponitem, null));
        }

        public void bindHolder(CouponHolder holder, final int position) {
            ModelCoupon modelCoupon = coupons.get(position);
            holder.orderLabel.setText("订单满" + modelCoupon.getAvailableMoney() + "使用");
            // Type 1 shows the price as a money amount. Type 2 divides it by ten for a discount
            // figure, so 85 shows as "8.5". Any other type leaves these views unchanged, so a
            // recycled holder keeps its earlier text.
            if (modelCoupon.getCouponType() == 1) {
                holder.typeTag.setText("¥");
                holder.typeLabel.setText("抵用券");
                holder.countLabel.setText(modelCoupon.getPrice() + "");
            } else if (modelCoupon.getCouponType() == 2) {
                holder.typeTag.setText("折");
                holder.typeLabel.setText("折扣券");
                holder.countLabel.setText(modelCoupon.getPrice() / 10D + "");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("spId", storeId);
                    // Opens the store's coupon center after a login check, titled with the store
                    // name.
                    jumpAfterLogin(CouponCenterFragment.class.getName(), supplyModel.getAgency().getAgencyName(), bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }
    }

    /**
     * Card size comes from the screen width. On a 1080px screen, width is (1080 - 48) / 2 = 516
     * and height is 270, split into a top part of (int) 199.8 = 199 and a bottom part of (int)
     * 70.2 = 70. Margins are raw pixels.
     */
    class CouponHolder extends RecyclerView.ViewHolder {
        private TextView orderLabel, typeTag, typeLabel, countLabel;
        private RelativeLayout mainBgLayout;
        private RelativeLayout bottomBgLayout;

        public CouponHolder(View itemView) {
            super(itemView);
            typeTag = (TextView) itemView.findViewById(R.id.shop_coupon_ptype);
            typeLabel = (TextView) itemView.findViewById(R.id.shop_coupon_type);
            countLabel = (TextView) itemView.findViewById(R.id.shop_coupon_count);
            orderLabel = (TextView) itemView.findViewById(R.id.shop_coupon_order);

            int with = DensityUtils.getScreenWidth();
            int height = with / 4;
            int w = (with - 48) / 2;
            LinearLayout.LayoutParams paramsll = new LinearLayout.LayoutParams(w, height);
            paramsll.leftMargin = 16;
            paramsll.topMargin = 18;
            paramsll.bottomMargin = 18;
            itemView.setLayoutParams(paramsll);

            mainBgLayout = (RelativeLayout) itemView.findViewById(R.id.bg_layout);
            bottomBgLayout = (RelativeLayout) itemView.findViewById(R.id.bgg_layout);

            mainBgLayout.setLayoutParams(new LinearLayout.LayoutParams(w, (int) (height * 0.74)));
            bottomBgLayout.setLayoutParams(new LinearLayout.LayoutParams(w, (int) (height * 0.26)));
        }
    }

    /**
     * The countdown is always hidden, and the item height matches the 44% list height set in
     * refreshShopData.
     */
    class KillHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private LineTextView originalPrice;
        private TextView salePrice;
        private TimerTextView countdown;

        public KillHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_kill_image);
            originalPrice = (LineTextView) itemView.findViewById(R.id.item_kill_price);
            salePrice = (TextView) itemView.findViewById(R.id.item_kill_sale_price);
            countdown = (TimerTextView) itemView.findViewById(R.id.item_kill_time);
            countdown.setVisibility(View.GONE);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() * 0.44F));
            linearLayoutParams.setMargins(DensityUtils.dpToPx(4), 0, DensityUtils.dpToPx(4), 0);
            itemView.setLayoutParams(linearLayoutParams);
        }
    }

    class KillAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((KillHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public KillHolder createHolder(ViewGroup parent, int viewType) {
            return new KillHolder(layoutInflater.inflate(R.layout.v227_item_home_kill, null));
        }

        public void bindHolder(KillHolder holder, final int position) {
            // This local variable named sales hides the outer sales field inside this method; it
            // holds a seckill item taken from skills.
            SupplyScSales sales = skills.get(position);
            ImageLoader.loadImage(getActivity(), getSmallImageUrl(sales.getCommodityImg()), holder.image);
            holder.originalPrice.setText("￥" + decimalFormat.format(sales.getPrice()));
            holder.salePrice.setText("￥" + decimalFormat.format(sales.getKillPrice()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up at click time using the position captured at bind, not
                    // the object that was bound.
                    showProductDetail(skills.get(position).getProductId());
                }
            });
        }


        @Override
        public int getItemCount() {
            return skills.size();
        }
    }

    class RecommendAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RecommendHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public RecommendHolder createHolder(ViewGroup parent, int viewType) {
            return new RecommendHolder(layoutInflater.inflate(R.layout.v300_item_main_home_recommend, null));
        }

        /**
         * The price shown for a special sale is its kill price, formatted with the same inherited
         * decimalFormat as the seckill grid.
         */
        public void bindHolder(RecommendHolder holder, final int position) {
            ImageLoader.loadImage(getActivity(), getSmallImageUrl(sales.get(position).getCommodityImg()), holder.image);
            holder.name.setText(sales.get(position).getCommodityName());
            holder.price.setText("￥" + decimalFormat.format(sales.get(position).getKillPrice()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProductDetail(sales.get(position).getProductId());
                }
            });
        }


        @Override
        public int getItemCount() {
            return sales.size();
        }
    }

    class RecommendHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView price;

        public RecommendHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_home_recommend_image);
            name = (TextView) itemView.findViewById(R.id.item_home_recommend_name);
            price = (TextView) itemView.findViewById(R.id.item_home_recommend_price);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, recommendItemHeight));
        }
    }

    class ThemePagerAdapter extends PagerAdapter {

        /**
         * The constructor replaces this empty default with the list passed in, and the adapter
         * keeps using that same list reference.
         */
        private List<SupplyScThemes> themes = new ArrayList<>();

        public ThemePagerAdapter(List<SupplyScThemes> floors) {
            themes = floors;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = layoutInflater.inflate(R.layout.item_viewpager, container, false);
            assert null != view;
            ImageView themeImage = (ImageView) view.findViewById(R.id.view_pager_img);
            final SupplyScThemes theme = themes.get(position);
            ImageLoader.loadImage(getActivity(), getBigImageUrl(theme.getImg()), themeImage);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The theme link is built from the theme's own path, its id and the store id,
                    // and opens in a web screen titled with the theme name.
                    WebFragment.open(getActivity(), theme.getThemeName(), "http://mall.example" + theme.getUrl() + "?id=" + theme.getId() + "&spId=" + storeId);
                }
            });
            // The page view itself is returned as the key object, which is why isViewFromObject
            // can compare by equality.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null means no pager state is saved, and restoreState has nothing to restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
