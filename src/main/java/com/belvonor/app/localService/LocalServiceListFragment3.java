/*
 * Shows a paged, pull-to-refresh list of local services for the current store, and opens a
 * service's detail screen when its buy button is tapped. Once the activity is created, reload
 * starts a fresh list and requests page 1. Load-more requests currentPage, and pull-to-refresh
 * calls reload again. requestPage sends the page number, page size and store id through
 * HttpClient. A successful reply goes to handleResult, which parses the items into serviceList and
 * hands them to setupAdapter. The network callbacks share serviceList and currentPage, and after
 * each successful page currentPage holds the next page to fetch.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;

public class LocalServiceListFragment3 extends LoadingFragment {

    private RefreshableRecyclerView recyclerView;

    /**
     * Items the adapter shows; reload replaces it with a new empty list, and a page-1 reply clears
     * it before appending.
     */
    private List<LocalServiceListModel> serviceList;

    /**
     * Next page to request: it starts at 1, and handleResult sets it to the loaded page plus one,
     * so it is 2 after page 1.
     */
    private int currentPage = 1;
    /**
     * Page size sent to the server; a reply with fewer items than this is taken as the last page
     * and turns off load-more.
     */
    private int itemsPerPage = 10;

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
     * Builds a new adapter over serviceList for the first page; later pages only refresh the
     * attached one, so the list keeps its scroll position.
     */
    private void setupAdapter() {
        // handleResult updates currentPage before calling here, so loading page 1 leaves it at 2
        // and builds a fresh adapter, while page 2 leaves it at 3 and only notifies the attached
        // one.
        if (currentPage > 2 && recyclerView.getRecyclerView().getAdapter() != null) {
            recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
            return;
        }
        RecyclerAdapter<LocalServiceListModel> adapter = new RecyclerAdapter<LocalServiceListModel>(getContext(), R.layout.list_item_skill_and_preferential, serviceList) {
            @Override
            protected void bindItem(ItemViewHolder holder, LocalServiceListModel item, int position) {

                ImageView imageView = (ImageView) holder.getView(R.id.iv_common_list_image);
                String imageUrl = item.getImgUrl();
                // When the image field holds several comma-separated URLs only the first is
                // loaded, e.g. "a.jpg,b.jpg" loads "a.jpg".
                if (imageUrl.contains(",")) {
                    String[] s = imageUrl.split(",");
                    ImageLoader.loadImage(holder.getContext(), s[0], imageView);
                } else {
                    ImageLoader.loadImage(holder.getContext(), item.getImgUrl(), imageView);
                }
                holder.setText(R.id.tv_common_list_name, item.getTitle());
                holder.setText(R.id.tv_common_list_price, "¥" + decimalFormat.format(item.getSaleprice()));
                holder.setText(R.id.tv_common_list_store_price, "门市价：¥" + decimalFormat.format(item.getStorePrice()));
                holder.setText(R.id.tv_common_list_sales, "已售  " + item.getCount());

                // The buy button opens the service detail screen in a container activity, passing
                // this item's id as serviceId plus a true flag under the key is_skill_and sales.
                holder.setOnClickListener(R.id.btn_common_list_buy, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("serviceId", item.getId());
                        bundle.putBoolean("is_skill_and sales",true);
                        ActivityLauncher.startContainerWithArguments(LocalServiceListFragment3.this.getContext(), ServiceDetailsFragment.class.getName(), "服务详情", bundle);


                    }
                });
            }

        };
        recyclerView.getRecyclerView().setAdapter(adapter);
    }

    /**
     * Fetches one page for the current store: onStart shows the loading view, onFail shows the
     * empty state, and onFinish hides loading and stops the list's refresh or load-more indicator.
     */
    private void requestPage(int pagesNum) {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.service.example/hapi/localservice/client/seckill");
        params.addParam("pagenum", String.valueOf(pagesNum));
        params.addParam("pagesize", String.valueOf(itemsPerPage));
        // The store id is read from the shared Store object at request time, so each page is
        // fetched for whichever store is current then.
        params.addParam("spid", Store.getStore().getStoreId());
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoadingWithBackground();
            }

            @Override
            protected void onFail(MissionMessage response) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                handleResult(response.getResult(), pagesNum);
            }

            @Override
            protected void onFinish() {
                hideLoading();
                recyclerView.complete();
            }
        });

    }

    private void handleResult(String result, int pageNum) {
        if (!TextUtils.isEmpty(result)) {
            try {
                ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                if (responseResult.isSuccess()) {
                    JSONArray jsonArray = responseResult.getDataList();
                    // A short page marks the end of the data: with 10 per page, a reply of 7 items
                    // disables load-more, while exactly 10 leaves it on and the next request may
                    // come back empty.
                    if (jsonArray.length() < itemsPerPage) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // Page 1 replaces the list, so a pull-to-refresh does not repeat items already
                    // shown.
                    if (1 == pageNum) {
                        serviceList.clear();
                    }
                    // Set before setupAdapter runs, because setupAdapter uses it to tell the first
                    // page from later ones.
                    currentPage = pageNum + 1;
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            serviceList.add(new LocalServiceListModel(jsonArray.getJSONObject(i)));
                        }
                        setupAdapter();
                    } else if (1 == pageNum) {
                        loadingEmpty();
                    }
                } else {
                    // A reply whose state is not success shows the server's message and the empty
                    // view.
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
     * Starts over from page 1 with a new empty list, and turns load-more back on after an earlier
     * short page switched it off.
     */
    private void reload() {
        serviceList = new ArrayList<>();
        recyclerView.setCanLoadMore(true);
        requestPage(1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after onViewCreated has found recyclerView, which reload and
        // the request callbacks use.
        reload();
    }

    @Override
    protected void findViews() {
        // Called from onViewCreated; it then sets up the list and its listeners, and recyclerView
        // stays null until it runs.
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        recyclerView.setTopPadding(4);
        recyclerView.setCanLoadMore(true);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getContext(), 1));

        recyclerView.getRecyclerView().setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void registerViews() {

        // Load-more asks for currentPage, the page after the last one loaded.
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                requestPage(currentPage);
            }
        });
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending requests tied to the host activity when the fragment stops.
        HttpClient.cancel(getActivity());
    }
}
