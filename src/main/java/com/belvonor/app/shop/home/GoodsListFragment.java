/*
 * Shows one store's goods as a paged two-column grid. createArguments packs the store id, type,
 * sort and search text and newInstance attaches them; onCreate reads them back, sizes the cells
 * and builds the grid adapter over goodsList. onViewCreated wires the grid, pull-to-refresh and
 * load-more, then calls refresh. refresh empties the list and restarts paging, and each loadPage
 * call requests the next page and appends the parsed items to goodsList, which the adapter reads
 * directly.
 */
package com.belvonor.app.shop.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvonor.app.shop.model2.CartItem;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.viewholder.SparseViewHolder;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

public class GoodsListFragment extends BaseFragment {

    private RefreshableRecyclerView refreshableRecyclerView;

    /**
     * These four query values come only from the arguments bundle, are read once in onCreate, and
     * are sent unchanged with every page request.
     */
    private String spId;
    private int type;
    private int sort;
    private String searchName;
    /**
     * Width and height in pixels of each square goods image, computed once in onCreate.
     */
    private int itemSize;

    /**
     * Holds every item loaded since the last refresh; the adapter reads its size and entries
     * directly, so each change here must be followed by notifyDataSetChanged.
     */
    private List<CartItem> goodsList;
    private RecyclerView.Adapter adapter;

    /**
     * One listener is shared by every cell; it reads the product id that bindItem stores as the
     * cell's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showProductDetail((String) v.getTag());
        }

    };

    /**
     * The keys written here must match the ones onCreate reads back.
     */
    public static Bundle createArguments(String spId, int type, int sort, String searchName) {
        Bundle bundle = new Bundle();
        bundle.putString("spId", spId);
        bundle.putInt("type", type);
        bundle.putInt("sort", sort);
        bundle.putString("searchName", searchName);
        return bundle;
    }

    public static GoodsListFragment newInstance(Bundle bundle) {
        GoodsListFragment goodsListFragment = new GoodsListFragment();
        goodsListFragment.setArguments(bundle);
        return goodsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        spId = bundle.getString("spId");
        type = bundle.getInt("type");
        sort = bundle.getInt("sort");
        searchName = bundle.getString("searchName");
        // Screen width minus three 8 dp gaps (both edges and the gap between columns), split over
        // two columns; with a 1080 px screen and dpToPx(8) returning 24, this gives (1080 - 72) /
        // 2 = 504 px.
        itemSize = (DensityUtils.getScreenWidth() - DensityUtils.dpToPx(8) * 3) / 2;
        goodsList = new ArrayList<>();
        adapter = new GoodsGridAdapter() {

            @Override
            public Context getContext() {
                return getActivity();
            }

            @Override
            public int getDataCount() {
                return goodsList.size();
            }

            @Override
            public int getHeaderLayoutId() {
                return R.layout.fragment_shop_home_divider;
            }

            @Override
            public void bindHeader(SparseViewHolder viewHolder) {
                // The header row is only an 8 dp spacer, and its layout params are set again on
                // every bind.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, DensityUtils.dpToPx(8));
                viewHolder.itemView.setLayoutParams(layoutParams);
            }

            @Override
            public void bindItem(SparseViewHolder viewHolder, int position) {
                // position is already a data index, because the adapter has removed the header
                // offset.
                CartItem cartItem = goodsList.get(position);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
                viewHolder.findView(R.id.goods_image).setLayoutParams(layoutParams);
                ImageLoader.loadImage(getActivity(), AppUtils.getImageUrl(cartItem.getCommodityImg()), viewHolder.findImageView(R.id.goods_image));
                viewHolder.findTextView(R.id.goods_name).setText(cartItem.getCommodityName());
                viewHolder.findTextView(R.id.goods_price).setText(AppUtils.formatPrice(cartItem.getPrice()));
                // The tag carries the id that itemClickListener casts back to a String.
                viewHolder.itemView.setTag(cartItem.getId());
                viewHolder.itemView.setOnClickListener(itemClickListener);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.v227_fragment_refresh_recycler_view, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshableRecyclerView = (RefreshableRecyclerView) view.findViewById(R.id.refreshable_recycler_view);
        refreshableRecyclerView.getRecyclerView().setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header spans both grid columns and each goods cell takes one column,
                // matching the adapter's single header row at position 0.
                return position == 0 ? 2 : 1;
            }
        });
        refreshableRecyclerView.getRecyclerView().setLayoutManager(layoutManager);
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshableRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadPage();
            }
        });
        // The first page loads as soon as the view exists.
        refresh();
    }

    /**
     * Sets pagenum to 0 so the following loadPage asks for page 1, which is the only page that
     * turns the swipe spinner on; setCanLoadMore(true) undoes a stop left by an earlier short page
     * or failure.
     */
    private void refresh() {
        goodsList.clear();
        adapter.notifyDataSetChanged();
        pagenum = 0;
        refreshableRecyclerView.clear();
        refreshableRecyclerView.setCanLoadMore(true);
        loadPage();
    }

    private void loadPage() {
        // pagenum is advanced before the request is sent and is not rolled back on failure;
        // further loading is then switched off until refresh resets it.
        pagenum++;
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.store.example/hapi/product/productManage/product/searchAgencyCommodity");
        requestParams.addParam("pagenum", "" + pagenum);
        requestParams.addParam("pagesize", "" + pagesize);
        requestParams.addParam("spId", spId);
        requestParams.addParam("type", "" + type);
        requestParams.addParam("sort", "" + sort);
        requestParams.addParam("searchName", searchName);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                // Later pages arrive through load-more, so the pull-to-refresh spinner is forced
                // on only for the first page.
                if (pagenum == 1) {
                    refreshableRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // A failed request stops load-more, so the same page is not requested again until
                // a refresh.
                refreshableRecyclerView.setCanLoadMore(false);
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                // Only a non-empty body that parses and reports success returns early; an empty
                // body, a failure flag or a JSONException all fall through to the final
                // setCanLoadMore(false).
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                        if (responseResult.isSuccess()) {
                            JSONArray jsonArray = responseResult.getDataList();
                            int loadedPage = jsonArray.length();
                            if (loadedPage > 0) {
                                for (int i = 0; i < loadedPage; i++) {
                                    goodsList.add(new CartItem(jsonArray.getJSONObject(i)));
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // A page shorter than pagesize is treated as the last one: with
                            // pagesize 10, a page of 7 items appends them and then stops
                            // load-more, and a page of 0 adds nothing and also stops.
                            if (loadedPage < pagesize) {
                                refreshableRecyclerView.setCanLoadMore(false);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                refreshableRecyclerView.setCanLoadMore(false);
            }

            @Override
            protected void onFinish() {
                refreshableRecyclerView.complete();
            }

        });
    }

}
