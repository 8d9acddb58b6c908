/*
 * Shows a paged, pull-to-refresh list of the current store's local services and opens a service's
 * details when a row is tapped. onViewCreated runs findViews, which sets up the list and registers
 * the refresh and load-more listeners. onActivityCreated then starts the first load through
 * refreshData. Every page goes through loadPage and onListResponse, which append to dataList,
 * advance pageNum and call setupAdapter. pageNum and dataList are the state those steps share, and
 * requests tied to the activity are cancelled in onStop.
 */
package com.belvonor.app.localService;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvonor.app.localService.model.LocalServiceListModel;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.adapter.recycler.RecyclerAdapter;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemViewHolder;
import com.stx.xhb.mylibrary.widget.DividerItemDecoration;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.util.ResponseCache;
import obvara.consumer.view.Notify;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalServiceListFragment2 extends LoadingFragment {

    /**
     * Backing list for the adapter. refreshData replaces it with a new instance instead of
     * clearing it, so the adapter built on the old list has to be replaced as well (see
     * setupAdapter).
     */
    private List<LocalServiceListModel> dataList;
    private RefreshableRecyclerView refreshList;

    /**
     * Next page to request. onListResponse sets it to the page just loaded plus one, so after page
     * 1 it is 2.
     */
    private int pageNum = 1;
    /**
     * Sent as the page size and also used to find the last page: a reply with fewer rows turns
     * load-more off.
     */
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_fragment_list);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
    }

    /**
     * Builds a new adapter over the current dataList after the first page, and only notifies the
     * existing one for later pages. Example: loading page 1 leaves pageNum at 2, so 2 > 2 is false
     * and a fresh adapter is set. Loading page 2 leaves pageNum at 3, so the existing adapter is
     * notified. A refresh starts again at page 1, which binds an adapter to the new list that
     * refreshData created.
     */
    private void setupAdapter() {
        if (pageNum > 2 && refreshList.getRecyclerView().getAdapter() != null) {
            refreshList.getRecyclerView().getAdapter().notifyDataSetChanged();
            return;
        }
        RecyclerAdapter<LocalServiceListModel> adapter = new RecyclerAdapter<LocalServiceListModel>(
                getContext(), R.layout.list_item_preferential, dataList) {
            @Override
            protected void bindItem(ItemViewHolder holder, final LocalServiceListModel model, int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.iv_new_service_image);
                String imgUrl = model.getImgUrl();
                // The image field may hold several URLs joined by commas, and only the first is
                // shown: "a.jpg,b.jpg" loads "a.jpg".
                if (imgUrl.contains(",")) {
                    String[] s = imgUrl.split(",");
                    ImageLoader.loadImage(holder.getContext(), s[0], imageView);
                } else {
                    ImageLoader.loadImage(holder.getContext(), model.getImgUrl(), imageView);
                }
                holder.setText(R.id.tv_new_service_name, model.getTitle());
                holder.setText(R.id.tv_new_service_price, "¥" + decimalFormat.format(model.getSaleprice()));
                holder.setText(R.id.tv_new_service_store_price, "门市价：¥" + decimalFormat.format(model.getStorePrice()));
                holder.setText(R.id.tv_new_service_sales, "已售  " + String.valueOf(model.getCount()));
                // Tapping the row opens ServiceDetailsFragment in a container and passes this
                // row's id under the key serviceId.
                holder.setOnClickListener(R.id.rl_service_sales, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("serviceId", model.getId());
                        ActivityLauncher.startContainerWithArguments(getContext(), ServiceDetailsFragment.class.getName(), "服务详情", bundle);
                    }
                });

            }
        };
        refreshList.getRecyclerView().setAdapter(adapter);
    }

    /**
     * Requests one page. num is final so the callback can tell onListResponse which page answered.
     * onFinish hides the loading overlay and ends any refresh or load-more indicator, after both
     * success and failure.
     */
    private void loadPage(final int num) {
        RequestParams params = new RequestParams();
        params.setUrl("http://service.example/hapi/localservice/client/sales");
        params.addParam("pagenum", String.valueOf(num));
        params.addParam("pagesize", String.valueOf(pageSize));
        // The store id scopes the list, so Store.getStore() must already hold the current store.
        params.addParam("spid", Store.getStore().getStoreId());
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoadingWithBackground();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String data = requestMessage.getResult();
                onListResponse(data, num);
            }

            @Override
            protected void onFinish() {
                hideLoading();
                refreshList.complete();
            }

        });
    }

    /**
     * Parses the reply for page num. An empty body or malformed JSON changes nothing, and a failed
     * result shows the server's message and the empty state.
     */
    private void onListResponse(String data, int num) {
        if (!TextUtils.isEmpty(data)) {
            try {
                ResponseResult responseResult = new ResponseResult(new JSONObject(data));

                ResponseCache.log("---->skill", data);

                if (responseResult.isSuccess()) {
                    JSONArray jsonArray = responseResult.getDataList();
                    // A short page means no more data. With pageSize 10, a page of 7 rows turns
                    // load-more off. A full page of 10 leaves it on, so one more request may come
                    // back with zero rows.
                    if (jsonArray.length() < pageSize) {
                        refreshList.setCanLoadMore(false);
                    }
                    ResponseCache.log("---data", jsonArray.toString());
                    // Only the first page clears existing rows, so a refresh replaces the list
                    // while later pages append to it.
                    if (1 == num) {
                        dataList.clear();
                    }
                    pageNum = num + 1;
                    if (jsonArray != null && jsonArray.length() != 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            dataList.add(new LocalServiceListModel(jsonArray.getJSONObject(i)));
                        }
                        setupAdapter();
                    } else if (1 == num) {
                        loadingEmpty();
                    }
                } else {
                    Notify.show(responseResult.getMessage());
                    loadingEmpty();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Restarts from page 1 with a new list and turns load-more back on, because a short last page
     * may have turned it off.
     */
    private void refreshData() {
        dataList = new ArrayList<>();
        refreshList.setCanLoadMore(true);
        loadPage(1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshData();
    }

    @Override
    protected void findViews() {
        refreshList = (RefreshableRecyclerView) findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        refreshList.setTopPadding(4);
        refreshList.setCanLoadMore(true);
        refreshList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshList.getRecyclerView().addItemDecoration(new DividerItemDecoration(getContext(), 1));
        refreshList.getRecyclerView().setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void registerViews() {
        // Load-more asks for pageNum, which onListResponse has already moved past the last loaded
        // page.
        refreshList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadPage(pageNum);
            }
        });
        refreshList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels outstanding requests that were sent with this activity as their key.
        HttpClient.cancel(getActivity());
    }
}
