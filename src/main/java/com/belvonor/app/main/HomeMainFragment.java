package com.belvonor.app.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.belvonor.app.chat.ChatHelper2;
import com.belvonor.app.chat.service.ChatService;
import com.belvonor.app.coupon.CouponCenterFragment2;
import com.belvonor.app.insurance.CarHomeFragment;
import com.belvonor.app.localService.LocalServiceFragment;
import com.belvonor.app.localService.adapter.ViewPagerAdapter;
import com.belvonor.app.localbusiness.LocalStoreFragment;
import com.belvonor.app.main.model.ModelAdvertise;
import com.belvonor.app.main.model.ModelHomeEntrance;
import com.belvonor.app.main.model.ModelHotTheme;
import com.belvonor.app.main.model.ModelItemProduct;
import com.belvonor.app.main.model.ModelRecommend;
import com.belvonor.app.main.model.ModelSale;
import com.belvonor.app.main.model.ModelStore;
import com.belvonor.app.message.MessageDetailFragment;
import com.belvonor.app.message.MessageDialogFragment;
import com.belvonor.app.message.MessageTypeFragment;
import com.belvonor.app.notice.Notice;
import com.belvonor.app.miaosha.MiaoshaFragment;
import com.belvonor.app.money.MoneyMainFragment;
import com.belvonor.app.nongtechan.NongTeGuanHomeFragment;
import com.belvonor.app.nongtechan.QualityCheckFragment;
import com.belvonor.app.adapter.LeftProductHolder;
import com.belvonor.app.adapter.ProductViewHolder;
import com.belvonor.app.adapter.RightProductHolder;
import com.belvonor.app.recomm.RecommListFragment;
import com.belvonor.app.search.SearchActivity;
import com.belvonor.app.shop.home.ShopHomeFragment;
import com.belvonor.app.suning.SuningMainFragment;
import com.belvonor.app.theme.ThemesFragment;
import com.belvonor.app.tool.AdvertiseRouter;
import com.belvonor.app.tool.PermissionRequester;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.IndicatorView;
import com.belvonor.library.ui.widget.LineTextView;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.OnScrollListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.library.ui.widget.TimerTextView;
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

import pub.devrel.easypermissions.EasyPermissions;
import obvara.consumer.activity.ActivityListFragment;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.product.ui.ProductClassesFragment;
import obvara.consumer.product.ui.ProductPreferenceFragment;
import obvara.consumer.product.ui.SaleSpecialFragment;
import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.util.PreferenceUtils;
import obvara.consumer.view.AutoScrollViewPager;
import obvara.consumer.view.CustomViewPager;
import obvara.consumer.view.Notify;

/**
 * 父页面-首页
 */
public class HomeMainFragment extends LoadingFragment implements EasyPermissions.PermissionCallbacks {

    public static final int VIEW_TYPE_HEADER = 11;
    public static final int VIEW_TYPE_PRODUCT_LEFT = 13;
    public static final int VIEW_TYPE_PRODUCT_RIGHT = 14;

    private RefreshableRecyclerView refreshableRecyclerView;
    private View titleShadowView;
    private View titleBackView;
    private View titleLineView;
    private ImageView titleScanImageView;
    private ImageView titleMsgImageView;
    private RelativeLayout messageLayout;
    private TextView messageCount;
    private ImageView messageNew;
    private LinearLayout searchLayout;
    private ImageView searchImageView;
    private TextView searchTextView;
    private boolean isShowed = false;//消息弹窗

    private List<ModelAdvertise> advertises;
    private List<ModelSale> saleKills;
    private List<ModelSale> saleSpecials;
    private List<ModelRecommend> recommends;
    private List<ModelStore> stores;
    private List<ModelItemProduct> products;
    private List<ModelHotTheme> hotThemes;
    private List<ModelSale> mStageAreaListModels;
    private List<ModelHomeEntrance> homeEntrances;
    private ModelAdvertise centerAdvertise;
    private int recommendItemHeight = (int) ((DensityUtils.getScreenWidth()) * 0.48f);
    public static final int HOME_ENTRANCE_PAGE_SIZE = 10;

