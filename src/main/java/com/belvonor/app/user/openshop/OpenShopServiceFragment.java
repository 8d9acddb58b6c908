/*
 * Loads a list of service entries from a server for the area given by the "locationId" argument,
 * shows their names in a refreshable list, and hands the tapped entry's id and name back to the
 * calling activity before closing it. Setup runs as one chain that starts in onCreate:
 * readArguments, findViews, initViews and registerViews each call the next, so the views and
 * adapter exist before onViewCreated sends the first request. The services list is shared by the
 * request callback, the adapter and selectService. Requests append to it, a pull-to-refresh clears
 * it first, and the adapter hears of changes only when a request finishes.
 */
package com.belvonor.app.user.openshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.user.openshop.model.ServiceModel;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;

public class OpenShopServiceFragment extends LoadingFragment {

    RefreshableRecyclerView recyclerView;
    private ServiceAdapter adapter;
    /**
     * Sent as the "reid" request parameter; it stays null when the arguments lack "locationId",
     * and the request is still made.
     */
    private String locationId;

    /**
     * Backing list for the adapter; it is created in readArguments, so it exists before any
     * request or bind touches it.
     */
    private List<ServiceModel> services;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before readArguments, because readArguments ends by calling
        // findViews, which looks up views in it.
        setContentView(R.layout.v301_fragment_user_open_shop_service);
        readArguments();
    }

    private void readArguments() {
        services = new ArrayList<>();
        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey("locationId")) {
                locationId = bundle.getString("locationId");
            }
        }
        // Starts the view setup chain; findViews goes on into initViews and then registerViews.
        findViews();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recyclerview);
        initViews();
    }

    @Override
    protected void initViews() {
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        // Load-more starts enabled and is switched off once a response returns fewer than 20
        // items.
        recyclerView.setCanLoadMore(true);
        adapter = new ServiceAdapter();
        recyclerView.getRecyclerView().setAdapter(adapter);
        registerViews();
    }

    @Override
    protected void registerViews() {
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes a refresh replace the list instead of appending the same
                // entries again.
                services.clear();
                loadServices();
            }
        });
    }

    /**
     * 选择服务中心
     */
    public void selectService(int index) {
        Intent intent = new Intent();
        // index is the adapter position captured when the row was bound, so it points into this
        // same list.
        ServiceModel serviceModel = services.get(index);
        intent.putExtra("id", serviceModel.getServiceId());
        intent.putExtra("name", serviceModel.getServiceName());
        // The caller receives result code 25 with "id" and "name" extras; finishing the activity
        // then returns control there.
        getActivity().setResult(25, intent);
        getActivity().finish();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load; it runs once the fragment's view exists.
        loadServices();
    }

    private void loadServices() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://shop-admin.example/api/agency/mechanismManage/service/findServiceCenterbyarea");
        requestParams.addParam("reid", locationId);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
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
                // An empty or null body is ignored; the list stays as it was and only onFinish
                // runs.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            JSONArray jsonArray = result.getDataList();
                            if (null != jsonArray) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    // Rows are appended, not replaced, so a fresh list needs
                                    // services cleared first, as onRefresh does.
                                    services.add(new ServiceModel(jsonArray.getJSONObject(i)));
                                }
                                // A page shorter than 20 is taken as the last one; for example, 7
                                // rows turn load-more off, while exactly 20 leave it on.
                                if (length < 20) {
                                    recyclerView.setCanLoadMore(false);
                                }
                                // Only an empty first page switches to the empty state; an empty
                                // later page just stops further loading.
                                if (pagenum == 1 && length == 0) {
                                    loadingEmpty();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body keeps whatever rows were added before the error, and
                        // onFinish still runs.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Runs after success or failure, so the spinner, the refresh indicator and the
                // adapter are brought in line with services each time.
                hideLoading();
                if (recyclerView.getSwipeRefreshLayout().isRefreshing()) {
                    recyclerView.complete();
                }
                // This is the only place the adapter is notified, so rows added or cleared become
                // visible here.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class ServiceViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, addressView;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.shop_item_servicename);
            addressView = (TextView) itemView.findViewById(R.id.shop_item_address);
        }

    }

    private class ServiceAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates ServiceViewHolder instances.
            bindViewHolder((ServiceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        public ServiceViewHolder newViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false so that the RecyclerView itself adds the row to the
            // parent.
            return new ServiceViewHolder(layoutInflater.inflate(R.layout.v301_fragment_user_open_shop_service_item, parent, false));
        }


        /**
         * position is final so the click listener can use it; it is the position at the moment of
         * binding.
         */
        public void bindViewHolder(ServiceViewHolder holder, final int position) {
            ServiceModel serviceModel = services.get(position);
            holder.nameView.setText(serviceModel.getServiceName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectService(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows services directly, so the list should only change in ways that
            // a later notifyDataSetChanged reports.
            return services.size();
        }

    }

}
