/*
 * Shows a searchable list of local-service suppliers that the user narrows by class, area, sort
 * order and price. Each supplier row lists its discount offers and its group-buy services. When
 * the view is created, the fragment takes one location fix and then chains four loads in order:
 * primary classes, one sub-class request per primary class, the store's areas, and then the first
 * page of services. Each step starts the next from its finish callback, so each panel can rely on
 * the lists loaded before it. Filter choices live in fields that loadServices reads for every
 * request, and each filter change clears the supplier list, resets pagenum and reloads from page
 * 1.
 */
package com.belvonor.app.search;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvonor.app.localService.DiscountBuyFragment;
import com.belvonor.app.localService.ServiceDetailsFragment;
import com.belvonor.app.localService.ServiceShopFragment;
import com.belvonor.app.localService.model.FullCountModel;
import com.belvonor.app.localService.model.ServiceAreaModel;
import com.belvonor.app.localService.model.ServiceClassModel;
import com.belvonor.app.localService.model.SupplierServiceModel;
import com.belvonor.app.localService.model.TuanModel;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.MissionTask;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.FullyLinearLayoutManager;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.widget.ratingview.RatingView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

/**
 * Acts as its own click listener: every tab, panel option, overlay and the search and back buttons
 * route through onClick, which dispatches on the view id.
 */
public class ServiceFilterFragment extends LoadingFragment implements OnClickListener {

    /**
     * Main supplier list, with pull-to-refresh and load-more; both gestures end up in
     * loadServices.
     */
    private RefreshableRecyclerView refreshableList;

    /**
     * Left column shared by the class panel and the area panel; selectTab swaps its adapter
     * depending on which of the two is opened.
     */
    private RecyclerView primaryList;
    /**
     * Right column of the same panel; it is given a ClassSubAdapter or an AreaSubAdapter,
     * replacing whatever it showed before.
     */
    private RecyclerView subList;

    /**
     * Dimmed backdrops behind the drop-down panels; tapping any of them calls resetTabs, which
     * closes every panel.
     */
    private LinearLayout sortFilterAlpha;
    private LinearLayout priceFilterAlpha;
    private LinearLayout classFilterAlpha;

    /**
     * Single container that hosts both the class panel and the area panel, so only one of the two
     * can be visible at a time.
     */
    private LinearLayout classFlyLayout;
    private LinearLayout sortFilterLayout;
    private LinearLayout priceFilterLayout;

    /**
     * Shown when a services request yields no rows, fails to parse or returns a non-success
     * response; hidden again before each fresh reload.
     */
    private RelativeLayout emptyLayout;
    //最新、距离、好评、销量选中图标
    private ImageView freshIcon, distanceIcon, favorIcon, saleIcon;
    //最新、距离、好评、销量文字
    private TextView freshTv, distanceTv, favorTv, saleTv;
    //最新、距离、好评、销量按钮
    private RelativeLayout freshLayout, distanceLayout, favorLayout, saleLayout;

    //价格选中图标
    private TextView priceType1, priceType2, priceType3, priceType4, priceType5, priceType6, priceType7, priceType8;

    private RelativeLayout classLayout,//分类
            locationLayout, //地理位置
            showLayout, //排序依据
            priceLayout;//价格筛选
    private TextView classTv, //分类文字
            locationTv, //地理位置文字
            showTv, //排序依据文本
            priceTv;//价格筛选
    private ImageView classIcon, //分类图标
            locationIcon, //地理位置图标
            showIcon, //排序依据
            priceIcon;//价格筛选
    private TextView searchButton;//搜索按钮
    private EditText searchEdit;//搜索栏

    /**
     * These are final fields with constant initialisers, which makes them constant variables, so
     * they can serve as case labels in selectTab's switch.
     */
    private final int tabClass = 1,
            tabLocation = 2,
            tabShow = 3,
            tabPrice = 4;
    private final int sortFresh = 5,
            sortDistance = 6,
            sortFavor = 7,
            sortSale = 8;
    /**
     * Counts location callbacks since the last startLocation, so that only the first callback
     * starts the load chain.
     */
    private int locationCount = 0;
    //分类Adapter
    private ClassPrimaryAdapter primaryClassAdapter;
    //店铺adapter
    private SupplierAdapter supplierAdapter;

    /**
     * Primary classes in server order. classGroups is built to hold one group at each of these
     * indexes, and ClassSubAdapter looks up both lists by the same index.
     */
    private List<ServiceClassModel> classes;
    /**
     * For each primary class, a list whose first entry is a synthetic "全部" carrying the primary's
     * own id, followed by that class's sub-classes.
     */
    private List<List<ServiceClassModel>> classGroups;
    /**
     * Suppliers accumulated across pages; load-more appends to it, and every filter change or
     * refresh clears it first.
     */
    private List<SupplierServiceModel> suppliers;
    /**
     * Area choices, with a synthetic "全部" entry first that carries the store's area id, followed
     * by the areas the server returned.
     */
    private List<ServiceAreaModel> areas;
    //筛选 关键字
    private String keyword,
            // 搜索内容,
            minPrice = "0",
            maxPrice = "0",
            sortBy = "", //排序依据
            areaId,//选中地区ID
            classId,//选中分类ID
            latitude, longitude, //经纬度
            areaName,//选中地区名
            className,//选中分类名字
            parentClassId,//选中父分类
            parentClassName;
    /**
     * Filled by loadAreas; the area panel's single left item shows storeAreaName, and the "全部"
     * area entry uses storeAreaId.
     */
    private String storeAreaId,//默认传给供应商的地区ID
            storeAreaName;//默认传给供应商的地区名字

    /**
     * 是否选择了价格筛选
     */
    private boolean priceChosen = false;
    /**
     * Name of the primary class highlighted in the left column; matching is done by name, not by
     * id. selectTab sets it back to parentClassName so that browsing without choosing is
     * discarded.
     */
    private String selectedClassName;
    /**
     * If selected class has to be changed.
     */
    private boolean pendingClassChoice = false;
    /**
     * True -> Need to update the selected class in primary-class list.
     * False -> Otherwise.
     */
    private boolean needsClassRefresh = false;
    /**
     * 打开价格筛选栏
     */
    private boolean priceTabOpen = false,
            /**
             * 打开分类筛选栏
             */
    classTabOpen = false,
    /**
     * 打开位置筛选栏
     */
    locationTabOpen = false,
    /**
     * 打开类型筛选栏
     */
    showTabOpen = false;

    /**
     * Keyed by supplier id. A true value means the row is collapsed to five items with a
     * "查看其它N个服务" link in the last slot. loadServices adds an entry alongside each supplier, and
     * both adapters read it by unboxing, so every shown supplier needs an entry.
     */
    private Map<String, Boolean> supplierExpanded;