    // 年货主题图标开关
    private boolean isOPen2018 = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v300_fragment_main_home);
        isOPen2018 = PreferenceUtils.getBoolean("update", false);
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        getMsgData();
        // 弹窗
        if (!isShowed) {
            getPops();
        }
        // 注册消息事件监听者
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refreshMessage(getUnreadMsgCountTotal());

    }

    /**
     * 刷新消息数量
     */
    private void refreshMessage(int count) {
        messageCount.setVisibility(View.VISIBLE);
        if (count > 0 && count <= 99) {
            messageCount.setText(count + "");
        } else if (count > 99) {
            messageCount.setText("99+");
        } else {
            messageCount.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新系统消息
     */
    private void refreshMessages(int count) {
        if (messageCount.getVisibility() == View.VISIBLE) {
            messageNew.setVisibility(View.GONE);
        } else {
            if (count > 0) {
                messageNew.setVisibility(View.VISIBLE);
            } else {
                messageNew.setVisibility(View.GONE);
            }
        }
    }

    // 系统消息未读条数
    private void getMsgData() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.mall.example/hapi/message/managerment/noreadcount");
        params.addParam("userAccount", User.getUser().getUseraccount());
        params.addParam("cilentType", "android");

        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onFail(MissionMessage message) {

            }

            @Override
            protected void onSuccess(RequestMessage response) {
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(response.getResult()));
                        if (result.isSuccess()) {
                            int num = Integer.valueOf(result.getTotalCount());
                            // 刷新系统消息
                            refreshMessages(num);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {

            }
        });
    }

    /**
     * 弹窗
     */
    private void getPops() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.mall.example/hapi/message/managerment/popMessage");//请求的接口地址
        params.addParam("userAccount", User.getUser().getUseraccount());//用户账号
        params.addParam("cilentType", "android");//请求端类型
        HttpClient.execute(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            // 获取弹窗信息
                            Notice notice = new Notice(result.getObject());

                            // 弹出框
                            MessageDialogFragment suctionDialog = MessageDialogFragment.newInstance(notice.getTitle(), notice.getContent(), notice.getId());
                            if (!TextUtils.isEmpty(notice.getId())) {
                                suctionDialog.show(getFragmentManager(), "");
                            }
                            // 点击事件
                            suctionDialog.setListener(new MessageDialogFragment.OnMessageClickListener() {
                                @Override
                                public void onMessageClick(String messageId) {
                                    // 跳转详情页面
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", messageId);
                                    jump(MessageDetailFragment.class.getName(), "系统通知", bundle);
                                }
                            });
                            isShowed = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
            }

        });
    }

    private void refresh() {
        advertises = new ArrayList<>();
        centerAdvertise = null;
        saleKills = new ArrayList<>();
        saleSpecials = new ArrayList<>();
        recommends = new ArrayList<>();
        stores = new ArrayList<>();
        hotThemes = new ArrayList<>();
        mStageAreaListModels = new ArrayList<>();
        products.clear();
        refreshableRecyclerView.setCanLoadMore(true);
        refreshableRecyclerView.getRecyclerView().setAdapter(new HomeAdapter());
        refreshableRecyclerView.clear();
        pagenum = 0;
        getLocalService();
    }

    private void init() {
        //启动环信登录服务
        if (ChatHelper2.getInstance().isLoggedIn()) {
            ChatService.start(getContext());
        }
        advertises = new ArrayList<>();
        saleKills = new ArrayList<>();
        saleSpecials = new ArrayList<>();
        recommends = new ArrayList<>();
        stores = new ArrayList<>();
        hotThemes = new ArrayList<>();
        products = new ArrayList<>();
        mStageAreaListModels = new ArrayList<>();
        if (isOPen2018) {
            // 年货主题图标
            homeEntrances = new ArrayList<>();
            homeEntrances.add(new ModelHomeEntrance("优品购", "优品购", ProductPreferenceFragment.class.getName(), R.mipmap.icon_nianhuo_ai, false));
            homeEntrances.add(new ModelHomeEntrance("主题街", "主题列表", ThemesFragment.class.getName(), R.mipmap.icon_nianhuo_tian, false));
            homeEntrances.add(new ModelHomeEntrance("农特馆", "农特馆", NongTeGuanHomeFragment.class.getName(), R.mipmap.icon_nianhuo_nian, false));
            homeEntrances.add(new ModelHomeEntrance("活动", "活动列表", ActivityListFragment.class.getName(), R.mipmap.icon_nianhuo_huo, true));
            homeEntrances.add(new ModelHomeEntrance("分类", "分类", ProductClassesFragment.class.getName(), R.mipmap.icon_nianhuo_jie, false));
            homeEntrances.add(new ModelHomeEntrance("云商城", "云商城", SuningMainFragment.class.getName(), R.mipmap.icon_nianhuo_yi, false));
            homeEntrances.add(new ModelHomeEntrance("质检", "质检", QualityCheckFragment.class.getName(), R.mipmap.icon_home_quality_check, true));
            homeEntrances.add(new ModelHomeEntrance("优惠券", "领券中心", CouponCenterFragment2.class.getName(), R.mipmap.icon_nianhuo_ran, false));
            homeEntrances.add(new ModelHomeEntrance("票务", "票务", "ticket", R.mipmap.icon_nianhuo_hui, true));
            homeEntrances.add(new ModelHomeEntrance("保险", "保险产品", CarHomeFragment.class.getName(), R.mipmap.icon_nianhuo_jia, true));
        } else {
            // 默认图标
            homeEntrances = new ArrayList<>();
            homeEntrances.add(new ModelHomeEntrance("优品购", "优品购", ProductPreferenceFragment.class.getName(), R.mipmap.img_home_nav_ypg, false));
            homeEntrances.add(new ModelHomeEntrance("主题街", "主题列表", ThemesFragment.class.getName(), R.mipmap.v300_icon_home_zt, false));
            homeEntrances.add(new ModelHomeEntrance("农特馆", "农特馆", NongTeGuanHomeFragment.class.getName(), R.mipmap.v300_icon_home_ntc, false));
            homeEntrances.add(new ModelHomeEntrance("活动", "活动列表", ActivityListFragment.class.getName(), R.mipmap.v300_icon_home_cx, true));
            homeEntrances.add(new ModelHomeEntrance("分类", "分类", ProductClassesFragment.class.getName(), R.mipmap.v300_icon_home_fl, false));
            homeEntrances.add(new ModelHomeEntrance("云商城", "云商城", SuningMainFragment.class.getName(), R.mipmap.img_home_nav_ysc, false));
            homeEntrances.add(new ModelHomeEntrance("质检", "农产品质检", QualityCheckFragment.class.getName(), R.mipmap.icon_home_quality_check, true));
            homeEntrances.add(new ModelHomeEntrance("优惠券", "领券中心", CouponCenterFragment2.class.getName(), R.mipmap.v300_icon_home_yhq, false));
            homeEntrances.add(new ModelHomeEntrance("票务", "票务", "ticket", R.mipmap.home_menu_pw, true));
            homeEntrances.add(new ModelHomeEntrance("保险", "保险产品", CarHomeFragment.class.getName(), R.mipmap.car_home, true));
        }
    }

    @Override
    protected void findViews() {
        refreshableRecyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.main_home_refreshable_recycler_view);
        titleShadowView = contentView.findViewById(R.id.main_home_title_shadow);
        titleBackView = contentView.findViewById(R.id.main_home_title_back);
        titleLineView = contentView.findViewById(R.id.main_home_title_line);
        titleScanImageView = (ImageView) contentView.findViewById(R.id.main_home_title_scan);
        titleMsgImageView = (ImageView) contentView.findViewById(R.id.main_home_title_msg);
        searchLayout = (LinearLayout) contentView.findViewById(R.id.main_home_title_search);
        searchImageView = (ImageView) contentView.findViewById(R.id.main_home_title_search_image);
        searchTextView = (TextView) contentView.findViewById(R.id.main_home_title_search_text);
        //消息数量
        messageLayout = (RelativeLayout) contentView.findViewById(R.id.main_home_title_msg_layout);
        messageCount = (TextView) contentView.findViewById(R.id.menu_msgcount);
        messageNew = (ImageView) contentView.findViewById(R.id.menu_msg_new);
        // 年货主题切换背景图
        FrameLayout homeLayout = (FrameLayout) contentView.findViewById(R.id.home_layout);
        if (isOPen2018) {
            homeLayout.setBackgroundResource(R.mipmap.icon_nianhuo_bg);
        }
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        //刷新组件
        refreshableRecyclerView.setTopPadding(4);
        refreshableRecyclerView.setCanLoadMore(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = refreshableRecyclerView.getRecyclerView().getAdapter().getItemViewType(position);
                if (viewType < VIEW_TYPE_PRODUCT_LEFT) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        refreshableRecyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);

        refreshableRecyclerView.getRecyclerView().setVerticalScrollBarEnabled(false);
        messageLayout.setVisibility(View.VISIBLE);
        messageCount.setVisibility(View.GONE);
    }

    @Override
    protected void registerViews() {
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshableRecyclerView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                float scale = Math.max(Math.min(1, (scrollY - refreshableRecyclerView.getTopPadding()) * 1f / (DensityUtils.getScreenWidth() / 2f - DensityUtils.dpToPx(56))), 0);
                if (scale <= 1) {
                    if (scale > 0.5) {
                        titleScanImageView.setImageResource(R.mipmap.v227_icon_home_title_scan_black);
                        titleMsgImageView.setImageResource(R.mipmap.home_news_gray);
                        searchLayout.setBackgroundResource(R.drawable.v227_shape_home_search_normal);
                        searchImageView.setImageResource(R.mipmap.v227_icon_home_title_search_gray);
                        searchTextView.setTextColor(getResources().getColor(R.color.common_title_sub));
                        titleShadowView.setVisibility(View.GONE);
                    } else {
                        titleScanImageView.setImageResource(R.mipmap.v227_icon_home_title_scan_white);
                        titleMsgImageView.setImageResource(R.mipmap.home_news);
                        searchLayout.setBackgroundResource(R.drawable.v227_shape_home_search);
                        searchImageView.setImageResource(R.mipmap.v227_icon_home_title_search_white);
                        searchTextView.setTextColor(getResources().getColor(R.color.white));
                        titleShadowView.setVisibility(View.VISIBLE);
                    }
                    titleBackView.setBackgroundColor(Color.argb((int) (scale * 255), 248, 248, 248));
                    titleLineView.setBackgroundColor(Color.argb((int) (scale * 20), 0, 0, 0));
                }
            }
        });
        refreshableRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                getProduct();
            }
        });
        titleScanImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
                    startActivity(new Intent(getActivity(), CaptureActivity.class));
                } else {
                    PermissionRequester.requestPermissions(HomeMainFragment.this, "相机", getResources().getString(R.string.permission_camera), Manifest.permission.CAMERA);
                }
            }
        });
        searchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        messageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //消息列表
                jumpAfterLogin(MessageTypeFragment.class.getName(), "系统通知");

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (perms.contains(Manifest.permission.CAMERA)) {
            startActivity(new Intent(getActivity(), CaptureActivity.class));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * 首页基本信息
     */
    private void getHomeInfo() {
        final RequestParams params = new RequestParams();
        params.setUrl("http://api.mall.example/hapi/product/productManage/commodity/findAppHomePage");
        params.addParam("spId", Store.getStore().getStoreId());
        params.addParam("advertiseSize", "8");
        params.addParam("seckillSize", "3");
        params.addParam("shopSize", "5");
        params.addParam("saleSize", "6");
        params.addParam("recommendSize", "6");
        params.addParam("installmentSize", "3");
        params.addParam("clientType", "1");
        HttpClient.execute(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {

                parseData(requestMessage.getResult());
            }

            @Override
            protected void onFinish() {
                getProduct();
            }
        });

    }

    private void parseData(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                if (responseResult.isSuccess()) {
                    //广告
                    JSONArray advertiseArray = responseResult.getDataMap().optJSONArray("advertise");
                    if (advertiseArray != null) {
                        for (int i = 0; i < advertiseArray.length(); i++) {
                            ModelAdvertise modelAdvertise = new ModelAdvertise(advertiseArray.optJSONObject(i));
                            if (modelAdvertise.getKeyWord().equals("defaultCenter")) {
                                centerAdvertise = modelAdvertise;
                            } else {
                                advertises.add(modelAdvertise);
                            }
                        }
                    }
                    //秒杀
                    JSONArray saleKillArray = responseResult.getDataMap().optJSONArray("seckill");
                    if (saleKillArray != null) {
                        for (int i = 0; i < saleKillArray.length(); i++) {
                            saleKills.add(new ModelSale(saleKillArray.optJSONObject(i)));
                        }
                    }
                    //店铺
                    JSONArray storeArray = responseResult.getDataMap().optJSONArray("store");
                    if (storeArray != null) {
                        for (int i = 0; i < storeArray.length(); i++) {
                            ModelStore modelStore = new ModelStore(storeArray.optJSONObject(i));
                            if (modelStore.getCommdities().size() >= 3) {
                                stores.add(modelStore);
                            }
                        }
                    }
                    //热门主题
                    JSONArray hotThemeArray = responseResult.getDataMap().optJSONArray("theme");
                    if (hotThemeArray != null) {
                        for (int i = 0; i < hotThemeArray.length(); i++) {
                            hotThemes.add(new ModelHotTheme(hotThemeArray.optJSONObject(i)));
                        }
                    }
                    //特价促销
                    JSONArray saleAreaArray = responseResult.getDataMap().optJSONArray("sale");
                    if (saleAreaArray != null) {
                        for (int i = 0; i < saleAreaArray.length(); i++) {
                            saleSpecials.add(new ModelSale(saleAreaArray.optJSONObject(i)));
                        }
                    }
                    //推荐商品
                    JSONArray recommendArray = responseResult.getDataMap().optJSONArray("recommend");
                    if (recommendArray != null) {
                        for (int i = 0; i < recommendArray.length(); i++) {
                            recommends.add(new ModelRecommend(recommendArray.optJSONObject(i)));
                        }
                    }
                    //分期专区
                    JSONArray stageArray = responseResult.getDataMap().optJSONArray("installment");
                    if (stageArray != null) {
                        for (int i = 0; i < stageArray.length(); i++) {
                            mStageAreaListModels.add(new ModelSale(stageArray.optJSONObject(i)));
                        }
                    }
                    refreshableRecyclerView.getRecyclerView().setAdapter(new HomeAdapter());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 易团信息
     */
    private void getLocalService() {
        RequestParams params = new RequestParams();
        params.setUrl("http://local.mall.example/hapi/localservice/client/index");
        params.addParam("spid", Store.getStore().getStoreId());

        HttpClient.execute(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoadingWithBackground();

            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                        if (responseResult.isSuccess()) {
                            //易团动态图标
                            homeEntrances.remove(7);
                            JSONArray dataArray = responseResult.getDataMap().optJSONArray("newserver");

                            if (dataArray != null && dataArray.length() > 0) {
                                if (isOPen2018) {
                                    homeEntrances.add(7, new ModelHomeEntrance("易团", "易团", LocalServiceFragment.class.getName(), R.mipmap.icon_nianhuo_xian, true));
                                } else {
                                    homeEntrances.add(7, new ModelHomeEntrance("易团", "易团", LocalServiceFragment.class.getName(), R.mipmap.home_icon_yituan, true));
                                }
                            } else {
                                // 同城购
                                if (isOPen2018) {
                                    homeEntrances.add(7, new ModelHomeEntrance("同城购", "同城购", YiCircleMainFragment.class.getName(), R.mipmap.icon_nianhuo_xian, false));
                                } else {
                                    homeEntrances.add(7, new ModelHomeEntrance("同城购", "同城购", YiCircleMainFragment.class.getName(), R.mipmap.home_menu_afq, false));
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
                getHomeInfo();
            }
        });
    }

    private void getProduct() {
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://api.mall.example/hapi/product/productManage/commodity/findCommodityByPage");
        params.addParam("spId", Store.getStore().getStoreId());
        params.addParam("clientType", "1");
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("pagesize", String.valueOf(pagesize));
        HttpClient.execute(getActivity(), params, new RequestCallback() {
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
                            if (responseResult.getDataList().length() < pagesize) {
                                refreshableRecyclerView.setCanLoadMore(false);
                            }
                            for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                products.add(new ModelItemProduct(responseResult.getDataList().optJSONObject(i)));
                            }
                            refreshableRecyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                refreshableRecyclerView.complete();
            }
        });
    }

    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    viewHolder = new HomeHeaderHolder(layoutInflater.inflate(R.layout.v300_fragment_main_home_header, null));
                    break;
                case VIEW_TYPE_PRODUCT_LEFT:
                    viewHolder = new LeftProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
                case VIEW_TYPE_PRODUCT_RIGHT:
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
            switch (getItemViewType(position)) {
                case VIEW_TYPE_HEADER:
                    break;
                default:
                    final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                    final ModelItemProduct product = products.get(position - 1);
                    ImageLoader.loadImage(getActivity(), getSmallImageUrl(product.getImg()), productViewHolder.image);
                    productViewHolder.nameView.setText(product.getCommodityName());
                    productViewHolder.priceView.setText("￥" + decimalFormat.format(product.getPrice()));
                    productViewHolder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int p = position - 1;
                            boolean canChick = p >= 0 & p < products.size();
                            if (canChick) {
                                showProductDetail(products.get(p).getSpuId());
                            }
                        }
                    });
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return products.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < 1) {
                return VIEW_TYPE_HEADER;
            } else {
                return position % 2 == 1 ? VIEW_TYPE_PRODUCT_LEFT : VIEW_TYPE_PRODUCT_RIGHT;
            }
        }
    }

    /**
     * Fragment头部
     */
    class HomeHeaderHolder extends RecyclerView.ViewHolder {

        private FrameLayout themeLayout;
        private AutoScrollViewPager themePager;
        private IndicatorView themeIndicator;
        private LinearLayout entranceLayout;
        private CustomViewPager entrancePager;
        private IndicatorView entranceIndicator;
        private LinearLayout killLayout;
        private RecyclerView killList;
        private LinearLayout killMore;
        private LinearLayout storeLayout;
        private ViewPager storePager;
        private IndicatorView storeIndicator;
        private LinearLayout storeMore;
        private LinearLayout adsLayout;
        private ImageView adsImage;
        private LinearLayout recommendLayout;
        private RecyclerView recommendList;
        private LinearLayout recommendMore;
        private LinearLayout saleLayout;
        private RecyclerView saleList;
        private LinearLayout saleMore;
        private LinearLayout hotThemeLayout;
        private RecyclerView hotThemeList;
        private LinearLayout hotThemeMore;
        //分期专区
        private LinearLayout stageAreaLayout;
        private RecyclerView stageAreaList;
        private LinearLayout stageAreaMore;

        public HomeHeaderHolder(View view) {
            super(view);
            bindViews(view);
        }

        private void bindViews(View view) {
            themeLayout = (FrameLayout) view.findViewById(R.id.main_home_theme);
            themePager = (AutoScrollViewPager) view.findViewById(R.id.main_home_theme_view_pager);
            themeIndicator = (IndicatorView) view.findViewById(R.id.main_home_theme_indicator);
            entranceLayout = (LinearLayout) view.findViewById(R.id.home_entrance);
            entrancePager = (CustomViewPager) view.findViewById(R.id.main_home_entrance_vp);
            entranceIndicator = (IndicatorView) view.findViewById(R.id.main_home_entrance_indicator);
            killLayout = (LinearLayout) view.findViewById(R.id.main_home_kill);
            killList = (RecyclerView) view.findViewById(R.id.main_home_kill_list);
            killMore = (LinearLayout) view.findViewById(R.id.main_home_kill_more);
            stageAreaLayout = (LinearLayout) view.findViewById(R.id.main_home_stage_area);
            stageAreaList = (RecyclerView) view.findViewById(R.id.main_home_stage_area_list);
            stageAreaMore = (LinearLayout) view.findViewById(R.id.main_home_stage_area_more);
            storeLayout = (LinearLayout) view.findViewById(R.id.main_home_store);
            storePager = (ViewPager) view.findViewById(R.id.main_home_store_view_pager);
            storeIndicator = (IndicatorView) view.findViewById(R.id.main_home_store_indicator);
            storeMore = (LinearLayout) view.findViewById(R.id.main_home_store_more);
            hotThemeLayout = (LinearLayout) view.findViewById(R.id.main_home_hot_theme);
            hotThemeList = (RecyclerView) view.findViewById(R.id.main_home_hot_theme_list);
            hotThemeMore = (LinearLayout) view.findViewById(R.id.main_home_hot_theme_more);
            saleLayout = (LinearLayout) view.findViewById(R.id.main_home_tejia);
            saleList = (RecyclerView) view.findViewById(R.id.main_home_tejia_list);
            saleMore = (LinearLayout) view.findViewById(R.id.main_home_tejia_more);
            adsLayout = (LinearLayout) view.findViewById(R.id.home_ads);
            adsImage = (ImageView) view.findViewById(R.id.home_ads_image);
            recommendLayout = (LinearLayout) view.findViewById(R.id.main_home_recommend);
            recommendList = (RecyclerView) view.findViewById(R.id.main_home_recommend_list);
            recommendMore = (LinearLayout) view.findViewById(R.id.main_home_recommend_more);
            setupViews();
        }

        private void setupViews() {
            LinearLayout.LayoutParams themeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() / 2f));
            LinearLayout.LayoutParams adsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() / 3f));

            //主题
            themeLayout.setLayoutParams(themeParams);
            themePager.setInterval(6000);
            themePager.setAutoScrollDurationFactor(5);
            if (advertises.isEmpty()) {
                themePager.stopAutoScroll();
            } else {
                themePager.setAdapter(new AdvertisePagerAdapter(advertises));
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
                    themeIndicator.setCurrentIndicator(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            //功能按钮
            LinearLayout.LayoutParams entranceLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() / 2f));
            entranceLayout.setLayoutParams(entranceLayoutParams);
            entrancePager.setLayoutParams(themeParams);
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            int entrancePageCount = (int) Math.ceil(homeEntrances.size() * 1.0 / HOME_ENTRANCE_PAGE_SIZE);
            List<View> entranceViews = new ArrayList<>();
            for (int i = 0; i < entrancePageCount; i++) {
                RecyclerView view = (RecyclerView) layoutInflater.inflate(R.layout.item_home_entrance_vp, entrancePager, false);
                view.setLayoutParams(themeParams);
                view.setLayoutManager(new GridLayoutManager(getActivity(), 5));
                view.setAdapter(new EntranceAdapter(homeEntrances, i));
                entranceViews.add(view);
            }
            ViewPagerAdapter entrancePagerAdapter = new ViewPagerAdapter(entranceViews);
            entrancePager.setAdapter(entrancePagerAdapter);
            entranceIndicator.setIndicatorCount(entrancePager.getAdapter().getCount());
            entranceIndicator.setCurrentIndicator(entrancePager.getCurrentItem());
            entrancePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    entranceIndicator.setCurrentIndicator(position);
                }
            });
            //限时秒杀
            if (saleKills.isEmpty()) {
                killLayout.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() * 0.44f));
                params.setMargins(DensityUtils.dpToPx(4), 0, DensityUtils.dpToPx(4), 0);
                killList.setLayoutParams(params);
                killList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                killList.setAdapter(new KillAdapter(saleKills));
                killMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jump(MiaoshaFragment.class.getName(), "限时秒杀");
                    }
                });
            }
            //店铺
            if (stores.isEmpty()) {
                storeLayout.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() * 0.8f));
                storePager.setLayoutParams(params);
                storePager.setAdapter(new StorePagerAdapter(stores));
                storeIndicator.setIndicatorCount(stores.size());
                storeIndicator.setCurrentIndicator(storePager.getCurrentItem());
                storeMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jump(LocalStoreFragment.class.getName(), "店铺列表");
                    }
                });
                storePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        storeIndicator.setCurrentIndicator(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
            //精品主题
            if (hotThemes.isEmpty()) {
                hotThemeLayout.setVisibility(View.GONE);
            } else {
                hotThemeMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jump(ThemesFragment.class.getName(), "主题列表");
                    }
                });
                final ThemeAdapter themeAdapter = new ThemeAdapter(hotThemes);
                LinearLayout.LayoutParams params;
                if (hotThemes.size() > 3) {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((DensityUtils.getScreenWidth() - DensityUtils.dpToPx(8) * 4) / 3f) + (int) ((DensityUtils.getScreenWidth() - DensityUtils.dpToPx(8) * 3) / 2f + DensityUtils.dpToPx(8) * 2));
                } else {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((DensityUtils.getScreenWidth() - DensityUtils.dpToPx(8) * 4) / 3f + DensityUtils.dpToPx(8)));
                }
                params.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4), DensityUtils.dpToPx(4));
                hotThemeList.setLayoutParams(params);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 6);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return themeAdapter.getItemViewType(position) == 1 ? 2 : 3;
                    }
                });
                hotThemeList.setLayoutManager(gridLayoutManager);
                hotThemeList.setAdapter(themeAdapter);
            }
            //特价促销
            if (saleSpecials.isEmpty()) {
                saleLayout.setVisibility(View.GONE);
            } else {
                saleList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                saleMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        jump(SaleSpecialFragment.class.getName(), "特价促销", bundle);
                    }
                });
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recommendItemHeight);
                linearLayoutParams.setMargins(DensityUtils.dpToPx(4), 0, DensityUtils.dpToPx(4), 0);
                if (saleSpecials.size() < 4) {
                    linearLayoutParams.height = recommendItemHeight;
                } else {
                    linearLayoutParams.height = recommendItemHeight * 2;
                }
                saleList.setLayoutParams(linearLayoutParams);
                saleList.setAdapter(new SaleRecommendAdapter(saleSpecials));
            }
            //广告
            if (centerAdvertise == null) {
                adsLayout.setVisibility(View.GONE);
            } else {
                adsImage.setLayoutParams(adsParams);
                ImageLoader.loadImage(getActivity(), getBigImageUrl(centerAdvertise.getUrl()), adsImage);
                adsImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdvertiseRouter.handleAdvertise(getActivity(), centerAdvertise);
                    }
                });
            }

            if (recommends.isEmpty()) {
                recommendLayout.setVisibility(View.GONE);
            } else {
                recommendList.setLayoutManager(new GridLayoutManager(getActivity(), 3));

                recommendMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("hotsale_type", 1);
                        jump(RecommListFragment.class.getName(), "推荐商品", bundle);
                    }
                });
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recommendItemHeight);
                linearLayoutParams.setMargins(DensityUtils.dpToPx(4), 0, DensityUtils.dpToPx(4), 0);
                if (recommends.size() < 4) {
                    linearLayoutParams.height = recommendItemHeight;
                } else {
                    linearLayoutParams.height = recommendItemHeight * 2;
                }
                recommendList.setLayoutParams(linearLayoutParams);
                recommendList.setAdapter(new RecommendAdapter(recommends));
            }
        }
    }

    /**
     * 分期专区adapter
     */
    class StageAreaAdapter extends RecyclerView.Adapter {

        private List<ModelSale> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((StageAreaHolder) holder, position);
        }

        public StageAreaAdapter(List<ModelSale> items) {
            this.items = items;
        }

        public StageAreaHolder createHolder(ViewGroup parent, int viewType) {
            return new StageAreaHolder(layoutInflater.inflate(R.layout.item_stage_area_list, null));
        }

        public void bindHolder(final StageAreaHolder holder, int positon) {
            final ModelSale modelSale = items.get(positon);
            ImageLoader.loadImage(getActivity(), modelSale.getCommodityImg(), holder.image);
            holder.name.setText(modelSale.getCommodityName());
            double killPrice = modelSale.getSpPrice();
            if (killPrice != 0) {
                holder.price.setText("￥" + decimalFormat.format(killPrice));
            } else {
                holder.price.setText("￥" + decimalFormat.format(modelSale.getPrice()));
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProductDetail(modelSale.getProductId(),true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * 分期专区Holder
     */
    class StageAreaHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView price;

        public StageAreaHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_stage_area_image);
            name = (TextView) view.findViewById(R.id.item_stage_area_name);
            price = (TextView) view.findViewById(R.id.item_stage_area_price);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recommendItemHeight));
        }
    }

    class EntranceAdapter extends RecyclerView.Adapter {

        private int pageSize = HOME_ENTRANCE_PAGE_SIZE;
        private List<ModelHomeEntrance> entrances;
        private int pageIndex;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((EntranceHolder) holder, position);
        }

        public EntranceAdapter(List<ModelHomeEntrance> entrances, int pageIndex) {
            this.entrances = entrances;
            this.pageIndex = pageIndex;
        }

        public EntranceHolder createHolder(ViewGroup parent, int viewType) {
            return new EntranceHolder(layoutInflater.inflate(R.layout.item_home_entrance, null));
        }

        public void bindHolder(EntranceHolder holder, int position) {
            final int index = position + pageIndex * pageSize;
            holder.name.setText(homeEntrances.get(index).getName());
            holder.image.setImageResource(homeEntrances.get(index).getImage());
            if (homeEntrances.get(index).getFragmentName().equals(MoneyMainFragment.class.getName())) {
                holder.news.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModelHomeEntrance entrance = homeEntrances.get(index);
                    if (entrance.isNeedLogin()) {
                        if (entrance.getFragmentName().equals("ticket")) {
                            if (User.getUser().isLogin()) {
                                WebFragment.openUrl(
                                        getActivity(),
                                        "http://203.0.113.10:81/index.html?" + "customerAccount=" + Uri.encode(User.getUser().getUseraccount()) + "&customerName=" + Uri.encode(User.getUser().getRealname()) + "&phone=" + Uri.encode(User.getUser().getPhone()) + "&salesId=" + Store.getStore().getStoreId()
                                );
                            } else {
                                Notify.show("请先登录");
                                jump(LoginFragment.class.getName(), "会员登录");
                            }
                        } else {
                            jumpAfterLogin(entrance.getFragmentName(), entrance.getTitle());
                        }
                    } else {
                        if (entrance.getFragmentName().equals(ProductClassesFragment.class.getName())) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("filter_mall", 1);
                            jump(entrance.getFragmentName(), entrance.getTitle(), bundle);
                        } else {
                            jump(entrance.getFragmentName(), entrance.getTitle());
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return entrances.size() > ((pageIndex + 1) * pageSize) ? pageSize : (entrances.size() - pageIndex * pageSize);
        }

        @Override
        public long getItemId(int position) {
            return pageIndex * pageSize + position;
        }
    }

    class EntranceHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private ImageView news;

        public EntranceHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.entrance_image);
            name = (TextView) view.findViewById(R.id.entrance_name);
            news = (ImageView) view.findViewById(R.id.entrance_news);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() / 4f)));
        }
    }

    class StorePagerAdapter extends PagerAdapter {

        private List<ModelStore> stores = new ArrayList<>();

        public StorePagerAdapter(List<ModelStore> stores) {
            this.stores = stores;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return stores.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = layoutInflater.inflate(R.layout.v227_item_home_store, container, false);
            assert view != null;
            TextView name = (TextView) view.findViewById(R.id.item_home_store_name);
            TextView enter = (TextView) view.findViewById(R.id.item_home_store_enter);
            ImageView image1 = (ImageView) view.findViewById(R.id.item_home_store_image1);
            ImageView image2 = (ImageView) view.findViewById(R.id.item_home_store_image2);
            ImageView image3 = (ImageView) view.findViewById(R.id.item_home_store_image3);
            name.setText(stores.get(position).getServicename());
            if (stores.get(position).getCommdities().size() > 0) {
                ImageLoader.loadImage(getActivity(), getSmallImageUrl(stores.get(position).getCommdities().get(0).getCommodityImg()), image1);
                image1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductDetail(stores.get(position).getCommdities().get(0).getId());
                    }
                });
            }
            if (stores.get(position).getCommdities().size() > 1) {
                ImageLoader.loadImage(getActivity(), getSmallImageUrl(stores.get(position).getCommdities().get(1).getCommodityImg()), image2);
                image2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductDetail(stores.get(position).getCommdities().get(1).getId());
                    }
                });
            }
            if (stores.get(position).getCommdities().size() > 2) {
                ImageLoader.loadImage(getActivity(), getSmallImageUrl(stores.get(position).getCommdities().get(2).getCommodityImg()), image3);
                image3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductDetail(stores.get(position).getCommdities().get(2).getId());
                    }
                });
            }
            enter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopHomeFragment.start(getActivity(), stores.get(position).getId());
                }
            });
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    class KillAdapter extends RecyclerView.Adapter {

        private List<ModelSale> sales = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((KillHolder) holder, position);
        }

        public KillAdapter(List<ModelSale> sales) {
            this.sales = sales;
        }

        public KillHolder createHolder(ViewGroup parent, int viewType) {
            return new KillHolder(layoutInflater.inflate(R.layout.v227_item_home_kill, null));
        }

        public void bindHolder(KillHolder holder, final int position) {
            ImageLoader.loadImage(getActivity(), getSmallImageUrl(sales.get(position).getCommodityImg()), holder.image);
            holder.originalPrice.setText("￥" + decimalFormat.format(sales.get(position).getPrice()));
            holder.salePrice.setText("￥" + decimalFormat.format(sales.get(position).getKillPrice()));
            holder.timer.setData((int) (sales.get(position).getStartTime() / 1000), (int) (sales.get(position).getEndTime() / 1000), sales.get(position).getSaleCount());
            holder.itemView.setOnClickListener(new OnClickListener() {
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

    class KillHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private LineTextView originalPrice;
        private TextView salePrice;
        private TimerTextView timer;

        public KillHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_kill_image);
            timer = (TimerTextView) view.findViewById(R.id.item_kill_time);
            originalPrice = (LineTextView) view.findViewById(R.id.item_kill_price);
            salePrice = (TextView) view.findViewById(R.id.item_kill_sale_price);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth() * 0.44f));
            params.setMargins(DensityUtils.dpToPx(4), 0, DensityUtils.dpToPx(4), 0);
            view.setLayoutParams(params);
        }
    }

    class RecommendAdapter extends RecyclerView.Adapter {

        private List<ModelRecommend> recommends = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RecommendHolder) holder, position);
        }

        public RecommendAdapter(List<ModelRecommend> recommends) {
            this.recommends = recommends;
        }

        public RecommendHolder createHolder(ViewGroup parent, int viewType) {
            return new RecommendHolder(layoutInflater.inflate(R.layout.v300_item_main_home_recommend, null));
        }

        public void bindHolder(RecommendHolder holder, final int position) {
            ImageLoader.loadImage(getActivity(), getSmallImageUrl(recommends.get(position).getProductImg()), holder.image);
            holder.name.setText(recommends.get(position).getCommodityName());
            holder.price.setText("￥" + decimalFormat.format(recommends.get(position).getPrice()));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProductDetail(recommends.get(position).getSpuId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return recommends.size();
        }
    }

    class RecommendHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView price;

        public RecommendHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_home_recommend_image);
            name = (TextView) view.findViewById(R.id.item_home_recommend_name);
            price = (TextView) view.findViewById(R.id.item_home_recommend_price);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recommendItemHeight));
        }
    }

    class SaleRecommendAdapter extends RecyclerView.Adapter {

        private List<ModelSale> sales = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RecommendHolder) holder, position);
        }

        public SaleRecommendAdapter(List<ModelSale> sales) {
            this.sales = sales;
        }

        public RecommendHolder createHolder(ViewGroup parent, int viewType) {
            return new RecommendHolder(layoutInflater.inflate(R.layout.v300_item_main_home_recommend, null));
        }

        public void bindHolder(RecommendHolder holder, final int position) {
            ImageLoader.loadImage(getActivity(), getSmallImageUrl(sales.get(position).getCommodityImg()), holder.image);
            holder.name.setText(sales.get(position).getCommodityName());
            holder.price.setText("￥" + decimalFormat.format(sales.get(position).getKillPrice()));
            holder.itemView.setOnClickListener(new OnClickListener() {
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

    class ThemeAdapter extends RecyclerView.Adapter {

        private List<ModelHotTheme> themes = new ArrayList<>();

        public ThemeAdapter(List<ModelHotTheme> themes) {
            this.themes = themes;
        }

        @Override
        public int getItemViewType(int position) {
            return position < 3 ? 1 : 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ThemeImageHolder) holder, position);
        }

        public ThemeImageHolder createHolder(ViewGroup parent, int viewType) {
            return viewType == 1 ? new ThemeNarrowHolder(new ImageView(getActivity())) : new ThemeWideHolder(new ImageView(getActivity()));
        }

        @Override
        public int getItemCount() {
            return themes.size() <= 5 ? themes.size() : 5;
        }

        public void bindHolder(ThemeImageHolder holder, final int position) {
            ImageLoader.loadImage(getActivity(), getSmallImageUrl(themes.get(position).getImgUrl()), holder.image);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (themes.get(position).getKeyType()) {
                        case 1:
                            WebFragment.openWithTitle(
                                    getActivity(),
                                    themes.get(position).getThemeName(),
                                    "http://api.mall.example" + themes.get(position).getThemeUrl() + "&" + "spId" + "=" + Store.getStore().getStoreId());
                            break;
                        case 2:
                            jumpProductList(themes.get(position).getProductClassName(), themes.get(position).getProductClassId(), 0, 1);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    class ThemeImageHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public ThemeImageHolder(View view) {
            super(view);
            image = (ImageView) view;
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    class ThemeNarrowHolder extends ThemeImageHolder {

        public ThemeNarrowHolder(View view) {
            super(view);
            int leftRightMargin = DensityUtils.dpToPx(4);
            int wh = (int) ((DensityUtils.getScreenWidth() - (DensityUtils.dpToPx(8) * 4)) / 3f);
            LinearLayout.LayoutParams narrowParams = new LinearLayout.LayoutParams(wh, wh);
            narrowParams.setMargins(leftRightMargin, DensityUtils.dpToPx(4), leftRightMargin, DensityUtils.dpToPx(4));
            view.setLayoutParams(narrowParams);
        }
    }

    class ThemeWideHolder extends ThemeImageHolder {

        public ThemeWideHolder(View view) {
            super(view);
            int leftRightMargin = DensityUtils.dpToPx(4);
            int wh = (int) ((DensityUtils.getScreenWidth() - (DensityUtils.dpToPx(8) * 3)) / 2f);
            LinearLayout.LayoutParams wideParams = new LinearLayout.LayoutParams(wh, wh);
            wideParams.setMargins(leftRightMargin, DensityUtils.dpToPx(4), leftRightMargin, DensityUtils.dpToPx(4));
            view.setLayoutParams(wideParams);
        }

    }

    class AdvertisePagerAdapter extends PagerAdapter {

        private List<ModelAdvertise> advertises = new ArrayList<>();

        public AdvertisePagerAdapter(List<ModelAdvertise> advertises) {
            this.advertises = advertises;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return advertises.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = layoutInflater.inflate(R.layout.item_viewpager, container, false);
            assert view != null;
            ImageView imageView = (ImageView) view.findViewById(R.id.view_pager_img);
            final ModelAdvertise advertise = advertises.get(position);
            ImageLoader.loadImage(getActivity(), getBigImageUrl(advertise.getUrl()), imageView);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdvertiseRouter.handleAdvertise(getActivity(), advertise);
                }
            });
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    // 聊天消息监听
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                ChatHelper2.getInstance().getChatListener().onNewMsg(message);
            }
            // The chat client calls this on its own thread; the count is shown on the main thread.
            messageCount.post(new Runnable() {
                @Override
                public void run() {
                    refreshMessage(getUnreadMsgCountTotal());
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    public int getUnreadMsgCountTotal() {  //环信的消息数量
        if (ChatHelper2.getInstance().isLoggedIn()) {
            return EMClient.getInstance().chatManager().getUnreadMsgsCount();
        } else {
            return 0;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 注销事件监听
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

}
