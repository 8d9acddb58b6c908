/*
 * Builds the nearby-services home list as five sections in a pull-to-refresh recycler: ad banner,
 * category grid, three-image row, themes and service list. refreshData replaces the four data
 * lists with empty ones, starts the home request and rebuilds the section items around those
 * lists. When the response arrives, parseHomeData appends into the same list objects and only then
 * creates the adapter. The adapter's scan action checks the camera permission and either opens the
 * capture screen directly or requests the permission, and the grant callback then opens the
 * screen. Outstanding requests are cancelled in onStop.
 */
package com.belvonor.app.localService;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dtr.zxing.activity.CaptureActivity;
import com.belvonor.app.localService.adapter.LocalHomeAdapter;
import com.belvonor.app.localService.model.AdvertiseModel;
import com.belvonor.app.localService.model.CategoryModel;
import com.belvonor.app.localService.model.LocalCategoryModel;
import com.belvonor.app.localService.model.LocalHomeItem;
import com.belvonor.app.localService.model.LocalItemType;
import com.belvonor.app.localService.model.LocalServiceListModel;
import com.belvonor.app.localService.model.LocalServiceThemeModel;
import com.belvonor.app.tool.PermissionRequester;
import com.belvonor.app.tool.ResponseResult;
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

import pub.devrel.easypermissions.EasyPermissions;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.view.Notify;

//附近service界面
public class LocalServiceFragment extends LoadingFragment implements EasyPermissions.PermissionCallbacks {

    private RefreshableRecyclerView recyclerView;

    private LocalHomeAdapter adapter;

    /**
     * Section list handed to the adapter; buildHomeItems rebuilds it and must run after
     * refreshData has created the lists it wraps.
     */
    private List<LocalHomeItem> items;

    /**
     * Filled by parseHomeData from the banner, cls, theme and newserver arrays; each refresh swaps
     * in new empty lists.
     */
    private List<AdvertiseModel> advertiseList;
    private List<LocalCategoryModel> categoryList;

    private List<LocalServiceThemeModel> themeList;//主题
    private List<LocalServiceListModel> serviceList;//服务列表