    /**
     * The layout is set before initData runs, because initData continues into findViews, which
     * reads views from contentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v302_fragment_service_filter);
        initData();
    }

    /**
     * Resets the lists and paging and reads the search keyword from the arguments. It then calls
     * findViews, which calls initViews, which calls registerViews, so the views are ready before
     * onViewCreated starts the loads.
     */
    private void initData() {
        classes = new ArrayList<>();
        classGroups = new ArrayList<>();
        suppliers = new ArrayList<>();
        supplierExpanded = new HashMap<>();
        areas = new ArrayList<>();
        // loadServices increments pagenum before it sends, so starting from 0 makes the first
        // request ask for page 1.
        pagenum = 0;
        // The "last page" check in loadServices compares the returned row count with the literal
        // 20, which matches this page size.
        pagesize = 20;

        // 获取搜索内容
        Bundle bundle = getArguments();
        // A missing bundle or key leaves keyword null; loadServices still adds it as a parameter.
        if (bundle != null) {
            if (bundle.containsKey("productName")) {
                keyword = bundle.getString("productName");
            }
        }

        // 是否需要跳转到二级菜单
        pendingClassChoice = TextUtils.isEmpty(classId) && !TextUtils.isEmpty(parentClassId);

        findViews();
    }

    @Override
    protected void findViews() {
        // The container's title bar is hidden, because this layout carries its own back button and
        // search field.
        getContainerActivity().hideTitleBar();
        refreshableList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        primaryList = (RecyclerView) contentView.findViewById(R.id.primaryList);
        subList = (RecyclerView) contentView.findViewById(R.id.subList);
        //分类、距离、价格背景上的半透明阴影
        sortFilterAlpha = (LinearLayout) contentView.findViewById(R.id.service_filter_sortfilteralpha);
        classFilterAlpha = (LinearLayout) contentView.findViewById(R.id.service_filter_classfiyalpha);
        priceFilterAlpha = (LinearLayout) contentView.findViewById(R.id.service_filter_pricefilteralpha);
        //分类、距离、价格选择栏
        sortFilterLayout = (LinearLayout) contentView.findViewById(R.id.service_filter_sortfilterlayout);
        classFlyLayout = (LinearLayout) contentView.findViewById(R.id.service_filter_classflylayout);
        priceFilterLayout = (LinearLayout) contentView.findViewById(R.id.service_filter_pricefilterlayout);
        //空页面
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.empty_layout);
        //最新、距离、好评、销量文字、图标、按钮
        freshTv = (TextView) contentView.findViewById(R.id.service_filter_freshtv);
        distanceTv = (TextView) contentView.findViewById(R.id.service_filter_distancetv);
        favorTv = (TextView) contentView.findViewById(R.id.service_filter_favortv);
        saleTv = (TextView) contentView.findViewById(R.id.service_filter_saletv);
        freshIcon = (ImageView) contentView.findViewById(R.id.service_filter_freshicon);
        distanceIcon = (ImageView) contentView.findViewById(R.id.service_filter_distanceicon);
        favorIcon = (ImageView) contentView.findViewById(R.id.service_filter_favoricon);
        saleIcon = (ImageView) contentView.findViewById(R.id.service_filter_saleicon);
        freshLayout = (RelativeLayout) contentView.findViewById(R.id.service_filter_freshlayout);
        distanceLayout = (RelativeLayout) contentView.findViewById(R.id.service_filter_distancelayout);
        favorLayout = (RelativeLayout) contentView.findViewById(R.id.service_filter_favorlayout);
        saleLayout = (RelativeLayout) contentView.findViewById(R.id.service_filter_salelayout);

        //价格筛选按钮组
        priceType1 = (TextView) contentView.findViewById(R.id.service_filter_pricetype1);
        priceType2 = (TextView) contentView.findViewById(R.id.service_filter_pricetype2);
        priceType3 = (TextView) contentView.findViewById(R.id.service_filter_pricetype3);
        priceType4 = (TextView) contentView.findViewById(R.id.service_filter_pricetype4);
        priceType5 = (TextView) contentView.findViewById(R.id.service_filter_pricetype5);
        priceType6 = (TextView) contentView.findViewById(R.id.service_filter_pricetype6);
        priceType7 = (TextView) contentView.findViewById(R.id.service_filter_pricetype7);
        priceType8 = (TextView) contentView.findViewById(R.id.service_filter_pricetype8);

        classLayout = (RelativeLayout) findViewById(R.id.service_filter_classlayout);
        locationLayout = (RelativeLayout) findViewById(R.id.service_filter_locationlayout);
        showLayout = (RelativeLayout) findViewById(R.id.service_filter_showlayout);
        priceLayout = (RelativeLayout) findViewById(R.id.service_filter_pricelayout);

        classTv = (TextView) findViewById(R.id.service_filter_classtv);
        locationTv = (TextView) findViewById(R.id.service_filter_locationtv);
        showTv = (TextView) findViewById(R.id.service_filter_showtv);
        priceTv = (TextView) findViewById(R.id.service_filter_pricetv);

        classIcon = (ImageView) findViewById(R.id.service_filter_classicon);
        locationIcon = (ImageView) findViewById(R.id.service_filter_locationicon);
        showIcon = (ImageView) findViewById(R.id.service_filter_showicon);
        priceIcon = (ImageView) findViewById(R.id.service_filter_priceicon);
        //搜索按钮
        searchButton = (TextView) findViewById(R.id.search_search);
        //搜索栏
        searchEdit = (EditText) findViewById(R.id.search_edit);

