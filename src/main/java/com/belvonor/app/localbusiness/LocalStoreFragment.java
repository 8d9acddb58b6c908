/*
 * Lists good shops around the current store in a grid inside a scroll view, fetched ten at a time.
 * refresh clears the list, sets hasMore and asks for page one. loadShops requests the next page
 * and appends parsed shops to the list the inner adapter reads. Further pages load when the finger
 * is lifted at the bottom of the scroll view. This is gated by hasMore, the refresh spinner and
 * the "more" layout, which is shown while a page loads and hidden when the request finishes.
 * Tapping a shop opens its home page by id.
 */
package com.belvonor.app.localbusiness;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvonor.app.shop.home.ShopHomeFragment;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.NotifyingScrollView;
import com.belvonor.library.ui.widget.OnScroll2PageListener;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.InnerGridView;
import obvara.consumer.view.Notify;

public class LocalStoreFragment extends LoadingFragment {

    private SwipeRefreshLayout refreshLayout;
    private NotifyingScrollView scrollView;
    private InnerGridView gridView;
    private ImageView backToTopButton;
    private LinearLayout moreLayout;

    /**
     * Scratch reference reused for each shop while a page is parsed; the list holds the entities
     * themselves.
     */
    private LocalGoodShopEntity shop;
    private List<LocalGoodShopEntity> shops;
    private StoreAdapter adapter;

    /**
     * Set true by refresh and false once a page comes back with fewer than ten shops; the
     * bottom-of-scroll loader checks it.
     */
    private boolean hasMore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set first because findViews looks up children of contentView, and
        // initData runs before findViews so initViews can attach a non-null adapter.
        setContentView(R.layout.fragment_local_store);
        initData();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    private void initData() {
        shops = new ArrayList<>();
        adapter = new StoreAdapter();
    }

    @Override
    protected void findViews() {
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.store_refresh);
        scrollView = (NotifyingScrollView) contentView.findViewById(R.id.store_scroll);
        gridView = (InnerGridView) contentView.findViewById(R.id.store_list);
        backToTopButton = (ImageView) contentView.findViewById(R.id.main_local_top);
        moreLayout = (LinearLayout) contentView.findViewById(R.id.main_home_more);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        refreshLayout.setColorSchemeColors(Color.rgb(255, 87, 34));
        gridView.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        scrollView.setOnScroll2PageListener(new OnScroll2PageListener() {
            @Override
            public void onScroll2Page(boolean isTop) {
                if (isTop) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.GONE);
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Load the next page when the finger is lifted at the bottom of the scroll view
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    NotifyingScrollView scrollView = (NotifyingScrollView) view;
                    int contentHeight = scrollView.getChildAt(0).getMeasuredHeight();
                    int innerHeight = scrollView.getScrollY() + scrollView.getHeight();
                    // The bottom is reached when the scrolled offset plus visible height covers
                    // the content: 2000 px of content, scrollY 1400 and height 600 gives 2000 <=
                    // 2000, so a load can start.
                    if (contentHeight <= innerHeight) {
                        if (hasMore && !refreshLayout.isRefreshing()) {
                            // A visible more layout marks a page already in flight, so repeated
                            // lifts at the bottom don't start a second request; onFinish hides it
                            // again.
                            if (moreLayout.getVisibility() == View.GONE) {
                                moreLayout.setVisibility(View.VISIBLE);
                                loadShops();
                            }
                        }
                    }
                }
                // Returning false lets the scroll view handle the touch as usual.
                return false;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes shops directly, matching the positions StoreAdapter reports.
                ShopHomeFragment.start(getActivity(), shops.get(i).getId());
            }
        });
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    private void refresh() {
        hasMore = true;
        shops.clear();
        adapter.notifyDataSetChanged();
        // Reset to 0 so the increment in loadShops asks for page 1.
        pagenum = 0;
        loadShops();
    }

    private void loadShops() {
        pagenum++;
        // Captures the page this call asked for, so onFail can tell whether a newer request has
        // moved pagenum since.
        final int requestedPage = pagenum;
        RequestParams params = new RequestParams();
        params.setUrl("http://api.localmall.example/hapi/product/productManage/LocalEBusiness/surroundingGoodShop");
        params.addParam("spid", Store.getStore().getStoreId());
        params.addParam("pageNo", pagenum + "");
        // The page size is fixed at 10, matching the short-page check in onSuccess.
        params.addParam("pageSize", "10");
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                // Only the first page shows the spinner and the full loading view; later pages are
                // signalled by the more layout instead.
                if (pagenum == 1) {
                    refreshLayout.setRefreshing(true);
                    showLoadingWithBackground();
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject result = new JSONObject(requestMessage.getResult());
                        // optString and optJSONArray give an empty string or null for missing keys
                        // instead of throwing, so a reply missing them just adds nothing.
                        String state = result.optString("state");
                        if (state.equalsIgnoreCase("SUCCESS")) {
                            JSONArray dataList = result.optJSONArray("dataList");
                            if (dataList != null) {
                                // Fewer than ten shops means this is the last page, so the touch
                                // listener stops loading more.
                                if (dataList.length() < 10) {
                                    hasMore = false;
                                }
                                for (int i = 0; i < dataList.length(); i++) {
                                    // result is reused to hold each element in turn; the outer
                                    // object is not needed once dataList was read.
                                    result = dataList.optJSONObject(i);
                                    shop = new LocalGoodShopEntity();
                                    shop.setId(result.optString("id"));
                                    shop.setRegion_idEx(result.optString("region_idEx"));
                                    shop.setRegion_id(result.optString("region_id"));
                                    shop.setServicename(result.optString("servicename"));
                                    shop.setImghead(result.optString("imghead"));
                                    shop.setCcount(result.optString("ccount"));
                                    shops.add(shop);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Steps the counter back only if no later request advanced it, so the next load
                // asks for the failed page again: page 3 failing with pagenum still 3 leaves it at
                // 2.
                if (pagenum == requestedPage) {
                    pagenum--;
                }
                Notify.show(missionMessage.getMessage());
            }

            @Override
            protected void onFinish() {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // Hiding the more layout re-arms the bottom-of-scroll loader in the touch
                // listener.
                moreLayout.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Adapts shops straight from the fragment's list, so it only needs notifyDataSetChanged after
     * the list changes; the item id is just the position.
     */
    class StoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shops.size();
        }

        @Override
        public Object getItem(int i) {
            return shops.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Views are inflated once and their children cached in a ViewHolder tag, so
                // recycled rows skip findViewById.
                convertView = layoutInflater.inflate(R.layout.v228_find_good_shop_item, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.list_goodshop_name);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.list_goodshop_image);
                // Row height is the screen width scaled by 16/25 with integer division first: a
                // 1080 px wide screen gives 1080 / 25 = 43, times 16 = 688 px.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, DensityUtils.getScreenWidth() / 25 * 16));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The shop's head image loads with loading_default for both drawable arguments,
            // caching the transformed result on disk.
            ImageLoader.loadImageWithPlaceholder(getActivity(), shops.get(i).getImghead(), DiskCacheStrategy.RESULT, R.drawable.loading_default, R.drawable.loading_default, 100, viewHolder.imageView);
            viewHolder.nameView.setText(shops.get(i).getServicename());
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView imageView;
        }

    }

}