    /**
     * Server categories parsed from cls, passed to the category section alongside the fixed local
     * ones.
     */
    private List<CategoryModel> categoryModels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_local_service);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here, so recyclerView already exists when onActivityCreated starts
        // loading.
        findViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshData already calls buildHomeItems; the call after it rebuilds the same sections
        // around the same lists.
        refreshData();
        buildHomeItems();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result to EasyPermissions, which then calls back onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Opens the capture screen only when the camera permission is among those granted; a
        // denial does nothing.
        if (perms.contains(Manifest.permission.CAMERA)) {
            startActivity(new Intent(getActivity(), CaptureActivity.class));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * The order in which items are added fixes the order of sections on screen. The sections are
     * given the current list fields, which refreshData creates before calling this method and
     * which parseHomeData fills later, before setupAdapter runs.
     */
    private void buildHomeItems() {
        //首页数据集
        items = new ArrayList<>();

        //广告栏
        LocalHomeItem item1 = new LocalHomeItem();
        item1.setLocalItemType(LocalItemType.AD);
        item1.setAdList(advertiseList);
        items.add(item1);

        //首页类型
        LocalHomeItem item2 = new LocalHomeItem();
        item2.setLocalItemType(LocalItemType.CATEGORY);
        // The ten fixed categories are recreated on every rebuild, independent of the server
        // response; the last entry is the all-categories item.
        categoryList = new ArrayList<>();
        categoryList.add(new LocalCategoryModel("美食", R.drawable.img_near_food));
        categoryList.add(new LocalCategoryModel("酒店", R.drawable.img_near_hotel));
        categoryList.add(new LocalCategoryModel("休闲娱乐", R.drawable.img_near_entertainment));
        categoryList.add(new LocalCategoryModel("生活服务", R.drawable.img_near_life));
        categoryList.add(new LocalCategoryModel("丽人", R.drawable.img_near_beauty));
        categoryList.add(new LocalCategoryModel("旅游", R.drawable.img_near_tourism));
        categoryList.add(new LocalCategoryModel("学习培训", R.drawable.img_near_learning));
        categoryList.add(new LocalCategoryModel("汽车服务", R.drawable.img_near_car));
        categoryList.add(new LocalCategoryModel("摄影写真", R.drawable.img_near_photography));
        categoryList.add(new LocalCategoryModel("全部", R.drawable.img_near_all));
        item2.setLocalCategoryModelList(categoryList);
        item2.setCategoryModelList(categoryModels);

        items.add(item2);

        //图片横排三项
        LocalHomeItem item4 = new LocalHomeItem();
        // This section receives no data from the response.
        item4.setLocalItemType(LocalItemType.IMAGE_THREE);
        items.add(item4);

        //主题精选
        LocalHomeItem item5 = new LocalHomeItem();
        item5.setLocalItemType(LocalItemType.THEME);
        item5.setThemeAdlist(themeList);
        items.add(item5);


        //服务列表
        LocalHomeItem item6 = new LocalHomeItem();
        item6.setLocalItemType(LocalItemType.NEW_SERVICE);
        item6.setDatalist(serviceList);
        items.add(item6);
    }

    /**
     * 创建首页Adapter
     */
    private void setupAdapter() {
        // A new adapter is created on each successful load and replaces the previous one on the
        // recycler.
        adapter = new LocalHomeAdapter(getActivity(), items) {
            @Override
            public void onScanClick() {
                // If the permission is already held, the capture screen opens at once; otherwise
                // the request result arrives in onRequestPermissionsResult.
                if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
                    startActivity(new Intent(getActivity(), CaptureActivity.class));
                } else {
                    PermissionRequester.requestPermissions(LocalServiceFragment.this,
                            "相机",
                            getResources().getString(R.string.permission_camera),
                            Manifest.permission.CAMERA);
                }
            }
        };
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    /**
     * 请求首页数据，刷新界面
     */
    private void refreshData() {
        // Fresh lists are created before the request so that a refresh does not append to the
        // previous results.
        advertiseList = new ArrayList<>();
        themeList = new ArrayList<>();
        serviceList = new ArrayList<>();
        categoryModels = new ArrayList<>();

        // The request is asynchronous, so buildHomeItems below runs before any data is parsed and
        // the sections start with empty lists.
        requestHomeData();
        buildHomeItems();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.local_service_rlv);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        recyclerView.setTopPadding(4);
        // Only pull-to-refresh is used; all home data comes from a single request.
        recyclerView.setCanLoadMore(false);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.getRecyclerView().setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void registerViews() {
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull runs the full reload, and the request's onFinish calls
                // recyclerView.complete.
                refreshData();
            }
        });
    }

    /**
     * 请求首页数据
     */
    private void requestHomeData() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.localshop.example/hapi/localservice/client/index");
        // The request is scoped to the current store id.
        params.addParam("spid", Store.getStore().getStoreId());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                // Shows the loading overlay with a background while the request runs.
                showLoadingWithBackground();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // A failed request shows the empty state, and this path sets no adapter.
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                parseHomeData(requestMessage.getResult());
            }

            @Override
            protected void onFinish() {
                hideLoading();
                recyclerView.complete();
            }
        });
    }

    /**
     * 解析首页数据
     */
    private void parseHomeData(String data) {
        // An empty body is ignored: no adapter is created and no empty state is shown here.
        if (!TextUtils.isEmpty(data)) {
            try {
                ResponseResult result = new ResponseResult(new JSONObject(data));
                // Only a successful result fills the lists; otherwise the server message is shown
                // together with the empty state.
                if (result.isSuccess()) {
                    //banner
                    JSONArray banner = result.getDataMap().optJSONArray("banner");
                    if (banner != null) {
                        for (int i = 0; i < banner.length(); i++) {
                            // optJSONObject returns null for an entry that is not an object, and
                            // the model is still built from that null and added.
                            AdvertiseModel model = new AdvertiseModel(banner.optJSONObject(i));
                            advertiseList.add(model);
                        }
                    }
                    //cls-分类
                    JSONArray cls = result.getDataMap().optJSONArray("cls");
                    if (cls != null) {
                        for (int i = 0; i < cls.length(); i++) {
                            CategoryModel model = new CategoryModel(cls.optJSONObject(i));
                            categoryModels.add(model);
                        }
                    }
                    //主题
                    JSONArray theme = result.getDataMap().optJSONArray("theme");
                    if (theme != null) {
                        for (int i = 0; i < theme.length(); i++) {
                            LocalServiceThemeModel model = new LocalServiceThemeModel(theme.optJSONObject(i));
                            themeList.add(model);
                        }
                    }

                    //附近服务
                    JSONArray service = result.getDataMap().optJSONArray("newserver");
                    Log.i("--->", String.valueOf(service));
                    if (service != null) {
                        for (int i = 0; i < service.length(); i++) {
                            LocalServiceListModel model = new LocalServiceListModel(service.optJSONObject(i));
                            serviceList.add(model);
                        }
                    }

                    // Runs after all four lists are filled, so the new adapter sees the complete
                    // data.
                    setupAdapter();
                } else {
                    Notify.show(result.getMessage());
                    loadingEmpty();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the HttpClient requests registered under the activity.
        HttpClient.cancel(getActivity());
    }
}
