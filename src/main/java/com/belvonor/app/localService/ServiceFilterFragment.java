/*
 * Shows a paged list of service suppliers, each with its service offers, and lets the user narrow
 * it by service class, area, price range and sort order. Startup runs as a fixed chain.
 * onViewCreated asks for one location result, which triggers loadServiceClasses; its onFinish runs
 * loadSubClasses on a background task; that task's stopLoading runs loadAreas; and its onFinish
 * loads the first page through loadServices. Each filter or sort change clears services and
 * moreStateMap and resets pagenum to 0 before calling loadServices, so paging starts again from
 * page 1 under the new parameters. One pair of recyclers serves both the class panel and the area
 * panel, and moreStateMap is read by both the supplier adapter and the nested offer adapter.
 */
package com.belvonor.app.localService;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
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
import com.belvonor.app.localService.model.ServiceAreaModel;
import com.belvonor.app.localService.model.ServiceClassModel;
import com.belvonor.app.localService.model.SupplierServiceModel;
import com.belvonor.app.localService.model.TuanModel;
import com.belvonor.app.search.SearchFragment;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.MissionTask;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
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

public class ServiceFilterFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * Main supplier list, with swipe-to-refresh and load-more. Its load-more flag is switched off
     * by a short page in loadServices and switched back on by every reset helper.
     */
    private RefreshableRecyclerView refreshList;

    /**
     * Left column of the shared class/area panel. toggleFilter swaps its adapter between the kept
     * primaryAdapter and a new PrimaryAreaAdapter.
     */
    private RecyclerView primaryRecycler;
    /**
     * Right column of the shared panel. It holds a SubClassAdapter for one top-level class, or the
     * AreaFilterAdapter installed by the PrimaryAreaAdapter constructor.
     */
    private RecyclerView subRecycler;

    /**
     * Created once in initViews and attached to refreshList. It renders services, so every change
     * to that list must be followed by a notify call.
     */
    private SupplierListAdapter supplierAdapter;
    /**
     * Kept for the fragment's lifetime and put back on primaryRecycler each time the class tab
     * opens, because the location tab may have replaced it.
     */
    private PrimaryClassAdapter primaryAdapter;

    private EditText searchEdit;
    private TextView searchButton;

    /**
     * Drop-down panels under the tab bar. resetFilterStyles hides all three, and toggleFilter
     * shows at most one after that.
     */
    private LinearLayout sortFilterLayout;
    private LinearLayout classFilterLayout;
    private LinearLayout priceFilterLayout;

    /**
     * Backdrops behind the panels. initViews sets their background alpha to half, and a tap on any
     * of them calls collapseFilters.
     */
    private LinearLayout sortFilterAlpha;
    private LinearLayout classifyFilterAlpha;
    private LinearLayout priceFilterAlpha;

    private RelativeLayout emptyLayout;

    /**
     * The fresh, sale, distance and favor icons are check marks in the sort panel, shown only for
     * the active sort. The class, location, show and price icons are the tab arrows, swapped
     * between the pressed and normal drawables.
     */
    private ImageView freshIcon;
    private ImageView saleIcon;
    private ImageView distanceIcon;
    private ImageView favorIcon;
    private ImageView classIcon;
    private ImageView locationIcon;
    private ImageView showIcon;
    private ImageView priceIcon;

    private TextView freshText;
    private TextView saleText;
    private TextView distanceText;
    private TextView favorText;
    private TextView classText;
    private TextView locationText;
    private TextView showText;
    private TextView priceText;

    /**
     * Eight range buttons for the price panel. onClick maps them to applyPriceRange(1..8), and
     * that method sets the minPrice/maxPrice pair for each.
     */
    private TextView priceType1;
    private TextView priceType2;
    private TextView priceType3;
    private TextView priceType4;
    private TextView priceType5;
    private TextView priceType6;
    private TextView priceType7;
    private TextView priceType8;

    private RelativeLayout freshLayout;
    private RelativeLayout saleLayout;
    private RelativeLayout distanceLayout;
    private RelativeLayout favorLayout;
    private RelativeLayout classLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout showLayout;
    private RelativeLayout priceLayout;

    /**
     * Filled from the areas response. areaId is the default area, and also the id of the "全部"
     * entry. areaName is the text of the single left-column row in the area panel.
     */
    private String areaId;
    private String areaName;

    /**
     * The top-level class that the current subId belongs to. It is set from the arguments, from
     * the first loaded class, or when a subclass row is tapped.
     */
    private String primaryId;
    private String primaryName;

    /**
     * Name of the left-column class row that is highlighted. It changes while the user browses the
     * panel without choosing anything, and toggleFilter resets it to primaryName.
     */
    private String selectedPrimaryName;

    /**
     * Sent as the serviceClass parameter. It equals primaryId when the whole top-level class is
     * chosen, because each "全部" subclass row carries its parent's id.
     */
    private String subId;
    private String subName;

    /**
     * Sent as the areaId parameter only when not empty. loadAreas sets it to areaId, and choosing
     * the "全部" area clears it to "".
     */
    private String selectedAreaId;
    private String selectedAreaName;

    /**
     * Tab codes passed from onClick to toggleFilter.
     */
    private final int typeClass = 1;
    private final int typeLocation = 2;
    private final int typeShow = 3;
    private final int typePrice = 4;

    private final int sortFresh = 5;
    private final int sortDistance = 6;
    private final int sortFavor = 7;
    private final int sortSale = 8;

    /**
     * Latitude and longitude text from the first location result. They stay null when the result
     * is null or not a GPS, cache or network type, and are then passed to the request as they are.
     */
    private String lat;
    private String lon;

    /**
     * Counts location callbacks so that only the first one starts the loading chain.
     */
    private int locateCount = 0;

    /**
     * Bounds sent with every services request. Range 1 sends "0"/"0" and range 8 sends "3000"/"0",
     * so a "0" maximum is what the two open-ended choices use.
     */
    private String minPrice = "0";
    private String maxPrice = "0";

    /**
     * When true, resetFilterStyles leaves the price tab highlighted. applyPriceRange sets it for
     * ranges 2 to 8 and clears it for range 1.
     */
    private boolean priceSelected = false;
    private boolean classFromArgs = false;
    /**
     * One-shot flag. toggleFilter sets it when the class tab opens, and refreshSelection consumes
     * it to rebuild the right column for primaryId.
     */
    private boolean needClassInit = false;

    /**
     * Open state of each tab. toggleFilter reads these to decide between opening a panel and
     * closing all of them.
     */
    private boolean priceExpanded = false;
    private boolean classExpanded = false;
    private boolean locationExpanded = false;
    private boolean showExpanded = false;

    /**
     * Top-level classes in server order. It is the data for PrimaryClassAdapter and the parent
     * list that SubClassAdapter indexes into.
     */
    private List<ServiceClassModel> classes;
    /**
     * Index-aligned with classes: entry i holds the subclasses of classes.get(i), led by a "全部"
     * row with the parent's id. loadSubClasses adds exactly one entry per class, so
     * SubClassAdapter(i) can use get(i).
     */
    private List<List<ServiceClassModel>> subClassLists;
    /**
     * One SupplierServiceModel per supplier row, added page by page by loadServices and cleared on
     * every reset.
     */
    private List<SupplierServiceModel> services;
    /**
     * Area choices for the right column. Index 0 is the "全部" entry carrying areaId, followed by
     * the areas from the response.
     */
    private List<ServiceAreaModel> areaModels;
    // supplier id -> whether its service list is shown collapsed with a "more" row
    private Map<String, Boolean> moreStateMap;

    /**
     * Sort code sent as sortBy. It stays "" (parameter omitted) until applySort sets "1" to "4".
     */
    private String sortBy = "";

    /**
     * Inflates the layout and runs initData, which goes on to findViews, initViews and
     * registerViews. All view lookups and listeners are therefore in place before onViewCreated
     * starts the loading chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v302_fragment_service_filter);
        initData();
    }

    /**
     * Creates the shared lists, prepares paging and reads the class preselection from the
     * arguments. Each key is read only when present, so a key that is absent leaves the field
     * null.
     */
    private void initData() {
        classes = new ArrayList<>();
        subClassLists = new ArrayList<>();
        services = new ArrayList<>();
        moreStateMap = new HashMap<>();
        areaModels = new ArrayList<>();
        // Starting at 0 makes the first loadServices, which increments before sending, request
        // page 1 with 20 rows.
        pagenum = 0;
        pagesize = 20;
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("service_primyid_tag")) {
                primaryId = bundle.getString("service_primyid_tag");
            }
            if (bundle.containsKey("service_primyname_tag")) {
                primaryName = bundle.getString("service_primyname_tag");
                // The incoming top-level class is also the row to highlight when the class panel
                // first opens.
                selectedPrimaryName = primaryName;
            }
            if (bundle.containsKey("service_subname_tag")) {
                subName = bundle.getString("service_subname_tag");
            }
            if (bundle.containsKey("service_subid_tag")) {
                subId = bundle.getString("service_subid_tag");
            }
        }
        // When only a top-level class is passed, the first query uses it as serviceClass, the same
        // value the "全部" subclass row would give. Example: primary "12" with no sub id gives subId
        // "12".
        if (TextUtils.isEmpty(subId) && !TextUtils.isEmpty(primaryId)) {
            classFromArgs = true;
            subId = primaryId;
        }
        findViews();
    }

    @Override
    protected void findViews() {
        // The layout carries its own search bar with a back button, so the container's title bar
        // is hidden.
        getContainerActivity().hideTitleBar();
        refreshList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        primaryRecycler = (RecyclerView) contentView.findViewById(R.id.primaryList);
        subRecycler = (RecyclerView) contentView.findViewById(R.id.subList);

        sortFilterAlpha = (LinearLayout) contentView.findViewById(R.id.service_filter_sortfilteralpha);
        classifyFilterAlpha = (LinearLayout) contentView.findViewById(R.id.service_filter_classfiyalpha);
        priceFilterAlpha = (LinearLayout) contentView.findViewById(R.id.service_filter_pricefilteralpha);

        sortFilterLayout = (LinearLayout) contentView.findViewById(R.id.service_filter_sortfilterlayout);
        classFilterLayout = (LinearLayout) contentView.findViewById(R.id.service_filter_classflylayout);
        priceFilterLayout = (LinearLayout) contentView.findViewById(R.id.service_filter_pricefilterlayout);

        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.empty_layout);

        freshText = (TextView) contentView.findViewById(R.id.service_filter_freshtv);
        distanceText = (TextView) contentView.findViewById(R.id.service_filter_distancetv);
        favorText = (TextView) contentView.findViewById(R.id.service_filter_favortv);
        saleText = (TextView) contentView.findViewById(R.id.service_filter_saletv);

        freshIcon = (ImageView) contentView.findViewById(R.id.service_filter_freshicon);
        distanceIcon = (ImageView) contentView.findViewById(R.id.service_filter_distanceicon);
        favorIcon = (ImageView) contentView.findViewById(R.id.service_filter_favoricon);
        saleIcon = (ImageView) contentView.findViewById(R.id.service_filter_saleicon);

        freshLayout = (RelativeLayout) contentView.findViewById(R.id.service_filter_freshlayout);
        distanceLayout = (RelativeLayout) contentView.findViewById(R.id.service_filter_distancelayout);
        favorLayout = (RelativeLayout) contentView.findViewById(R.id.service_filter_favorlayout);
        saleLayout = (RelativeLayout) contentView.findViewById(R.id.service_filter_salelayout);

        priceType1 = (TextView) contentView.findViewById(R.id.service_filter_pricetype1);
        priceType2 = (TextView) contentView.findViewById(R.id.service_filter_pricetype2);
        priceType3 = (TextView) contentView.findViewById(R.id.service_filter_pricetype3);
        priceType4 = (TextView) contentView.findViewById(R.id.service_filter_pricetype4);
        priceType5 = (TextView) contentView.findViewById(R.id.service_filter_pricetype5);
        priceType6 = (TextView) contentView.findViewById(R.id.service_filter_pricetype6);
        priceType7 = (TextView) contentView.findViewById(R.id.service_filter_pricetype7);
        priceType8 = (TextView) contentView.findViewById(R.id.service_filter_pricetype8);

        searchButton = (TextView) findViewById(R.id.search_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);

        classLayout = (RelativeLayout) findViewById(R.id.service_filter_classlayout);
        locationLayout = (RelativeLayout) findViewById(R.id.service_filter_locationlayout);
        showLayout = (RelativeLayout) findViewById(R.id.service_filter_showlayout);
        priceLayout = (RelativeLayout) findViewById(R.id.service_filter_pricelayout);

        classText = (TextView) findViewById(R.id.service_filter_classtv);
        locationText = (TextView) findViewById(R.id.service_filter_locationtv);
        showText = (TextView) findViewById(R.id.service_filter_showtv);
        priceText = (TextView) findViewById(R.id.service_filter_pricetv);

        classIcon = (ImageView) findViewById(R.id.service_filter_classicon);
        locationIcon = (ImageView) findViewById(R.id.service_filter_locationicon);
        showIcon = (ImageView) findViewById(R.id.service_filter_showicon);
        priceIcon = (ImageView) findViewById(R.id.service_filter_priceicon);
        initViews();
    }

    /**
     * Styles the search bar and backdrops, sets the layout managers of the three recyclers, and
     * attaches the supplier adapter before listeners are registered.
     */
    @Override
    protected void initViews() {
        searchEdit.setHint("请输入您要搜索的服务名称 ");
        // Drawable alpha runs from 0 to 255, so 128 leaves each backdrop about half transparent
        // over the list.
        sortFilterAlpha.getBackground().setAlpha(128);
        priceFilterAlpha.getBackground().setAlpha(128);
        classifyFilterAlpha.getBackground().setAlpha(128);
        // Hides the search bar's title and icon, leaving the edit box, the search button and the
        // back button.
        findViewById(R.id.search_title).setVisibility(View.GONE);
        findViewById(R.id.search_icon).setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshList.getRecyclerView().setLayoutManager(linearLayoutManager);
        FullyLinearLayoutManager primaryLayoutManager = new FullyLinearLayoutManager(getActivity());
        primaryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        primaryRecycler.setLayoutManager(primaryLayoutManager);
        FullyLinearLayoutManager subLayoutManager = new FullyLinearLayoutManager(getActivity());
        subLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        subRecycler.setLayoutManager(subLayoutManager);

        // Shows the subclass name passed in the arguments on the class tab. Without it the tab
        // keeps its layout text.
        if (!TextUtils.isEmpty(subName)) {
            classText.setText(subName);
        }

        primaryAdapter = new PrimaryClassAdapter();
        supplierAdapter = new SupplierListAdapter();
        refreshList.getRecyclerView().setAdapter(supplierAdapter);
        registerViews();
    }

    /**
     * Routes every tab, panel button, backdrop and sort row to onClick, and wires refresh and
     * load-more to loadServices.
     */
    @Override
    protected void registerViews() {
        contentView.findViewById(R.id.search_back).setOnClickListener(this);
        searchButton.setOnClickListener(this);
        classLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        showLayout.setOnClickListener(this);

        priceType1.setOnClickListener(this);
        priceType2.setOnClickListener(this);
        priceType3.setOnClickListener(this);
        priceType4.setOnClickListener(this);
        priceType5.setOnClickListener(this);
        priceType6.setOnClickListener(this);
        priceType7.setOnClickListener(this);
        priceType8.setOnClickListener(this);

        sortFilterAlpha.setOnClickListener(this);
        classifyFilterAlpha.setOnClickListener(this);
        priceFilterAlpha.setOnClickListener(this);

        freshLayout.setOnClickListener(this);
        distanceLayout.setOnClickListener(this);
        favorLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);

        // A pull-to-refresh starts again from page 1 under the current filters. It clears the rows
        // and the collapse states, and shows the empty list before the request returns.
        refreshList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pagenum = 0;
                services.clear();
                moreStateMap.clear();
                supplierAdapter.notifyDataSetChanged();
                // A short page may have switched load-more off, so it is switched back on for the
                // new first page.
                refreshList.setCanLoadMore(true);
                emptyLayout.setVisibility(View.GONE);
                loadServices();
            }
        });

        refreshList.setCanLoadMore(true);
        // Load-more only calls loadServices, which moves pagenum forward itself. A failed page is
        // rolled back there, so the next attempt asks for the same page again.
        refreshList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadServices();
            }
        });
    }

    /**
     * Requests the top-level classes with Type=1 and appends them to classes. onFinish starts
     * loadSubClasses whatever the result, so the chain continues even with an empty class list.
     */
    private void loadServiceClasses() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.example/hapi/localService/serviceClass/findServiceClass");
        requestParams.addParam("Type", "1");
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                ResponseResult responseResult;
                JSONArray dataList;
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        responseResult = new ResponseResult(new JSONObject(message.getResult()));
                        if (responseResult.isSuccess()) {
                            dataList = responseResult.getDataList();
                            int length = dataList.length();
                            for (int i = 0; i < length; i++) {
                                classes.add(new ServiceClassModel(dataList.getJSONObject(i)));
                                // With no class from the arguments, the first class becomes the
                                // default filter. After the first add primaryId is no longer
                                // empty, so only iteration 0 assigns. Example: first class id 7
                                // gives primaryId "7", subId "7" and its name highlighted.
                                if (TextUtils.isEmpty(primaryId)) {
                                    primaryId = classes.get(0).getId() + "";
                                    subId = primaryId;
                                    selectedPrimaryName = classes.get(0).getName();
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
                // Subclasses are fetched only after the top-level list is known, because
                // loadSubClasses makes one request per entry of classes.
                loadSubClasses();
            }
        });
    }

    /**
     * Builds subClassLists on a MissionTask. For each class in order it calls the
     * HttpClient.request overload that returns the body as a String, passing onClassId, so the
     * task makes one blocking request per class. handleResult ignores the Boolean, and stopLoading
     * moves the chain on to loadAreas.
     */
    private void loadSubClasses() {
        MissionTask<Boolean> missionTask = new MissionTask<Boolean>() {

            @Override
            protected Boolean compute() {
                RequestParams requestParams;
                ResponseResult responseResult;
                String response;
                JSONArray dataList;
                int id;
                for (int i = 0; i < classes.size(); i++) {
                    requestParams = new RequestParams();
                    requestParams.setUrl("http://api.example/hapi/localService/serviceClass/findServiceClass");
                    id = classes.get(i).getId();
                    requestParams.addParam("onClassId", id + "");
                    response = HttpClient.request(requestParams);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            responseResult = new ResponseResult(new JSONObject(response));
                            if (responseResult.isSuccess()) {
                                dataList = responseResult.getDataList();
                                int length = dataList.length();
                                List<ServiceClassModel> serviceSubClasses = new ArrayList<>();
                                // Each list starts with a "全部" row carrying the parent's own id.
                                // Choosing it sets subId to the top-level id, so the whole class
                                // is queried.
                                ServiceClassModel model = new ServiceClassModel();
                                model.setId(id);
                                model.setName("全部");
                                serviceSubClasses.add(model);
                                for (int j = 0; j < length; j++) {
                                    serviceSubClasses.add(new ServiceClassModel(dataList.getJSONObject(j)));
                                }
                                subClassLists.add(serviceSubClasses);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Before iteration i the list holds i entries. A failed request, a failed
                    // result or a JSON error adds nothing, so this fallback adds a "全部"-only list
                    // to keep get(i) matching classes.get(i). Example: if class 2's request fails,
                    // index 2 still gets a one-row list.
                    if (subClassLists.size() <= i) {
                        List<ServiceClassModel> fallbackSubClasses = new ArrayList<>();
                        ServiceClassModel allModel = new ServiceClassModel();
                        allModel.setId(id);
                        allModel.setName("全部");
                        fallbackSubClasses.add(allModel);
                        subClassLists.add(fallbackSubClasses);
                    }
                }
                return true;
            }

        };
        missionTask.setHandler(new MissionHandler<Boolean>() {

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
                // Areas load only after the class data is done, keeping the startup requests
                // strictly one after another.
                loadAreas();
            }
        });
        HttpClient.execute(getActivity(), missionTask);
    }

    /**
     * Loads the store's service areas, using the current store id as spid. onFinish then loads the
     * first page of services, so the first query already has selectedAreaId set when this
     * succeeds.
     */
    private void loadAreas() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.example/hapi/localservice/client/areas");
        requestParams.addParam("spid", Store.getStore().getStoreId());
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                ResponseResult responseResult;
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        responseResult = new ResponseResult(new JSONObject(message.getResult()));
                        if (responseResult.isSuccess()) {
                            JSONObject dataMap = responseResult.getDataMap();
                            areaName = dataMap.getString("areaName");
                            areaId = dataMap.getString("areaId");
                            // The default area becomes the active area filter, so the first
                            // services request includes areaId.
                            selectedAreaId = areaId;
                            JSONArray jsonArray = dataMap.getJSONArray("areas");

                            // Entry 0 is the "全部" choice. It carries areaId, but selecting it
                            // clears selectedAreaId by name match in AreaFilterAdapter.
                            ServiceAreaModel areaModel = new ServiceAreaModel();
                            areaModel.setName("全部");
                            areaModel.setId(areaId);
                            areaModels.add(areaModel);

                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                areaModels.add(new ServiceAreaModel(jsonArray.getJSONObject(i)));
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
                loadServices();
            }
        });
    }

    /**
     * Fetches one page of suppliers for the current class, price range, store, position, area and
     * sort, and appends it to services. pagenum is moved forward before sending, and the page
     * number is captured so a failure can roll back only its own increment.
     */
    private void loadServices() {
        pagenum++;
        final int requestedPage = pagenum;
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.example/hapi/localService/service/findServices");
        requestParams.addParam("pagenum", pagenum + "");
        requestParams.addParam("pagesize", pagesize + "");
        requestParams.addParam("serviceClass", subId);
        requestParams.addParam("minPrice", minPrice);
        requestParams.addParam("maxPrice", maxPrice);
        requestParams.addParam("spId", Store.getStore().getStoreId());
        requestParams.addParam("lat", lat);
        requestParams.addParam("lon", lon);
        // An empty selectedAreaId (after "全部") leaves the parameter off entirely, and likewise an
        // empty sortBy.
        if (!TextUtils.isEmpty(selectedAreaId)) {
            requestParams.addParam("areaId", selectedAreaId);
        }
        if (!TextUtils.isEmpty(sortBy)) {
            requestParams.addParam("sortBy", sortBy);
        }
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
                // A failure undoes the increment only if nothing has changed pagenum since.
                // Example: page 3 fails, so pagenum returns to 2 and the next load-more asks for 3
                // again. If a filter change had already reset pagenum and sent page 1, the counter
                // is left alone.
                if (pagenum == requestedPage) {
                    pagenum--;
                }
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                ResponseResult responseResult;
                SupplierServiceModel shopModel;
                JSONObject jsonObject;
                JSONArray dataList;
                String supplier;
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        responseResult = new ResponseResult(new JSONObject(message.getResult()));
                        if (responseResult.isSuccess()) {
                            dataList = responseResult.getDataList();
                            int length = dataList.length();
                            for (int i = 0; i < length; i++) {
                                jsonObject = dataList.getJSONObject(i);
                                shopModel = new SupplierServiceModel(jsonObject);
                                services.add(shopModel);
                                supplier = shopModel.getSupplier();
                                // Suppliers with three or more offers start collapsed, showing two
                                // offers and a "more" row. Fewer than three start expanded.
                                if (shopModel.getDataList().size() >= 3) {
                                    moreStateMap.put(supplier, true);
                                } else {
                                    moreStateMap.put(supplier, false);
                                }
                            }
                            // Any page whose length is not exactly 20 ends paging. Example: a page
                            // of 13 rows switches load-more off until a reset helper or refresh
                            // turns it back on.
                            if (length != 20) {
                                refreshList.setCanLoadMore(false);
                            }
                            // A zero-row page shows emptyLayout.
                            if (length == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            // Returning here skips the emptyLayout line below. That line is
                            // reached only for an empty body, an unsuccessful result or a JSON
                            // error.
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
                // loadServices is also called by filter changes, where neither the refresh spinner
                // nor the load-more footer is active, so complete() is only called when one of
                // them is running.
                if (refreshList.getSwipeRefreshLayout().isRefreshing() || refreshList.isLoadingMore()) {
                    refreshList.complete();
                }
                // One notify after the whole page has been added. onSuccess itself only changes
                // the lists.
                supplierAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks the Baidu location client for one high-accuracy position in "bd09ll" coordinates. The
     * first callback starts the data chain with or without usable coordinates, then stops the
     * client.
     */
    private void locateUser() {
        final LocationClient locationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // The listener can be called again before stop takes effect. Only the first call
                // goes on, so loadServiceClasses runs once.
                locateCount++;
                if (locateCount > 1) {
                    return;
                }
                if (bdLocation != null) {

                    // Only GPS, cached and network results fill lat/lon. Any other type, or a null
                    // result, leaves them null.
                    if (bdLocation.getLocType() == BDLocation.TypeGpsLocation//GPS定位结果
                            || bdLocation.getLocType() == BDLocation.TypeCacheLocation//缓存定位结果
                            || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {//网络定位结果
                        lat = bdLocation.getLatitude() + "";
                        lon = bdLocation.getLongitude() + "";
                    }
                }
                // Loading starts here and not in onViewCreated, so the services query can carry
                // the coordinates when they are available.
                loadServiceClasses();
                locationClient.stop();
            }
        });
        // The client is started before a position is requested. The result arrives through the
        // listener registered above.
        locationClient.start();
        locationClient.requestLocation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the loading chain once the view exists, since locateUser's callback goes on to
        // drive adapters and views.
        locateUser();
    }

    /**
     * Opens the search screen only for non-blank input, passing the trimmed text as productName.
     */
    private void openSearch() {
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            Bundle bundle = new Bundle();
            bundle.putString("productName", searchEdit.getText().toString().trim());
            jump(SearchFragment.class.getName(), "", bundle);
        }
    }

    /**
     * Routes clicks by view id. Sort rows pass codes 1 (fresh), 2 (sale), 3 (distance) and 4
     * (favor), which applySort stores as sortBy. A tap on any backdrop closes the open panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                getActivity().finish();
                break;
            case R.id.search_search:
                openSearch();
                break;
            case R.id.service_filter_classlayout:
                toggleFilter(typeClass);
                break;
            case R.id.service_filter_locationlayout:
                toggleFilter(typeLocation);
                break;
            case R.id.service_filter_showlayout:
                toggleFilter(typeShow);
                break;
            case R.id.service_filter_pricelayout:
                toggleFilter(typePrice);
                break;
            case R.id.service_filter_classfiyalpha:
                collapseFilters();
                break;
            case R.id.service_filter_freshlayout:
                applySort(1);
                break;
            case R.id.service_filter_distancelayout:
                applySort(3);
                break;
            case R.id.service_filter_favorlayout:
                applySort(4);
                break;
            case R.id.service_filter_salelayout:
                applySort(2);
                break;
            case R.id.service_filter_sortfilteralpha:
                collapseFilters();
                break;
            case R.id.service_filter_pricetype1:
                applyPriceRange(1);
                break;
            case R.id.service_filter_pricetype2:
                applyPriceRange(2);
                break;
            case R.id.service_filter_pricetype3:
                applyPriceRange(3);
                break;
            case R.id.service_filter_pricetype4:
                applyPriceRange(4);
                break;
            case R.id.service_filter_pricetype5:
                applyPriceRange(5);
                break;
            case R.id.service_filter_pricetype6:
                applyPriceRange(6);
                break;
            case R.id.service_filter_pricetype7:
                applyPriceRange(7);
                break;
            case R.id.service_filter_pricetype8:
                applyPriceRange(8);
                break;
            case R.id.service_filter_pricefilteralpha:
                collapseFilters();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the tapped tab's panel, or closes all panels when that tab was already open.
     * resetFilterStyles runs first and hides every panel, so at most one is visible afterwards.
     * Example: tapping the open price tab clears all four flags and leaves everything hidden.
     */
    private void toggleFilter(int index) {
        resetFilterStyles();
        // Drops any highlight the user moved while browsing without choosing, so the class panel
        // reopens on the active top-level class.
        selectedPrimaryName = primaryName;
        switch (index) {
            case typeClass:
                if (classExpanded) {
                    classExpanded = false;
                    locationExpanded = false;
                    priceExpanded = false;
                    showExpanded = false;
                } else {
                    classExpanded = true;
                    classText.setTextColor(getResources().getColor(R.color.common_main));
                    classIcon.setImageResource(R.drawable.cbb_ysc_pre);
                    classFilterLayout.setVisibility(View.VISIBLE);
                    // refreshSelection consumes this flag right away and shows the subclasses of
                    // primaryId in the right column. Without it the right column would keep
                    // whatever the last panel put there.
                    needClassInit = true;
                    primaryRecycler.setAdapter(primaryAdapter);
                    primaryAdapter.refreshSelection();
                }
                break;
            case typeLocation:
                if (locationExpanded) {
                    classExpanded = false;
                    locationExpanded = false;
                    priceExpanded = false;
                    showExpanded = false;
                } else {
                    locationExpanded = true;
                    locationText.setTextColor(getResources().getColor(R.color.common_main));
                    locationIcon.setImageResource(R.drawable.cbb_ysc_pre);
                    // The area panel reuses the class panel's layout. Creating PrimaryAreaAdapter
                    // also installs AreaFilterAdapter in the right column.
                    classFilterLayout.setVisibility(View.VISIBLE);
                    primaryRecycler.setAdapter(new PrimaryAreaAdapter());
                }
                break;
            case typeShow:
                if (showExpanded) {
                    classExpanded = false;
                    locationExpanded = false;
                    priceExpanded = false;
                    showExpanded = false;
                } else {
                    showExpanded = true;
                    showText.setTextColor(getResources().getColor(R.color.common_main));
                    showIcon.setImageResource(R.drawable.cbb_ysc_pre);
                    sortFilterLayout.setVisibility(View.VISIBLE);
                }
                break;
            case typePrice:
                if (priceExpanded) {
                    classExpanded = false;
                    locationExpanded = false;
                    priceExpanded = false;
                    showExpanded = false;
                } else {
                    priceExpanded = true;
                    priceText.setTextColor(getResources().getColor(R.color.common_main));
                    priceIcon.setImageResource(R.drawable.cbb_ysc_pre);
                    priceFilterLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes every panel and clears all open flags. Used by the backdrops and after a class or
     * area is chosen.
     */
    private void collapseFilters() {
        classExpanded = false;
        locationExpanded = false;
        priceExpanded = false;
        showExpanded = false;
        resetFilterStyles();
    }

    /**
     * Returns every tab to its normal colour and arrow and hides all three panels. It also
     * switches load-more back on, so any call before a new first page lets paging resume.
     */
    private void resetFilterStyles() {
        refreshList.setCanLoadMore(true);

        classText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        classIcon.setImageResource(R.drawable.cbb_ysc_nor);

        locationText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        locationIcon.setImageResource(R.drawable.cbb_ysc_nor);

        showText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        showIcon.setImageResource(R.drawable.cbb_ysc_nor);

        // While a price range other than the first is active, the price tab keeps its highlight.
        if (!priceSelected) {
            priceText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
            priceIcon.setImageResource(R.drawable.cbb_ysc_nor);
        }

        classFilterLayout.setVisibility(View.GONE);
        priceFilterLayout.setVisibility(View.GONE);
        sortFilterLayout.setVisibility(View.GONE);
    }

    /**
     * Marks the chosen sort row, labels the show tab, stores sortBy, then clears the list and
     * loads page 1 under the new order. Codes outside 1 to 4 only reset the styles and reload with
     * the previous sortBy.
     */
    private void applySort(int order) {
        resetSortStyles();
        resetFilterStyles();
        switch (order) {
            case 1:
                freshIcon.setVisibility(View.VISIBLE);
                freshText.setTextColor(getResources().getColor(R.color.common_main));
                sortBy = "1";
                showText.setText("最近发布");
                break;
            case 2:
                saleIcon.setVisibility(View.VISIBLE);
                saleText.setTextColor(getResources().getColor(R.color.common_main));
                sortBy = "2";
                showText.setText("销售最高");
                break;
            case 3:
                distanceIcon.setVisibility(View.VISIBLE);
                distanceText.setTextColor(getResources().getColor(R.color.common_main));
                sortBy = "3";
                showText.setText("离我最近");
                break;
            case 4:
                favorIcon.setVisibility(View.VISIBLE);
                favorText.setTextColor(getResources().getColor(R.color.common_main));
                sortBy = "4";
                showText.setText("好评优先");
                break;
            default:
                break;
        }
        sortFilterLayout.setVisibility(View.GONE);
        services.clear();
        moreStateMap.clear();
        pagenum = 0;
        emptyLayout.setVisibility(View.GONE);
        loadServices();
    }

    /**
     * Hides every sort check mark and returns each sort label to the normal colour. Called before
     * the chosen row is marked.
     */
    private void resetSortStyles() {
        refreshList.setCanLoadMore(true);
        freshIcon.setVisibility(View.GONE);
        freshText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        saleIcon.setVisibility(View.GONE);
        saleText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        distanceIcon.setVisibility(View.GONE);
        distanceText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
        favorIcon.setVisibility(View.GONE);
        favorText.setTextColor(getResources().getColor(R.color.cart_item_store_name));
    }

    /**
     * Highlights the chosen range button and sets the bounds, then reloads from page 1. Example:
     * button 4 sends minPrice "100" and maxPrice "1000". Button 1 clears priceSelected and sends
     * "0"/"0". Button 8 sends "3000"/"0".
     */
    private void applyPriceRange(int priceType) {
        resetPriceStyles();
        priceSelected = true;
        switch (priceType) {
            case 1:
                priceType1.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType1.setTextColor(getActivity().getResources().getColor(R.color.white));
                priceSelected = false;
                minPrice = "0";
                maxPrice = "0";
                break;
            case 2:
                priceType2.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType2.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "0";
                maxPrice = "50";
                break;
            case 3:
                priceType3.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType3.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "50";
                maxPrice = "100";
                break;
            case 4:
                priceType4.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType4.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "100";
                maxPrice = "1000";
                break;
            case 5:
                priceType5.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType5.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "1000";
                maxPrice = "1200";
                break;
            case 6:
                priceType6.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType6.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "1200";
                maxPrice = "1500";
                break;
            case 7:
                priceType7.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType7.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "1500";
                maxPrice = "3000";
                break;
            case 8:
                priceType8.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
                priceType8.setTextColor(getActivity().getResources().getColor(R.color.white));
                minPrice = "3000";
                maxPrice = "0";
                break;
            default:
                break;
        }
        // The list is cleared and paging restarted before the request, so the new page is not
        // mixed with rows from the old range.
        services.clear();
        pagenum = 0;
        moreStateMap.clear();
        emptyLayout.setVisibility(View.GONE);
        loadServices();
        priceFilterLayout.setVisibility(View.GONE);
    }

    /**
     * Returns all eight range buttons to the gray border and rating text colour before the chosen
     * one is highlighted.
     */
    private void resetPriceStyles() {
        refreshList.setCanLoadMore(true);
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
     * Puts the subclasses of classes.get(index) in the right column, and redraws the left column
     * so the highlight follows selectedPrimaryName.
     */
    private void showSubClasses(int index) {
        SubClassAdapter subClassAdapter = new SubClassAdapter(index);
        subRecycler.setAdapter(subClassAdapter);
        primaryAdapter.notifyDataSetChanged();
    }

    /**
     * Row in the right column, sized to three quarters of the screen width and 37dp high. Example:
     * a 1080 px screen gives 1080 / 4 * 3 = 810 px.
     */
    class SubFilterViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;

        public SubFilterViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.service_subitem_title);
            icon = (ImageView) itemView.findViewById(R.id.service_subitem_icon);
            int w = DensityUtils.getScreenWidth() / 4 * 3;
            int h = DensityUtils.dpToPx(37.0F);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        }

    }

    /**
     * Row in the left column, a quarter of the screen width (270 px on a 1080 px screen) and 37dp
     * high, so the two columns fill the width together.
     */
    class PrimaryViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        View selected;
        LinearLayout layout;

        public PrimaryViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.service_primyitem_layout);
            selected = itemView.findViewById(R.id.service_primyitem_selected);
            title = (TextView) itemView.findViewById(R.id.service_primyitem_title);
            int w = DensityUtils.getScreenWidth() / 4;
            int h = DensityUtils.dpToPx(37.0F);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        }

    }

    /**
     * One supplier card. Each holder keeps its own ServiceItemAdapter and re-points it at a new
     * model on every bind.
     */
    class SupplierViewHolder extends RecyclerView.ViewHolder {
        CircleImageView headIcon;
        RatingView ratingView;
        TextView shopName;
        TextView area;
        RecyclerView serviceList;
        LinearLayout bodyLayout;
        ServiceItemAdapter serviceAdapter;

        public SupplierViewHolder(View itemView) {
            super(itemView);
            headIcon = (CircleImageView) itemView.findViewById(R.id.service_filteritem_headicon);
            ratingView = (RatingView) itemView.findViewById(R.id.service_filteritem_evaluation);
            shopName = (TextView) itemView.findViewById(R.id.service_filteritem_shopname);
            area = (TextView) itemView.findViewById(R.id.service_filteritem_local);
            serviceList = (RecyclerView) itemView.findViewById(R.id.service_filteritem_servicelist);
            bodyLayout = (LinearLayout) itemView.findViewById(R.id.servce_filteritem_bodylayout);
            serviceList.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
            serviceAdapter = new ServiceItemAdapter();
        }

        /**
         * The adapter is set before setModel, whose notifyDataSetChanged then lays out the offer
         * rows for this supplier.
         */
        public void bind(SupplierServiceModel model) {
            serviceList.setAdapter(serviceAdapter);
            serviceAdapter.setModel(model);
        }


    }

    class ServiceItemViewHolder extends RecyclerView.ViewHolder {
        ImageView proImage;
        TextView proName;
        TextView tuanPrice;
        TextView price;
        TextView count;

        public ServiceItemViewHolder(View itemView) {
            super(itemView);
            proImage = (ImageView) itemView.findViewById(R.id.service_bodyitem_proimg);
            proName = (TextView) itemView.findViewById(R.id.service_bodyitem_proname);
            tuanPrice = (TextView) itemView.findViewById(R.id.service_bodyitem_tuanprice);
            price = (TextView) itemView.findViewById(R.id.service_bodyitem_price);
            count = (TextView) itemView.findViewById(R.id.service_bodyitem_count);
        }
    }

    class MoreItemViewHolder extends RecyclerView.ViewHolder {
        TextView moreText;

        public MoreItemViewHolder(View itemView) {
            super(itemView);
            moreText = (TextView) itemView.findViewById(R.id.service_filteritem_moreitem);
            // A width of -1 is MATCH_PARENT, so the "more" row spans the card and is 36dp high.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtils.dpToPx(36.0F)));
        }
    }

    /**
     * Right-column list of the subclasses of one top-level class. Its own classes field shadows
     * the fragment's, so the outer list is reached through ServiceFilterFragment.this.
     */
    class SubClassAdapter extends RecyclerView.Adapter {

        private List<ServiceClassModel> classes = new ArrayList<>();
        int parentIndex = 0;

        public SubClassAdapter(int parentIndex) {
            this.parentIndex = parentIndex;
            classes = subClassLists.get(parentIndex);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createClassHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindClass((SubFilterViewHolder) holder, position);
        }


        @Override
        public int getItemCount() {
            return classes.size();
        }

        public SubFilterViewHolder createClassHolder(ViewGroup parent, int viewType) {
            return new SubFilterViewHolder(layoutInflater.inflate(R.layout.v302_item_filter_sub, null));
        }

        public void bindClass(SubFilterViewHolder holder, final int position) {

            ServiceClassModel serviceClassModel = classes.get(position);
            // Marks the row whose id equals subId. When a whole top-level class is active, that is
            // its "全部" row.
            if (String.valueOf(serviceClassModel.getId()).equals(subId)) {
                holder.title.setTextColor(getResources().getColor(R.color.common_main));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.common_title));
                holder.icon.setVisibility(View.GONE);
            }
            holder.title.setText(serviceClassModel.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a row commits both levels. subId and subName come from the row,
                    // primaryId and primaryName from the parent class at parentIndex, and then the
                    // panel closes and page 1 reloads.
                    subId = String.valueOf(classes.get(position).getId());
                    subName = String.valueOf(classes.get(position).getName());
                    primaryId = String.valueOf(ServiceFilterFragment.this.classes.get(parentIndex).getId());
                    primaryName = ServiceFilterFragment.this.classes.get(parentIndex).getName();
                    selectedPrimaryName = primaryName;
                    classText.setText(subName);
                    emptyLayout.setVisibility(View.GONE);
                    collapseFilters();
                    pagenum = 0;
                    services.clear();
                    moreStateMap.clear();
                    loadServices();
                }
            });
        }

    }

    /**
     * Right-column list of areas, backed by areaModels, whose entry 0 is the "全部" choice.
     */
    class AreaFilterAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAreaHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindArea((SubFilterViewHolder) holder, position);
        }


        @Override
        public int getItemCount() {
            return areaModels.size();
        }

        public SubFilterViewHolder createAreaHolder(ViewGroup parent, int viewType) {
            return new SubFilterViewHolder(layoutInflater.inflate(R.layout.v302_item_filter_sub, null));
        }

        public void bindArea(SubFilterViewHolder holder, final int position) {
            ServiceAreaModel areaModel = areaModels.get(position);
            holder.title.setText(areaModel.getName());
            // Marks the row whose id equals selectedAreaId. At startup that is areaId, so the "全部"
            // row is marked.
            if (String.valueOf(areaModel.getId()).equals(selectedAreaId)) {
                holder.title.setTextColor(getResources().getColor(R.color.common_main));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.common_title));
                holder.icon.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAreaId = areaModels.get(position).getId();
                    selectedAreaName = areaModels.get(position).getName();
                    // The "全部" choice is detected by name and clears selectedAreaId, so
                    // loadServices leaves areaId off. The tab still shows the chosen name.
                    if (selectedAreaName.equals("全部")) {
                        selectedAreaId = "";
                    }
                    locationText.setText(selectedAreaName);
                    services.clear();
                    emptyLayout.setVisibility(View.GONE);
                    moreStateMap.clear();
                    pagenum = 0;
                    collapseFilters();
                    loadServices();
                }
            });
        }

    }

    /**
     * Left-column list of top-level classes for the class panel. A tap only moves the highlight
     * and swaps the right column; nothing is queried until a subclass row is chosen.
     */
    class PrimaryClassAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPrimaryHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindPrimaryClass((PrimaryViewHolder) holder, position);
        }

        /**
         * Runs once per opening of the class tab. It finds the index whose id equals primaryId and
         * shows that class's subclasses. If no class matches, the right column keeps its current
         * adapter.
         */
        public void refreshSelection() {
            if (needClassInit) {
                needClassInit = false;
                int size = classes.size();
                for (int i = 0; i < size; i++) {
                    if (String.valueOf(classes.get(i).getId()).equals(primaryId)) {
                        SubClassAdapter subClassAdapter = new SubClassAdapter(i);
                        subRecycler.setAdapter(subClassAdapter);
                        break;
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return classes.size();
        }

        public PrimaryViewHolder createPrimaryHolder(ViewGroup parent, int viewType) {
            return new PrimaryViewHolder(layoutInflater.inflate(R.layout.v302_item_filter_primy, null));
        }

        public void bindPrimaryClass(PrimaryViewHolder holder, final int position) {
            ServiceClassModel model = classes.get(position);
            // The highlight is matched by name, not id, against selectedPrimaryName.
            if (String.valueOf(model.getName()).equals(selectedPrimaryName)) {
                holder.selected.setVisibility(View.VISIBLE);
                holder.layout.setBackgroundColor(getResources().getColor(R.color.common_background));
                holder.title.setTextColor(getResources().getColor(R.color.common_main));
            } else {
                holder.selected.setVisibility(View.GONE);
                holder.layout.setBackgroundColor(getResources().getColor(R.color.white));
                holder.title.setTextColor(getResources().getColor(R.color.common_title));
            }
            holder.title.setText(model.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectedName = classes.get(position).getName();
                    // Tapping the already highlighted class does nothing. Any other class takes
                    // the highlight and its subclasses replace the right column.
                    if (!selectedName.equals(selectedPrimaryName)) {
                        selectedPrimaryName = selectedName;
                        showSubClasses(position);
                    }

                }
            });
        }
    }

    /**
     * Left column for the area panel: a single highlighted row showing areaName. Constructing it
     * also installs AreaFilterAdapter in the right column, so one setAdapter call switches both
     * columns.
     */
    class PrimaryAreaAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPrimaryHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindPrimary((PrimaryViewHolder) holder, position);
        }

        public PrimaryAreaAdapter() {
            subRecycler.setAdapter(new AreaFilterAdapter());
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public PrimaryViewHolder createPrimaryHolder(ViewGroup parent, int viewType) {
            return new PrimaryViewHolder(layoutInflater.inflate(R.layout.v302_item_filter_primy, null));
        }

        public void bindPrimary(PrimaryViewHolder holder, final int position) {
            holder.selected.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundColor(getResources().getColor(R.color.common_background));
            holder.title.setTextColor(getResources().getColor(R.color.common_main));
            holder.title.setText(areaName);
        }
    }

    /**
     * Offer rows inside one supplier card. While the supplier is collapsed it shows offers 0 and 1
     * and a "more" row; once expanded it shows every offer.
     */
    class ServiceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Two distinct view type codes, 256 for the "more" row and 257 for an offer row.
         */
        private final int typeMore = 256;
        private final int typeBody = typeMore + 1;

        private List<TuanModel> tuans = new ArrayList<>();
        private int otherCount = -1;
        String supplier;

        public void setModel(SupplierServiceModel model) {
            tuans = model.getDataList();
            // Number of offers hidden behind the "more" row. Example: 5 offers give 3, and the row
            // reads "查看其它3个服务".
            otherCount = tuans.size() - 2;
            this.supplier = model.getSupplier();
            notifyDataSetChanged();
        }

        // While collapsed, the third row becomes the "show more" entry
        @Override
        public int getItemViewType(int position) {
            // Only position 2 can be the "more" row, and only while moreStateMap marks this
            // supplier collapsed.
            if (position == 2 && moreStateMap.get(supplier)) {
                return typeMore;
            } else {
                return typeBody;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case typeMore:
                    holder = new MoreItemViewHolder(layoutInflater.inflate(R.layout.v302_item_filtermore, null));
                    break;
                case typeBody:
                    holder = new ServiceItemViewHolder(layoutInflater.inflate(R.layout.v302_item_serviceshop_body, null));
                    break;
                default:
                    holder = new ServiceItemViewHolder(layoutInflater.inflate(R.layout.v302_item_serviceshop_body, null));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            switch (getItemViewType(position)) {
                case typeMore:
                    MoreItemViewHolder moreHolder = (MoreItemViewHolder) holder;
                    moreHolder.moreText.setText("查看其它" + otherCount + "个服务");
                    moreHolder.moreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expanding is stored per supplier id, so the state outlives holder
                            // reuse. The supplier adapter is notified so the card's height is
                            // recomputed, and this adapter so that all offer rows appear.
                            moreStateMap.put(supplier, false);
                            supplierAdapter.notifyDataSetChanged();
                            notifyDataSetChanged();
                        }
                    });
                    break;
                case typeBody:
                    ServiceItemViewHolder itemViewHolder = (ServiceItemViewHolder) holder;
                    // Positions map straight to offers. In collapsed mode only positions 0 and 1
                    // are offer rows, so no hidden offer is bound.
                    TuanModel model = tuans.get(position);
                    itemViewHolder.count.setText("已售  " + model.getCount());
                    itemViewHolder.price.setText("门市价:¥" + decimalFormat.format(model.getPrice()));
                    itemViewHolder.tuanPrice.setText("¥" + decimalFormat.format(model.getSalePrice()));
                    itemViewHolder.proName.setText(model.getName());
                    ImageLoader.loadImage(getActivity(), model.getImg(), itemViewHolder.proImage);
                    itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Opens the detail screen for this offer, passing its id and a false
                            // flag under the key the detail screen reads.
                            bundle.putString("serviceId", tuans.get(position).getId());
                            bundle.putBoolean("is_skill_and sales", false);
                            jump(ServiceDetailsFragment.class.getName(), "服务详情",
                                    bundle);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Three rows (two offers and "more") while collapsed with hidden offers, otherwise one
            // row per offer. Example: 3 offers collapsed give otherCount 1, so the rows are offer
            // 0, offer 1 and "查看其它1个服务".
            return moreStateMap.get(supplier) && otherCount > 0 ? 3 : tuans.size();
        }
    }

    /**
     * Adapter for refreshList over services. Each card's height depends on the supplier's entry in
     * moreStateMap.
     */
    class SupplierListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSupplierHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSupplier((SupplierViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return services.size();
        }

        public SupplierViewHolder createSupplierHolder(ViewGroup parent, int viewType) {
            return new SupplierViewHolder(layoutInflater.inflate(R.layout.v302_item_filterbody, null));
        }

        public void bindSupplier(SupplierViewHolder holder, final int position) {
            SupplierServiceModel model = services.get(position);
            ImageLoader.loadImage(getActivity(), model.getSupplierImg(), holder.headIcon);
            holder.area.setText(model.getArea());
            holder.shopName.setText(model.getSupplierName());
            holder.ratingView.setRating((float) model.getSupplierScore());

            // Tapping the card body opens the supplier's shop page with its supplier id.
            holder.bodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", services.get(position).getSupplier());
                    jump(ServiceShopFragment.class.getName(), "店铺首页",
                            bundle);
                }
            });

            // Item height follows the number of visible service rows
            if (moreStateMap.get(model.getSupplier())) {
                // A collapsed card has a fixed height of 295dp plus one pixel, enough for two
                // offers and the "more" row.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, DensityUtils.dpToPx(295) + 1);
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                int size = model.getDataList().size();
                // An expanded card grows by 90dp per offer plus 78dp for the header. Example: 4
                // offers give 90 * 4 + 75 + 3 = 438dp, and one pixel is added after conversion.
                int h = 90 * size + 75 + 3;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, DensityUtils.dpToPx(h) + 1);
                holder.itemView.setLayoutParams(layoutParams);
            }
            // The card is sized before its offer list is bound, so the nested list lays out inside
            // the height just set.
            holder.bind(model);
        }

    }
}