        // Views are configured only after every field above has been assigned.
        initViews();
    }

    @Override
    protected void initViews() {
        // An alpha of 128 out of 255 makes the backdrop drawables roughly half transparent, so the
        // list shows dimly behind an open panel.
        sortFilterAlpha.getBackground().setAlpha(128);
        priceFilterAlpha.getBackground().setAlpha(128);
        classFilterAlpha.getBackground().setAlpha(128);
        // The shared search header's title and icon are hidden, leaving only the edit field and
        // the search button.
        findViewById(R.id.search_title).setVisibility(View.GONE);
        findViewById(R.id.search_icon).setVisibility(View.GONE);
        searchEdit.setHint("请输入您要搜索的服务名称 ");

        //搜索内容组
        LinearLayoutManager listManager = new LinearLayoutManager(getActivity());
        listManager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshableList.getRecyclerView().setLayoutManager(listManager);
        //一级分类
        LinearLayoutManager primaryLayoutManager = new FullyLinearLayoutManager(getActivity());
        primaryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        primaryList.setLayoutManager(primaryLayoutManager);
        //二级分类
        LinearLayoutManager subLayoutManager = new FullyLinearLayoutManager(getActivity());
        subLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        subList.setLayoutManager(subLayoutManager);
        //一级分类Adapter
        primaryClassAdapter = new ClassPrimaryAdapter();
        //内容组Adapter
        supplierAdapter = new SupplierAdapter();

        // Only the main list gets its adapter here. The panel columns receive theirs when a tab is
        // opened in selectTab.
        refreshableList.getRecyclerView().setAdapter(supplierAdapter);

        registerViews();
    }

    /**
     * 注册点击事件
     */
    @Override
    protected void registerViews() {
        // The back and search views are found again through contentView and findViewById; all of
        // them report to onClick.
        contentView.findViewById(R.id.search_back).setOnClickListener(this);
        //分类、地区位置、价格、类型选项
        classLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        showLayout.setOnClickListener(this);
        //价格筛选按钮选项
        priceType1.setOnClickListener(this);
        priceType2.setOnClickListener(this);
        priceType3.setOnClickListener(this);
        priceType4.setOnClickListener(this);
        priceType5.setOnClickListener(this);
        priceType6.setOnClickListener(this);
        priceType7.setOnClickListener(this);
        priceType8.setOnClickListener(this);
        //重置标签栏背景半透明
        sortFilterAlpha.setOnClickListener(this);
        classFilterAlpha.setOnClickListener(this);
        priceFilterAlpha.setOnClickListener(this);
        freshLayout.setOnClickListener(this);
        distanceLayout.setOnClickListener(this);
        favorLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);

        searchButton.setOnClickListener(this);

        // Pull-to-refresh keeps every current filter but drops the loaded pages, then reloads page
        // 1.
        refreshableList.getSwipeRefreshLayout().setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reset to 0 so that loadServices' increment requests page 1.
                pagenum = 0;
                //重新筛选，清空列表
                suppliers.clear();
                supplierExpanded.clear();
                supplierAdapter.notifyDataSetChanged();
                emptyLayout.setVisibility(View.GONE);
                // Load-more is re-enabled here because a short page earlier in the list turns it
                // off.
                refreshableList.setCanLoadMore(true);

                loadServices();
            }
        });
        refreshableList.setCanLoadMore(true);
        // Load-more adds the next page without clearing suppliers; pagenum carries over from the
        // previous request.
        refreshableList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadServices();
            }
        });
    }

    /**
     * 一级分类
     */
    private void loadServiceClasses() {
        // All three lists are cleared at the start of the chain, because loadClassGroups and
        // loadAreas only append to them.
        classes.clear();
        classGroups.clear();
        areas.clear();
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.service.example/hapi/localService/serviceClass/findServiceClass");
        // The primary-class request sends Type "1". The sub-class requests in loadClassGroups send
        // onClassId to the same endpoint instead.
        requestParams.addParam("Type", "1");
        HttpClient.post(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // On failure the loading view switches to its empty state, and classes stays
                // empty.
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        // On a JSON error part-way through the array, the classes parsed before it
                        // stay in the list.
                        ResponseResult response = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            JSONArray dataList = response.getDataList();
                            for (int i = 0, count = dataList.length(); i < count; i++) {
                                classes.add(new ServiceClassModel(dataList.getJSONObject(i)));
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
                // Sub-class loading starts from here, so it always sees the final contents of
                // classes, whether that list is empty, partial or complete.
                loadClassGroups();
            }
        });
    }

    /**
     * 二级分类
     */
    private void loadClassGroups() {
        // The request runs synchronously off the UI thread, with one request per primary class, in
        // order. classGroups gets an entry for every primary class, holding only "全部" when its
        // request fails, so its indexes match classes, which ClassSubAdapter indexes by the same position.
        MissionTask<Boolean> classGroupTask = new MissionTask() {

            @Override
            protected Object compute() {
                // Runs the per-class loop; the Boolean it returns is not read, because
                // handleResult is empty.
                return buildClassGroups();
            }

            protected Boolean buildClassGroups() {
                for (int i = 0; i < classes.size(); i++) {
                    RequestParams requestParams = new RequestParams();
                    requestParams.setUrl("http://api.service.example/hapi/localService/serviceClass/findServiceClass");
                    // The sub-class request for each primary class is keyed by that primary's id,
                    // sent as a string.
                    int id = classes.get(i).getId();
                    requestParams.addParam("onClassId", id + "");
                    List<ServiceClassModel> group = new ArrayList<>();

                    // First one is everything (no sub-class).
                    ServiceClassModel everything = new ServiceClassModel();
                    // Because this entry carries the primary's own id, choosing "全部" filters by
                    // the whole primary class.
                    everything.setId(id);
                    everything.setName("全部");
                    group.add(everything);
                    // Sends one blocking request per primary class, in order, so the total time
                    // grows with the number of primary classes.
                    String result = HttpClient.post(requestParams);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            ResponseResult response = new ResponseResult(new JSONObject(result));
                            if (response.isSuccess()) {
                                JSONArray dataList = response.getDataList();
                                int count = dataList.length();

                                // The rest are sub-classes.
                                for (int j = 0; j < count; j++) {
                                    group.add(new ServiceClassModel(dataList.getJSONObject(j)));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The group is added even when the request or the parse failed, which keeps
                    // classGroups the same length as classes.
                    classGroups.add(group);
                }
                return true;
            }
        };
        // The handler only drives the loading indicator and the chain; it uses none of the task's
        // result.
        classGroupTask.setHandler(new MissionHandler<Boolean>() {

            @Override
            protected void startLoading() {
                showLoading();
            }

            @Override
            protected void handleResult(Boolean result) {
            }

            @Override
            protected void stopLoading() {
                hideLoading();
                // Areas are loaded only after every sub-class request has finished.
                loadAreas();
            }
        });
        HttpClient.post(getActivity(), classGroupTask);
    }

    /**
     * 加载周边地区
     */
    private void loadAreas() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.service.example/hapi/localservice/client/areas");
        // Areas are requested for the current store, using the store id held by Store.getStore().
        requestParams.addParam("spid", Store.getStore().getStoreId());
        HttpClient.post(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult response = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            JSONObject dataObject = response.getObject();
                            // Name and ID for the store (default value).
                            storeAreaName = dataObject.getString("areaName");
                            storeAreaId = dataObject.getString("areaId");

                            // Areas return by the service.
                            JSONArray dataList = dataObject.getJSONArray("areas");
                            // The "全部" entry is inserted before the server's areas and uses the
                            // store's area id. Choosing it later clears areaId, so the request
                            // omits the area filter.
                            ServiceAreaModel serviceAreaModel = new ServiceAreaModel();
                            serviceAreaModel.setName("全部");
                            serviceAreaModel.setId(storeAreaId);
                            areas.add(serviceAreaModel);
                            for (int i = 0, count = dataList.length(); i < count; i++) {
                                areas.add(new ServiceAreaModel(dataList.getJSONObject(i)));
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
                // The first page of services is requested at the end of the chain, whatever the
                // area request returned.
                loadServices();
            }
        });
    }

    /**
     * 搜索内容
     */
    private void loadServices() {
        // pagenum is advanced before sending, whether the request then succeeds or fails.
        // Examples: after a reset to 0 this sends page 1; a load-more after page 1 sends page 2.
        pagenum++;
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.service.example/hapi/localService/service/findServices");
        requestParams.addParam("pagenum", "" + pagenum);
        requestParams.addParam("pagesize", "" + pagesize);
        // keyword, price bounds and coordinates are always sent; areaId, classId and sortBy are
        // added only when they are non-empty.
        requestParams.addParam("keyword", keyword);
        requestParams.addParam("minPrice", minPrice);
        requestParams.addParam("maxPrice", maxPrice);
        requestParams.addParam("lat", latitude);
        requestParams.addParam("spId", Store.getStore().getStoreId());
        requestParams.addParam("lon", longitude);
        if (!TextUtils.isEmpty(areaId)) {
            requestParams.addParam("areaId", areaId);
        }
        if (!TextUtils.isEmpty(classId)) {
            requestParams.addParam("serviceClass", classId);
        }
        if (!TextUtils.isEmpty(sortBy)) {
            requestParams.addParam("sortBy", sortBy);
        }
        HttpClient.post(getActivity(), requestParams, new RequestCallback() {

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
                        ResponseResult response = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            JSONArray dataList = response.getDataList();
                            // Appends this page's suppliers to the list. A supplier id that is
                            // already present gets its supplierExpanded entry overwritten.
                            for (int i = 0, count = dataList.length(); i < count; i++) {
                                SupplierServiceModel supplierModel = new SupplierServiceModel(dataList.getJSONObject(i));
                                suppliers.add(supplierModel);
                                String supplier = supplierModel.getSupplier();
                                // Suppliers with three or more group-buy items start collapsed
                                // (true); those with fewer start fully shown (false).
                                if (supplierModel.getDataList().size() >= 3) {
                                    supplierExpanded.put(supplier, true);
                                } else {
                                    supplierExpanded.put(supplier, false);
                                }
                            }
                            // Any page with a row count other than 20 is treated as the last page.
                            // For example, 20 rows keep load-more on, while 7 rows turn it off.
                            if (dataList.length() != 20) {
                                refreshableList.setCanLoadMore(false);
                            }
                            // Only an empty page shows the empty layout. An empty later page
                            // therefore shows it over the suppliers that are already listed.
                            if (dataList.length() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            // Returning here skips the empty layout below, which is reached only
                            // for an empty body, a non-success response or a JSON error.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                emptyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // Closes whichever pull or load-more indicator started this request.
                if (refreshableList.getSwipeRefreshLayout().isRefreshing() || refreshableList.isLoadingMore()) {
                    refreshableList.complete();
                }
                // The list is refreshed here, after all rows of the page have been added, rather
                // than once per row.
                supplierAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Reset so that the first callback from this new client is the one that starts the load
        // chain.
        locationCount = 0;
        // A new client is created on each call; the listener stops it after the first callback.
        final LocationClient locationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode, "bd09ll" coordinates and address lookup are requested from the Baidu
        // location client.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Only the first location callback triggers loadServiceClasses, which chains class
                // groups, then areas, then services. It also stores coordinates and stops the client.
                locationCount++;
                // Later callbacks from the same client increment the counter and do nothing else.
                if (locationCount <= 1) {
                    // GPS、缓存、网络定位结果
                    if (bdLocation != null && (bdLocation.getLocType() == 61
                            || bdLocation.getLocType() == 65
                            || bdLocation.getLocType() == 161)) {
                        // Coordinates are stored as strings for the request. For any other
                        // location type, or a null location, latitude and longitude keep their
                        // previous values.
                        latitude = bdLocation.getLatitude() + "";
                        longitude = bdLocation.getLongitude() + "";
                    }
                    // The client is stopped before the chain starts, and the chain starts whether
                    // or not a usable fix was obtained.
                    locationClient.stop();
                    loadServiceClasses();
                }
            }
        });
        // Starts the client and asks for a fix right away; the listener above handles the answer.
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * The location fix, and through it every network load, starts only once the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                getActivity().finish();
                break;

            case R.id.search_search:
                search();
                break;

            //分类
            case R.id.service_filter_classlayout:
                selectTab(tabClass);
                break;

            //地区
            case R.id.service_filter_locationlayout:
                selectTab(tabLocation);
                break;

            //排序依据
            case R.id.service_filter_showlayout:
                selectTab(tabShow);
                break;

            //价格
            case R.id.service_filter_pricelayout:
                selectTab(tabPrice);
                break;

            //取消方案  分类标签栏
            case R.id.service_filter_classfiyalpha:
                resetTabs();
                break;

            //最新
            case R.id.service_filter_freshlayout:
                // The numbers passed to selectSort are the sortBy codes sent to the server: 1
                // latest, 2 sales, 3 distance, 4 rating.
                selectSort(1);
                break;

            //距离
            case R.id.service_filter_distancelayout:
                selectSort(3);
                break;

            //好评
            case R.id.service_filter_favorlayout:
                selectSort(4);
                break;

            //销量
            case R.id.service_filter_salelayout:
                selectSort(2);
                break;

            //取消方案 排序
            case R.id.service_filter_sortfilteralpha:
                resetTabs();
                break;

            //不限
            case R.id.service_filter_pricetype1:
                // selectPrice takes 1 to 8; each number picks one of the fixed bounds set inside
                // it.
                selectPrice(1);
                break;

            //0-50
            case R.id.service_filter_pricetype2:
                selectPrice(2);
                break;

            //50-100
            case R.id.service_filter_pricetype3:
                selectPrice(3);
                break;

            //100-1000
            case R.id.service_filter_pricetype4:
                selectPrice(4);
                break;

            //1000-1200
            case R.id.service_filter_pricetype5:
                selectPrice(5);
                break;

            //1200-1500
            case R.id.service_filter_pricetype6:
                selectPrice(6);
                break;

            //1500-3000
            case R.id.service_filter_pricetype7:
                selectPrice(7);
                break;
            // >3000
            case R.id.service_filter_pricetype8:
                selectPrice(8);
                break;

            //取消 价格标签栏
            case R.id.service_filter_pricefilteralpha:
                resetTabs();
                break;

            default:
                break;
        }
    }

    /**
     * 搜索
     */
    private void search() {
        // Surrounding spaces are trimmed; an empty entry is sent as an empty keyword.
        keyword = searchEdit.getText().toString().trim();
        pagenum = 0;
        suppliers.clear();
        supplierAdapter.notifyDataSetChanged();
        refreshableList.setCanLoadMore(true);
        emptyLayout.setVisibility(View.GONE);
        //隐藏分类、筛选、价格筛选等
        classFlyLayout.setVisibility(View.GONE);
        priceFilterLayout.setVisibility(View.GONE);
        sortFilterLayout.setVisibility(View.GONE);

        // The expansion map is cleared along with suppliers, so the entries the reload adds will
        // match the new list.
        supplierExpanded.clear();
        loadServices();

    }

    /**
     * 选择筛选 Tab.
     *
     * @param index 1-4
     */
    private void selectTab(int index) {
        // Every tab is un-highlighted and every panel hidden first. A second tap on an open tab
        // therefore just closes it, because the else branches only clear the flags.
        resetTabColors();
        // 保存原“分类”标签选中的一级类目名称
        selectedClassName = parentClassName;
        // Restores the highlight to the parent class that was actually chosen, discarding a
        // primary class the user browsed but did not pick.
        switch (index) {
            case tabClass://分类
                // Sets needsClassRefresh before selectCurrent, so that the sub-class list of the
                // chosen parent is shown each time the tab opens.
                if (!classTabOpen) {
                    classTabOpen = true;
                    classTv.setTextColor(getResources().getColor(R.color.common_main));
                    classIcon.setImageResource(R.drawable.cbb_ysc_pre);
                    // 显示父筛选框
                    classFlyLayout.setVisibility(View.VISIBLE);

                    //更新ClassPrimaryAdapter
                    needsClassRefresh = true;
                    //父分类adapter-分类列表内容
                    primaryList.setAdapter(primaryClassAdapter);

                    //显示二级菜单
                    primaryClassAdapter.selectCurrent();
                } else {
                    // Closing one tab clears all four open flags, so the next tap on any tab opens
                    // it.
                    classTabOpen = false;
                    locationTabOpen = false;
                    priceTabOpen = false;
                    showTabOpen = false;
                }
                break;

            case tabLocation://地区
                if (!locationTabOpen) {
                    locationTabOpen = true;
                    locationTv.setTextColor(getResources().getColor(R.color.common_main));
                    locationIcon.setImageResource(R.drawable.cbb_ysc_pre);
                    // The area panel reuses classFlyLayout. The new AreaPrimaryAdapter's
                    // constructor also puts an AreaSubAdapter into subList.
                    classFlyLayout.setVisibility(View.VISIBLE);
                    //地区adapter - 地区列表内容
                    primaryList.setAdapter(new AreaPrimaryAdapter());
                } else {
                    classTabOpen = false;
                    locationTabOpen = false;
                    priceTabOpen = false;
                    showTabOpen = false;
                }
                break;

            case tabShow://显示方式
                if (!showTabOpen) {
                    showTabOpen = true;
                    showTv.setTextColor(getResources().getColor(R.color.common_main));
                    showIcon.setImageResource(R.drawable.cbb_ysc_pre);
                    sortFilterLayout.setVisibility(View.VISIBLE);
                } else {
                    classTabOpen = false;
                    locationTabOpen = false;
                    priceTabOpen = false;
                    showTabOpen = false;
                }
                break;

            case tabPrice:
                if (!priceTabOpen) {
                    priceTabOpen = true;
                    priceTv.setTextColor(getResources().getColor(R.color.common_main));
                    priceIcon.setImageResource(R.drawable.cbb_ysc_pre);
                    priceFilterLayout.setVisibility(View.VISIBLE);
                } else {
                    classTabOpen = false;
                    locationTabOpen = false;
                    priceTabOpen = false;
                    showTabOpen = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重置Tab
     */
    private void resetTabs() {
        // Clears every open flag and hides every panel. Text and icons return to normal, except
        // the price tab while a price range is chosen.
        classTabOpen = false;
        locationTabOpen = false;
        priceTabOpen = false;
        showTabOpen = false;
        resetTabColors();
    }

    /**
     * 重置Tab 颜色
     */
    private void resetTabColors() {
        // Re-enables load-more. Every caller that reloads resets pagenum itself.
        refreshableList.setCanLoadMore(true);
        classTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        classIcon.setImageResource(R.drawable.cbb_ysc_nor);
        locationTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        locationIcon.setImageResource(R.drawable.cbb_ysc_nor);
        showTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        showIcon.setImageResource(R.drawable.cbb_ysc_nor);
        // Keeps the price tab highlighted while a range other than "不限" is active.
        if (!priceChosen) {
            priceTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
            priceIcon.setImageResource(R.drawable.cbb_ysc_nor);
        }
        classFlyLayout.setVisibility(View.GONE);
        priceFilterLayout.setVisibility(View.GONE);
        sortFilterLayout.setVisibility(View.GONE);
    }

    /**
     * 选择排序方式
     *
     * @param index 1-4
     */
    private void selectSort(int index) {
        // The sort indicators are cleared and every panel is closed before one option is marked.
        resetSortColors();
        resetTabColors();
        switch (index) {
            // Each case marks its own row, stores its code in sortBy and shows a label on the sort
            // tab.
            case 1://最新

                freshIcon.setVisibility(View.VISIBLE);
                freshTv.setTextColor(getResources().getColor(R.color.common_main));
                sortBy = "1";
                showTv.setText("最近发布");
                break;
            case 2://销量

                saleIcon.setVisibility(View.VISIBLE);
                saleTv.setTextColor(getResources().getColor(R.color.common_main));
                sortBy = "2";
                showTv.setText("销售最高");
                break;
            case 3://距离
                distanceIcon.setVisibility(View.VISIBLE);
                distanceTv.setTextColor(getResources().getColor(R.color.common_main));
                sortBy = "3";
                showTv.setText("离我最近");
                break;
            case 4://好评

                favorIcon.setVisibility(View.VISIBLE);
                favorTv.setTextColor(getResources().getColor(R.color.common_main));
                sortBy = "4";
                showTv.setText("好评优先");
                break;
            default:
                break;
        }
        // Changing the sort restarts from page 1 with an empty list.
        pagenum = 0;
        sortFilterLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        suppliers.clear();
        supplierAdapter.notifyDataSetChanged();
        supplierExpanded.clear();
        loadServices();

    }

    /**
     * 重置排序
     */
    private void resetSortColors() {
        // Hides all four check icons and resets the text colours, so exactly one option is marked
        // after selectSort runs.
        refreshableList.setCanLoadMore(true);
        freshIcon.setVisibility(View.GONE);
        saleIcon.setVisibility(View.GONE);
        distanceIcon.setVisibility(View.GONE);
        favorIcon.setVisibility(View.GONE);

        freshTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        saleTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        distanceTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        favorTv.setTextColor(getResources().getColor(R.color.cart_item_store_name));
    }

    /**
     * 选择价格标签
     *
     * @param index 1-8
     */
    private void selectPrice(int index) {
        // All eight buttons return to grey first; only the chosen one is then drawn orange with
        // white text.
        resetPriceColors();
        // Set for every choice, then set back to false in case 1 ("不限"), so the price tab stays
        // highlighted only for a real range.
        priceChosen = true;
        switch (index) {
            case 1://不限
                priceType1.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType1.setTextColor(getActivity().getResources().getColor(R.color.white));
                priceChosen = false;
                // "不限" sends 0 and 0. Choice 8 also sends 0 as maxPrice, paired with minPrice
                // 3000.
                minPrice = "0";
                maxPrice = "0";
                break;
            case 2: // 0-50
                priceType2.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType2.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "0";
                maxPrice = "50";
                break;
            case 3://50-100
                priceType3.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType3.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "50";
                maxPrice = "100";
                break;
            case 4://100-1000
                priceType4.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType4.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "100";
                maxPrice = "1000";
                break;
            case 5: //1000-1200
                priceType5.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType5.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "1000";
                maxPrice = "1200";
                break;
            case 6: //1200-1500
                priceType6.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType6.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "1200";
                maxPrice = "1500";
                break;
            case 7: //1500-3000
                priceType7.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType7.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "1500";
                maxPrice = "3000";
                break;
            case 8: //3000
                priceType8.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType8.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "3000";
                maxPrice = "0";
                break;
            default:
                break;
        }
        // A price change restarts from page 1; the reload is sent before the panel is hidden.
        pagenum = 0;
        suppliers.clear();
        supplierAdapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.GONE);
        supplierExpanded.clear();
        loadServices();

        priceFilterLayout.setVisibility(View.GONE);

    }

    /**
     * 重置价格筛选标签颜色
     */
    private void resetPriceColors() {
        // Also re-enables load-more, which the last short page may have turned off.
        refreshableList.setCanLoadMore(true);
        priceType1.setBackgroundResource(R.drawable.v302_shape_rec_round_gray_border_4dp);
        priceType1.setTextColor(getActivity().getResources().getColor(R.color.color_rating_tv));
        priceType2.setBackgroundResource(R.drawable.v302_shape_rec_round_gray_border_4dp);
        priceType2.setTextColor(getActivity().getResources().getColor(R.color.color_rating_tv));
        priceType3.setBackgroundResource(R.drawable.v302_shape_rec_round_gray_border_4dp);
        priceType3.setTextColor(getActivity().getResources().getColor(R.color.color_rating_tv));
        priceType4.setBackgroundResource(R.drawable.v302_shape_rec_round_gray_border_4dp);
        priceType4.setTextColor(getActivity().getResources().getColor(R.color.color_rating_tv));
        priceType5.setBackgroundResource(R.drawable.v302_shape_rec_round_gray_border_4dp);
        priceType5.setTextColor(getActivity().getResources().getColor(R.color.color_rating_tv));
        priceType6.setBackgroundResource(R.drawable.v302_shape_rec_round_gray_border_4dp);
        priceType6.setTextColor(getActivity().getResources().getColor(R.color.color_rating_tv));
        priceType7.setBackgroundResource(R.drawable.v302_shape_rec_round_gray_border_4dp);
        priceType7.setTextColor(getActivity().getResources().getColor(R.color.color_rating_tv));
        priceType8.setBackgroundResource(R.drawable.v302_shape_rec_round_gray_border_4dp);
        priceType8.setTextColor(getActivity().getResources().getColor(R.color.color_rating_tv));
    }

    /**
     * 显示分类详细列表
     *
     * @param topIndex 上级分类序号
     */
    private void showClassDetails(int topIndex) {
        // Builds a new sub-class adapter for the given primary index, then refreshes the primary
        // list so that the highlight moves to the new selectedClassName.
        ClassSubAdapter classSubAdapter = new ClassSubAdapter(topIndex);
        subList.setAdapter(classSubAdapter);
        primaryClassAdapter.notifyDataSetChanged();
    }


    /**
     * 一级分类Adapter  地区一级分类列表
     */
    class AreaPrimaryAdapter extends RecyclerView.Adapter<PrimaryItemViewHolder> {

        /**
         * Replaces the right column with the area list as soon as the area panel's left column is
         * created.
         */
        public AreaPrimaryAdapter() {
            //地区二级分类列表
            subList.setAdapter(new AreaSubAdapter());
        }

        @Override
        public PrimaryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createPrimaryHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(PrimaryItemViewHolder primaryItemViewHolder, int i) {
            bindPrimaryHolder(primaryItemViewHolder, i);
        }

        @Override
        public int getItemCount() {
            // The left column of the area panel always shows a single row, the store's own area,
            // drawn as selected.
            return 1;
        }

        public PrimaryItemViewHolder createPrimaryHolder(ViewGroup viewGoup, int i) {
            View view = layoutInflater.inflate(R.layout.v302_item_filter_primy, null);
            return new PrimaryItemViewHolder(view);
        }

        public void bindPrimaryHolder(PrimaryItemViewHolder holder, int position) {
            holder.viewSelected.setVisibility(View.VISIBLE);
            holder.layoutItem.setBackgroundColor(getResources().getColor(R.color.common_background));
            holder.tvTitle.setTextColor(getResources().getColor(R.color.common_main));
            // Shows storeAreaName, which stays unset if loadAreas could not parse its response.
            holder.tvTitle.setText(storeAreaName);
        }
    }


    /**
     * 地区二级列表Adapter
     */
    class AreaSubAdapter extends RecyclerView.Adapter<SubItemViewHolder> {
        @Override
        public SubItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createSubHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(SubItemViewHolder subItemViewHolder, int i) {
            bindSubHolder(subItemViewHolder, i);
        }

        @Override
        public int getItemCount() {
            return areas.size();
        }

        public SubItemViewHolder createSubHolder(ViewGroup viewGroup, int i) {
            View view = layoutInflater.inflate(R.layout.v302_item_filter_sub, null);
            return new SubItemViewHolder(view);
        }

        public void bindSubHolder(SubItemViewHolder holder, final int position) {
            final ServiceAreaModel area = areas.get(position);
            holder.tvTitle.setText(area.getName());

            // An area is marked when its id, as a string, equals the current areaId.
            if (String.valueOf(area.getId()).equals(areaId)) {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.common_main));
                holder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.common_title));
                holder.imgSelected.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 保存地区Id
                    areaId = areas.get(position).getId();
                    // 保存地区名称
                    areaName = areas.get(position).getName();

                    locationTv.setText(areaName);
                    //筛选地区为”全部“ 重置 areaId, 不放入Request请求数据中
                    if (areaName.equals("全部")) {
                        // "全部" is detected by its name and clears areaId, so loadServices leaves
                        // the area parameter out.
                        areaId = "";
                    }
                    // An area choice resets paging and the list, closes the panel and reloads from
                    // page 1.
                    pagenum = 0;
                    emptyLayout.setVisibility(View.GONE);
                    suppliers.clear();
                    supplierExpanded.clear();
                    supplierAdapter.notifyDataSetChanged();
                    resetTabs(); //重置背景半透明色和二级菜单的显示
                    loadServices();
                }
            });
        }
    }

    /**
     * 二级分类Adapter
     */
    class ClassSubAdapter extends RecyclerView.Adapter<SubItemViewHolder> {
        /**
         * Index of the primary class whose group this adapter shows; it also locates the parent
         * class when a row is clicked.
         */
        int classIndex = 0;
        /**
         * This field shadows the fragment's classes. Inside this adapter it holds the sub-class
         * group, so the parent is reached through ServiceFilterFragment.this.classes.
         */
        private List<ServiceClassModel> classes = new ArrayList<>();

        public ClassSubAdapter(int index) {
            classIndex = index;
            // Takes the group by index, which relies on classGroups being aligned with the
            // fragment's classes.
            classes = classGroups.get(classIndex);
        }

        @Override
        public SubItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createSubHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(SubItemViewHolder subItemViewHolder, int i) {
            bindSubHolder(subItemViewHolder, i);
        }

        @Override
        public int getItemCount() {
            return classes.size();
        }

        public SubItemViewHolder createSubHolder(ViewGroup viewGroup, int i) {
            View view = layoutInflater.inflate(R.layout.v302_item_filter_sub, null);
            return new SubItemViewHolder(view);
        }

        public void bindSubHolder(SubItemViewHolder holder, final int position) {
            final ServiceClassModel classModel = classes.get(position);
            // The row whose id, as a string, equals the current classId is marked; for "全部" that
            // id is the primary's own.
            if (String.valueOf(classModel.getId()).equals(classId)) {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.common_main));
                holder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.common_title));
                holder.imgSelected.setVisibility(View.GONE);
            }
            holder.tvTitle.setText(classModel.getName());
            // Clicking a row commits the sub-class id and name together with its parent's id and
            // name. The class tab shows the sub-class name, and the list reloads from page 1.
            holder.itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 保存二级类目ID
                    classId = String.valueOf(classes.get(position).getId());
                    // 二级类目名称
                    className = String.valueOf(classes.get(position).getName());
                    // 保存一级类目ID
                    parentClassId = String.valueOf(ServiceFilterFragment.this.classes.get(classIndex).getId());
                    // 一级类目名称
                    parentClassName = ServiceFilterFragment.this.classes.get(classIndex).getName();
                    // 保存选中的一级类目名称，“分类”按钮显示二级类目名称
                    selectedClassName = parentClassName;
                    classTv.setText(className);
                    resetTabs(); //重置选择栏


                    pagenum = 0;
                    emptyLayout.setVisibility(View.GONE);
                    suppliers.clear();
                    supplierExpanded.clear();
                    supplierAdapter.notifyDataSetChanged();
                    loadServices();
                }
            });
        }

    }

    /**
     * 一级分类Adapter
     */
    class ClassPrimaryAdapter extends RecyclerView.Adapter<PrimaryItemViewHolder> {
        @Override
        public PrimaryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createPrimaryHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(PrimaryItemViewHolder primaryItemViewHolder, int i) {
            bindPrimaryHolder(primaryItemViewHolder, i);
        }

        @Override
        public int getItemCount() {
            return classes.size();
        }

        /**
         * Acts only while needsClassRefresh is set, and clears it. It shows the group of the
         * primary whose id string matches parentClassId; with no match, subList keeps the adapter
         * it already had.
         */
        public void selectCurrent() {
            // Show selected subclass.
            if (needsClassRefresh) {
                needsClassRefresh = false;
                for (int i = 0, count = classes.size(); i < count; i++) {
                    if (String.valueOf(classes.get(i).getId()).equals(parentClassId)) {
                        ClassSubAdapter subAdapter = new ClassSubAdapter(i);
                        subList.setAdapter(subAdapter);
                        break;
                    }
                }
            }
        }

        public PrimaryItemViewHolder createPrimaryHolder(ViewGroup viewGoup, int i) {
            View view = layoutInflater.inflate(R.layout.v302_item_filter_primy, null);
            return new PrimaryItemViewHolder(view);
        }

        public void bindPrimaryHolder(PrimaryItemViewHolder holder, final int position) {
            ServiceClassModel classModel = classes.get(position);
            // The highlight follows selectedClassName, so two primary classes with the same name
            // would both be highlighted.
            if (String.valueOf(classModel.getName()).equals(selectedClassName)) {
                holder.viewSelected.setVisibility(View.VISIBLE);
                holder.layoutItem.setBackgroundColor(getResources().getColor(R.color.common_background));
                holder.tvTitle.setTextColor(getResources().getColor(R.color.common_main));
            } else {
                holder.viewSelected.setVisibility(View.GONE);
                holder.layoutItem.setBackgroundColor(getResources().getColor(R.color.white));
                holder.tvTitle.setTextColor(getResources().getColor(R.color.common_title));
            }
            holder.tvTitle.setText(classModel.getName());
            holder.itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 获取指定位置的一级分级名称
                    String name = classes.get(position).getName();
                    // Tapping the primary class that is already highlighted does nothing; any
                    // other one becomes highlighted and shows its sub-classes.
                    if (!name.equals(selectedClassName)) {
                        selectedClassName = name; // 保存所选的一级分类名称
                        showClassDetails(position); // 获取并显示所选的一级分类的二级分类
                    }
                }
            });
        }
    }

    /**
     * Outer list with one row per supplier. Each row's height is computed from its item counts,
     * and its items are drawn by a nested ServiceListAdapter.
     */
    class SupplierAdapter extends RecyclerView.Adapter<SupplierViewHolder> {

        @Override
        public SupplierViewHolder onCreateViewHolder(ViewGroup viewGoup, int i) {
            return createSupplierHolder(viewGoup, i);
        }

        @Override
        public void onBindViewHolder(SupplierViewHolder supplierViewHolder, int i) {
            bindSupplierHolder(supplierViewHolder, i);
        }

        @Override
        public int getItemCount() {
            // Returns the number of suppliers loaded so far across all pages.
            return suppliers.size();
        }

        public SupplierViewHolder createSupplierHolder(ViewGroup viewGoup, int i) {
            View view = layoutInflater.inflate(R.layout.v302_item_filterbody, null);
            return new SupplierViewHolder(view);
        }

        /**
         * Binds the header fields and the shop click, sizes the row, then hands the supplier to
         * the nested list.
         */
        public void bindSupplierHolder(SupplierViewHolder holder, final int position) {
            SupplierServiceModel serviceModel = suppliers.get(position);
            ImageLoader.loadImage(getActivity(), serviceModel.getSupplierImg(), holder.headIcon);
            holder.tvLocal.setText(serviceModel.getArea());
            holder.tvShopName.setText(serviceModel.getSupplierName());
            holder.ratingView.setRating((float) serviceModel.getSupplierScore());
            holder.bodyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The click reads the supplier from the list again by the captured position
                    // and opens its shop page.
                    bundle.putString("id", suppliers.get(position).getSupplier());
                    jump(ServiceShopFragment.class.getName(), "店铺首页", bundle);
                }
            });
            // Row heights are in dp and assume fixed item heights: a header of about 75 dp, 90 dp
            // per group-buy item and 80 dp per discount item.
            if (supplierExpanded.get(serviceModel.getSupplier())) {
                // Collapsed rows start from 115 dp. With no discounts: more than two group-buy
                // items add 180 (5 items give 295 dp), and fewer add 90 each (2 give 295, 1 gives
                // 205). One discount adds 170, two add 160, and three or more add nothing.
                int height = 115;
                switch (serviceModel.getFullCountModelList().size()) {
                    case 0:
                        if (serviceModel.getDataList().size() > 2) {
                            height += 180;
                        } else {
                            height += 90 * serviceModel.getDataList().size();
                        }
                        break;

                    case 1:
                        height += 170;
                        break;

                    case 2:
                        height += 160;
                        break;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(height) + 1);
                holder.itemView.setLayoutParams(params);
            } else {
                // Fully shown rows add every item. Example: 1 discount and 2 group-buy items give
                // 75+80+180+3 = 338 dp. One pixel is added after the conversion.
                int height = 75 + 80 * serviceModel.getFullCountModelList().size() + 90 * serviceModel.getDataList().size() + 3;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(height) + 1);
                holder.itemView.setLayoutParams(params);
            }
            // The supplier list is refreshed before the inner list is bound, so the inner list
            // reads the current expansion state.
            holder.bindServices(serviceModel);
        }
    }

    /**
     * Holds one supplier row and its own nested service list; the nested adapter is created once
     * per holder and reused each time the holder is bound.
     */
    class SupplierViewHolder extends RecyclerView.ViewHolder {
        CircleImageView headIcon;
        TextView tvShopName, tvLocal;
        RatingView ratingView;
        LinearLayout bodyLayout;
        RecyclerView serviceList;
        ServiceListAdapter serviceAdapter;

        public SupplierViewHolder(View itemView) {
            super(itemView);
            headIcon = (CircleImageView) itemView.findViewById(R.id.service_filteritem_headicon);
            ratingView = (RatingView) itemView.findViewById(R.id.service_filteritem_evaluation);
            tvShopName = (TextView) itemView.findViewById(R.id.service_filteritem_shopname);
            tvLocal = (TextView) itemView.findViewById(R.id.service_filteritem_local);
            serviceList = (RecyclerView) itemView.findViewById(R.id.service_filteritem_servicelist);
            bodyLayout = (LinearLayout) itemView.findViewById(R.id.servce_filteritem_bodylayout);

            // Each row's nested list gets its own FullyLinearLayoutManager.
            serviceList.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
            serviceAdapter = new ServiceListAdapter();
        }

        public void bindServices(SupplierServiceModel supplier) {
            // The adapter is attached again on every bind and then fed the new supplier, which
            // triggers a full refresh of the nested list.
            serviceList.setAdapter(serviceAdapter);
            serviceAdapter.bindSupplier(supplier);
        }
    }

    /**
     * Nested list for one supplier: discount entries come first, then group-buy items. When the
     * supplier is collapsed, the fifth slot becomes a link that shows the rest.
     */
    class ServiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View-type codes returned by getItemViewType and matched in onCreateViewHolder.
         */
        private final int typeMore = 0x100;
        private final int typeBody = 0x101;
        private final int typeDisfull = 0x102;
        private List<TuanModel> tuanModels = new ArrayList<>();
        private List<FullCountModel> fullCountModels = new ArrayList<>();
        /**
         * Number of items hidden behind the "more" link. It is recalculated on every bind.
         */
        private int otherCount = -1;
        String supplier;

        public void bindSupplier(SupplierServiceModel supplierData) {
            tuanModels = supplierData.getDataList();
            fullCountModels = supplierData.getFullCountModelList();
            // Everything beyond the first four slots counts as hidden. For example, 6 group-buy
            // items and 1 discount give 6 - 4 + 1 = 3.
            otherCount = tuanModels.size() - 4 + fullCountModels.size();
            supplier = supplierData.getSupplier();
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            RecyclerView.ViewHolder viewHolder;
            switch (itemType) {
                case typeBody:
                    viewHolder = new BodyViewHolder(layoutInflater.inflate(R.layout.v302_item_serviceshop_body, null));
                    break;

                case typeMore:
                    viewHolder = new MoreViewHolder(layoutInflater.inflate(R.layout.v302_item_filtermore, null));
                    break;
                case typeDisfull:
                    viewHolder = new DisfullViewHolder(layoutInflater.inflate(R.layout.v302_item_serviceshop_disfull, null));
                    break;
                default:
                    viewHolder = new BodyViewHolder(layoutInflater.inflate(R.layout.v302_item_serviceshop_body, null));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Group-buy rows follow the discount rows, so the discount count is subtracted. With 2
            // discounts, position 3 shows group-buy item 1.
            final int modify_index = position - fullCountModels.size();
            switch (getItemViewType(position)) {
                case typeMore:
                    MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
                    // The link shows otherCount; 3 hidden items give "查看其它3个服务".
                    moreViewHolder.tvMore.setText("查看其它" + otherCount + "个服务");
                    moreViewHolder.tvMore.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Marks the supplier as fully shown. The outer list is refreshed so
                            // the row is resized with the taller height, and the inner list now
                            // returns every item.
                            supplierExpanded.put(supplier, false);
                            supplierAdapter.notifyDataSetChanged();
                            notifyDataSetChanged();
                        }
                    });
                    break;

                case typeBody:
                    BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
                    // Reads the group-buy item at the offset index. Prices are formatted with
                    // decimalFormat, and the list price is prefixed with "门市价:".
                    TuanModel tuanModel = tuanModels.get(modify_index);
                    bodyViewHolder.tvCount.setText("已售  " + tuanModel.getCount());
                    bodyViewHolder.tvPrice.setText("门市价:\u00A5" + decimalFormat.format(tuanModel.getPrice()));
                    bodyViewHolder.tvTuanPrice.setText("\u00A5" + decimalFormat.format(tuanModel.getSalePrice()));
                    bodyViewHolder.tvProductName.setText(tuanModel.getName());
                    ImageLoader.loadImage(getActivity(), tuanModel.getImg(), bodyViewHolder.imgProduct);
                    bodyViewHolder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("serviceId", tuanModels.get(modify_index).getId());
                            jump(ServiceDetailsFragment.class.getName(), "服务详情", bundle);
                        }
                    });
                    break;
                case typeDisfull:
                    // Discount rows occupy positions below fullCountModels.size(), so the position
                    // is used unchanged as the index.
                    final FullCountModel fullCountModel = fullCountModels.get(position);
                    DisfullViewHolder disfullViewHolder = (DisfullViewHolder) holder;
                    disfullViewHolder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("data", fullCountModels.get(position).getDetails());
                            // Opening a discount goes through jumpAfterLogin, with the discount's
                            // details passed under "data"; service and shop pages use jump
                            // instead.
                            jumpAfterLogin(DiscountBuyFragment.class.getName(), "优惠买单", bundle);
                        }
                    });
                    disfullViewHolder.tvNames.setText(fullCountModel.getName());
                    disfullViewHolder.tvDate.setText(fullCountModel.getDate());
                    // Type 1 and type 2 each get their own image; any other type leaves the image
                    // view as it is.
                    if (fullCountModel.getType() == 1) {
                        disfullViewHolder.imgType.setImageResource(R.drawable.img_full);
                    } else if (fullCountModel.getType() == 2) {
                        disfullViewHolder.imgType.setImageResource(R.drawable.img_discount);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A collapsed supplier with five or more items shows exactly five rows, the last of
            // which is the "more" link; otherwise every item is shown.
            if (supplierExpanded.get(supplier) && ((tuanModels.size() + fullCountModels.size()) >= 5)) {
                return 5;
            }
            return tuanModels.size() + fullCountModels.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 4 is the "more" link only while the supplier is collapsed. Every other
            // position is a discount row if it is below the discount count, and a group-buy row
            // otherwise.
            if (position == 4 && supplierExpanded.get(supplier)) {
                return typeMore;
            } else if (position < fullCountModels.size()) {
                return typeDisfull;
            } else {
                return typeBody;
            }
        }

        class MoreViewHolder extends RecyclerView.ViewHolder {
            TextView tvMore;

            public MoreViewHolder(View view) {
                super(view);
                tvMore = (TextView) view.findViewById(R.id.service_filteritem_moreitem);
                // The link row fills the width and wraps its content in height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
            }
        }

        /**
         * Row for one discount entry, showing its type image, name and date.
         */
        class DisfullViewHolder extends RecyclerView.ViewHolder {
            ImageView imgType;
            TextView tvNames, tvExtra, tvDate;

            public DisfullViewHolder(View itemView) {
                super(itemView);
                imgType = (ImageView) itemView.findViewById(R.id.service_disfullitem_typeimg);
                tvNames = (TextView) itemView.findViewById(R.id.service_disfullitem_names);
                tvDate = (TextView) itemView.findViewById(R.id.service_disfullitem_date);
            }

            public void reset() {
            }
        }

        /**
         * Row for one group-buy item, showing its image, name, sale price, list price and count
         * sold.
         */
        class BodyViewHolder extends RecyclerView.ViewHolder {
            TextView tvProductName, tvTuanPrice, tvPrice, tvCount;
            ImageView imgProduct;

            public BodyViewHolder(View itemView) {
                super(itemView);
                imgProduct = (ImageView) itemView.findViewById(R.id.service_bodyitem_proimg);
                tvProductName = (TextView) itemView.findViewById(R.id.service_bodyitem_proname);
                tvTuanPrice = (TextView) itemView.findViewById(R.id.service_bodyitem_tuanprice);
                tvPrice = (TextView) itemView.findViewById(R.id.service_bodyitem_price);
                tvCount = (TextView) itemView.findViewById(R.id.service_bodyitem_count);
            }
        }
    }

    /**
     * Row in the left panel column, shared by the class and area panels.
     */
    class PrimaryItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutItem;
        View viewSelected;
        TextView tvTitle;

        public PrimaryItemViewHolder(View itemView) {
            super(itemView);
            layoutItem = (LinearLayout) itemView.findViewById(R.id.service_primyitem_layout);
            viewSelected = itemView.findViewById(R.id.service_primyitem_selected);
            tvTitle = (TextView) itemView.findViewById(R.id.service_primyitem_title);
            // Left-column rows are a quarter of the screen wide and 37 dp tall.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.getScreenWidth() / 4, DensityUtils.dpToPx(37.0F));
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Row in the right panel column, shared by the sub-class and area lists; a check icon marks
     * the current choice.
     */
    class SubItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView imgSelected;

        public SubItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.service_subitem_title);
            imgSelected = (ImageView) itemView.findViewById(R.id.service_subitem_icon);
            // Right-column rows take the remaining three quarters of the screen width, at the same
            // 37 dp height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.getScreenWidth() / 4 * 3, DensityUtils.dpToPx(37.0F));
            itemView.setLayoutParams(params);
        }
    }
}
