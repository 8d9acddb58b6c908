/*
 * Fragment that lists local services from a paged request, with pull-to-refresh and load more.
 * reloadServices starts over at page 1, loadPage sends one page request, and onPageLoaded parses
 * the reply into services, advances currentPage and calls showServices to create or refresh the
 * adapter. Views are found in onViewCreated before onActivityCreated triggers the first load.
 * Requests sent under the activity are cancelled in onStop.
 */
package com.belvonor.app.localService;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.util.ResponseCache;
import obvara.consumer.view.Notify;

public class LocalServiceListFragment extends LoadingFragment {

    private RefreshableRecyclerView listView;
    private List<LocalServiceListModel> services;
    /**
     * Next page to request. It is set to page + 1 after each non-empty page, so after page 1 it
     * holds 2.
     */
    private int currentPage = 1;
    /**
     * Number of items requested per page; a reply shorter than this marks the last page.
     */
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_fragment_list);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Re-enables load more, which a short last page may have turned off, and starts a new list
     * before loading page 1.
     */
    private void reloadServices() {
        listView.setCanLoadMore(true);
        services = new ArrayList<>();
        services.clear();
        loadPage(1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadServices();
    }

    private void showServices() {
        // Once currentPage is above 2, meaning at least two pages have loaded, an existing adapter
        // is only notified. After page 1 (currentPage 2), a new adapter is set.
        if (currentPage > 2 && listView.getRecyclerView().getAdapter() != null) {
            listView.getRecyclerView().getAdapter().notifyDataSetChanged();
            return;
        }
        com.stx.xhb.mylibrary.adapter.recycler.RecyclerAdapter<LocalServiceListModel> adapter = new com.stx.xhb.mylibrary.adapter.recycler.RecyclerAdapter<LocalServiceListModel>(getContext(),
                R.layout.list_item_new_service, services) {

            @Override
            protected void bindItem(com.stx.xhb.mylibrary.adapter.recycler.base.ItemViewHolder viewHolder, LocalServiceListModel item, int pos) {
                ImageView imageView = (ImageView) viewHolder.getView(R.id.iv_new_service_image);
                String imgUrl = item.getImgUrl();
                // several comma separated urls: show the first one
                if (imgUrl.contains(",")) {
                    // For example, "a.jpg,b.jpg" loads a.jpg.
                    String[] url = imgUrl.split(",");
                    ImageLoader.loadImage(viewHolder.getContext(), url[0], imageView);
                } else {
                    ImageLoader.loadImage(viewHolder.getContext(), item.getImgUrl(), imageView);
                }
                viewHolder.setText(R.id.tv_new_service_name, item.getTitle());
                viewHolder.setText(R.id.tv_new_service_price, "¥" + decimalFormat.format(item.getPrice()));
                // The store price and sales count lines put fixed label prefixes ahead of the
                // formatted values.
                viewHolder.setText(R.id.tv_new_service_store_price, "门市价：¥" + decimalFormat.format(item.getStorePrice()));
                viewHolder.setText(R.id.tv_new_service_sales, "已售  " + item.getCount());
            }
        };
        listView.getRecyclerView().setAdapter(adapter);
        adapter.setOnItemClickListener(new com.stx.xhb.mylibrary.adapter.recycler.MultiTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                // The clicked item's serviceId is passed to the detail screen under the key
                // serviceId.
                bundle.putString("serviceId", services.get(position).getServiceId());
                ActivityLauncher.startContainerWithArguments(getContext(), ServiceDetailsFragment.class.getName(), "服务详情", bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Sends one page request. page is final so the callback can pass it on to onPageLoaded. The
     * loading overlay is shown on start, and in onFinish it is hidden and the list's refresh or
     * load-more state is completed.
     */
    private void loadPage(final int page) {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/hapi/localservice/client/hot");
        params.addParam("pagenum", String.valueOf(page));
        params.addParam("pagesize", String.valueOf(pageSize));
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoadingWithBackground();
            }

            @Override
            protected void onFail(MissionMessage message) {
                // A failed request shows the empty state, whichever page was asked for.
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                onPageLoaded(response.getResult(), page);
            }

            @Override
            protected void onFinish() {
                hideLoading();
                listView.complete();
            }
        });
    }

    /**
     * Parses one page reply. An empty reply string or a JSON error leaves the list unchanged.
     */
    private void onPageLoaded(String string, int page) {
        if (!TextUtils.isEmpty(string)) {
            try {
                ResponseResult result = new ResponseResult(new JSONObject(string));
                ResponseCache.log("---->response", string);
                if (result.isSuccess()) {
                    JSONArray array = result.getDataList();
                    // A short page, for example 7 of 10, means no further pages, so load more is
                    // turned off.
                    if (array.length() < pageSize) {
                        listView.setCanLoadMore(false);
                    }
                    ResponseCache.log("---hot", array.toString());
                    if (array == null || array.length() == 0) {
                        // An empty later page leaves the list as it is; only an empty first page
                        // shows the empty state.
                        if (1 == page) {
                            loadingEmpty();
                        }
                    } else {
                        if (1 == page) {
                            // Page 1 replaces the list, so a refresh does not append to the old
                            // rows.
                            services.clear();
                        }
                        // currentPage advances only after data arrives, so a failed page is
                        // requested again on the next load more.
                        currentPage = page + 1;
                        for (int i = 0; i < array.length(); i++) {
                            services.add(new LocalServiceListModel(array.getJSONObject(i)));
                        }
                        showServices();
                    }
                } else {
                    // A server-side failure shows its message and the empty state.
                    Notify.show(result.getMessage());
                    loadingEmpty();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void findViews() {
        // findViews also runs initViews and registerViews, so the listeners exist before the first
        // load.
        listView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        listView.setTopPadding(4);
        listView.setCanLoadMore(true);
        // A layout manager is set before any adapter because RecyclerView needs one to lay out
        // rows.
        listView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.getRecyclerView().addItemDecoration(new com.stx.xhb.mylibrary.widget.DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        listView.getRecyclerView().setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void registerViews() {
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // Loads the page after the last one loaded.
                loadPage(currentPage);
            }
        });
        listView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh restarts from page 1.
                reloadServices();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels requests sent under this activity when the fragment stops.
        HttpClient.cancel(getActivity());
    }
}
