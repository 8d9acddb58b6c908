/*
 * Shows a pageable vertical list of theme banners for the current store and opens a theme's web
 * page when its banner is tapped. getThemeList requests page pagenum with pagesize 20, filtered by
 * store id, and appends the results to mDataList. onFinish then redraws ThemesAdapter, which reads
 * straight from mDataList. Load-more increments pagenum before fetching and onFail steps it back,
 * while pull-to-refresh clears the list and restarts at page 1. Every banner is sized to the
 * screen width at a 3:1 ratio.
 */
package com.belvonor.app.theme;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.theme.model.ModelThemes;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.OnRecyclerViewListener;
import com.belvonor.library.ui.widget.RecycleViewDivider;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.tools.ScreenUtil;

public class ThemesListFragment extends BaseNotifyFragment {

    private RefreshableRecyclerView recyclerView;
    private ThemesAdapter mAdapter;

    /**
     * Backing list that the adapter reads by index; the click handler indexes it with the bound
     * position, so the two must stay in step.
     */
    private List<ModelThemes> mDataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_fragment_list);
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initial load of page 1, as set in init.
        getThemeList();
    }


    private void init() {
        mDataList = new ArrayList<>();

        // Paging starts at 1 here. Load-more increments pagenum before calling getThemeList, so
        // the request always uses the current value.
        pagenum = 1;
        pagesize = 20;
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        mAdapter = new ThemesAdapter();
        recyclerView.setCanLoadMore(true);
        recyclerView.getRecyclerView().setAdapter(mAdapter);
        recyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void registerViews() {
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the whole hosting activity, not only this fragment.
                getActivity().finish();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                pagenum++;
                getThemeList();
            }
        });
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with load-more re-enabled and an empty list, so the
                // new first page is not appended to old items.
                pagenum = 1;
                recyclerView.setCanLoadMore(true);
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                getThemeList();
            }
        });
    }

    private void getThemeList() {
        Request request = new Request();
        request.setUrl("http://shop-server.example/hapi/promotion/promotionManage/theme/findByItem");
        request.addRequestParam("pagesize", String.valueOf(pagesize));
        request.addRequestParam("pagenum", String.valueOf(pagenum));
        // Results are limited to the current store by its id.
        request.addRequestParam("providerId", Store.getStore().getStoreId());

        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Undoes the load-more increment so the page is retried next time; page 1 is never
                // stepped below 1.
                if (pagenum > 1) {
                    pagenum--;
                }
                if (mDataList.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse jsonResponse = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (jsonResponse.isSuccess()) {
                            JSONArray dataArray = jsonResponse.getDataList();
                            if (dataArray != null) {
                                int length = dataArray.length();
                                for (int i = 0; i < length; i++) {
                                    mDataList.add(new ModelThemes(dataArray.getJSONObject(i)));
                                }
                                // Fewer items than pagesize marks the last page. For example, if
                                // 20 are requested and 12 return, load-more is turned off.
                                if (length < pagesize) {
                                    recyclerView.setCanLoadMore(false);
                                }
                                // The empty state appears only when the first page is empty; an
                                // empty later page just ends paging.
                                if (pagenum == 1 && length == 0) {
                                    loadingEmpty();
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
                // Completes the list only when a refresh or load-more was actually in progress.
                if (recyclerView.getSwipeRefreshLayout().isRefreshing() || recyclerView.isLoadingMore()) {
                    recyclerView.complete();
                }
                // The single redraw point, so the adapter matches mDataList after both success and
                // failure.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class ThemesAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemesViewHolder(layoutInflater.inflate(R.layout.v30_fragment_themes_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThemesViewHolder viewHolder = (ThemesViewHolder) holder;
            ModelThemes modelThemes = mDataList.get(position);
            // Records the bound position so that a click reports the item currently shown in this
            // holder.
            viewHolder.position = position;
            ImageLoader.getInstance().displayImage(modelThemes.getImageUrl(), viewHolder.imgView);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        class ThemesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public int position;
            public ImageView imgView;

            public ThemesViewHolder(View itemView) {
                super(itemView);
                imgView = (ImageView) itemView.findViewById(R.id.themes_item_img);

                ViewGroup.LayoutParams viewGroup = imgView.getLayoutParams();
                // Full screen width and a third of it as height, so a 1080-wide screen gives a
                // 360-high banner.
                viewGroup.width = widthS;
                viewGroup.height = widthS / 3;
                imgView.setLayoutParams(viewGroup);

                imgView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                onRecyclerViewListener.onItemClick(position);
            }
        }
    }

    /**
     * Opens the theme in WebFragment with type 1, titled with the theme name. The URL is the
     * server base, then the theme's html path, then its id as the id query parameter.
     */
    private OnRecyclerViewListener onRecyclerViewListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            ModelThemes modelThemes = mDataList.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("url", "http://shop-server.example" + modelThemes.getHtmlUrl() + "?id=" + modelThemes.getId());
            jump(WebFragment.class.getName(), modelThemes.getName(), bundle);
        }
    };

    /**
     * Screen width from ScreenUtil, read once at construction and used to size every banner.
     */
    private int widthS = ScreenUtil.getScreenWidth();

}
