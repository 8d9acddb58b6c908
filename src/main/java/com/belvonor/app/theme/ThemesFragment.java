/*
 * Lists promotion theme banners for the current store in a paged, pull-to-refresh list of twenty
 * per page, and opens a theme's web page when its banner is tapped. onCreate sets the layout
 * before findViews, which looks up the list inside contentView, and onViewCreated then requests
 * the first page. The themes list is shared by the adapter, the click listener and loadThemes,
 * which appends each page to it. The page counter moves forward on load-more, steps back when a
 * later page fails, and returns to 1 on refresh.
 */
package com.belvonor.app.theme;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.theme.model.ModelThemes;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.OnRecyclerViewListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

public class ThemesFragment extends LoadingFragment {

    private List<ModelThemes> themes;

    private RefreshableRecyclerView refreshView;

    private ThemesAdapter themesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_fragment_list);
        initData();
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadThemes();
    }

    private void initData() {
        themes = new ArrayList<>();
        // Paging starts at page 1 here; load-more increments the counter before loadThemes runs.
        pagenum = 1;
        pagesize = 20;
    }

    @Override
    protected void findViews() {
        refreshView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        themesAdapter = new ThemesAdapter();
        refreshView.setCanLoadMore(true);
        refreshView.getRecyclerView().setAdapter(themesAdapter);
    }

    @Override
    protected void registerViews() {
        refreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // Incremented before the request; a failed request steps it back so the page is retried.
                pagenum++;
                loadThemes();
            }
        });
        refreshView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh turns load-more back on, since a short page may have turned it off.
                pagenum = 1;
                refreshView.setCanLoadMore(true);
                themes.clear();
                themesAdapter.notifyDataSetChanged();
                loadThemes();
            }
        });
    }

    private void loadThemes() {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop-api.example/hapi/promotion/promotionManage/theme/findByItem");
        params.addParam("pagesize", String.valueOf(pagesize));
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("providerId", Store.getStore().getStoreId());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                // The swipe spinner serves as the loading indicator for the first page only.
                if (pagenum == 1) {
                    refreshView.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // On the first page there is nothing to step back to, so the failure shows the
                // empty state instead; for later pages the themes already loaded stay.
                if (pagenum > 1) {
                    pagenum--;
                } else {
                    loadingEmpty();
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        // A non-success result or a JSON error leaves the list unchanged and shows
                        // no message.
                        if (result.isSuccess()) {
                            JSONArray data = result.getDataList();
                            if (data != null) {
                                int size = data.length();
                                for (int i = 0; i < size; i++) {
                                    themes.add(new ModelThemes(data.getJSONObject(i)));
                                }
                                // Uses the literal 20, matching pagesize from initData: a page of
                                // 13 themes is treated as the last one and turns load-more off.
                                if (size < 20) {
                                    refreshView.setCanLoadMore(false);
                                }
                                // The empty state appears only when the very first page returns
                                // nothing; an empty later page just ends paging.
                                if (pagenum == 1 && size == 0) {
                                    loadingEmpty();
                                }
                                themesAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Stops the swipe spinner and the load-more indicator after any outcome.
                refreshView.complete();
            }
        });
    }

    private OnRecyclerViewListener itemClickListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            ModelThemes themes1 = themes.get(position);
            // The URL is the shop base, then the theme's htmlUrl path, then its id and the current
            // store as spId; the theme name is passed along with it.
            WebFragment.open(getActivity(), themes1.getName(), "http://shop-api.example" + themes1.getHtmlUrl() + "?id=" + themes1.getId() + "&spId=" + Store.getStore().getStoreId());
        }
    };

    class ThemesAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with a null parent; the holder sets the image's layout params itself.
            return new ThemeViewHolder(layoutInflater.inflate(R.layout.v30_fragment_themes_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ThemeViewHolder viewHolder1 = (ThemeViewHolder) viewHolder;
            ModelThemes themes1 = themes.get(i);
            // Stores the bound position so the holder's click handler reports the right theme
            // after the view is recycled.
            viewHolder1.position = i;
            ImageLoader.loadImage(getActivity(), themes1.getImageUrl(), viewHolder1.image);
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public int position;
            public ImageView image;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.themes_item_img);
                // Banner fills the screen width with a 3:1 aspect ratio
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(), DensityUtils.getScreenWidth() / 3);
                // On a 1080-pixel-wide screen the banner is 1080 by 360 pixels, with an 8dp gap
                // above it.
                params.topMargin = DensityUtils.dpToPx(8.0F);
                image.setLayoutParams(params);
                // Only the image is clickable, and each click goes to itemClickListener with the
                // stored position.
                image.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
