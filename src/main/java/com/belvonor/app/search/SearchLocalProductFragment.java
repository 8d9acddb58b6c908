/*
 * Searches the store's local goods by a product name passed in the arguments and shows the results
 * in a pull-to-refresh grid. refresh resets the inherited page counter and the shared localGoods
 * list, and then calls getGoods. getGoods advances the counter and requests that page. Pulling
 * down refreshes, and pulling up fetches the next page until a short or empty page restricts the
 * grid to pull-down only. The inner adapter renders localGoods directly and opens a detail screen
 * when an item is tapped.
 */
package com.belvonor.app.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.local.model.ModelLocalGoods;
import obvara.consumer.local.ui.LocalGoodsDetailFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.tools.ScreenUtil;

public class SearchLocalProductFragment extends SearchFragment {

    private PullToRefreshGridView resultGridView;
    /**
     * Defaults to an empty string when no productName argument is given; it is sent as the name
     * parameter.
     */
    private String productName = "";
    private List<ModelLocalGoods> localGoods;
    private ProductAdapter productAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so any layout parameters on the root are replaced per item by
        // ProductViewHolder.
        View view = inflater.inflate(R.layout.v227_fragment_product_search_result, null);
        findViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, both keyed by this class name, so the analytics
        // page-time spans match.
        MobclickAgent.onPageEnd(SearchLocalProductFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SearchLocalProductFragment.class.getName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first search runs through refresh, so it starts from a cleared list and page 1.
        refresh();
    }

    private void init() {
        measureScreen();
        localGoods = new ArrayList<>();
        productAdapter = new ProductAdapter();
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("productName")) {
            productName = bundle.getString("productName");
        }
    }

    protected void findViews(View view) {
        resultGridView = (PullToRefreshGridView) view.findViewById(R.id.search_result);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // BOTH allows pull-down refresh and pull-up paging; a short page later narrows this.
        resultGridView.setMode(PullToRefreshBase.Mode.BOTH);
        resultGridView.setAdapter(productAdapter);
    }

    @Override
    protected void registerViews() {
        resultGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                getGoods();
            }
        });
    }

    private void refresh() {
        // Restores pull-up paging that an earlier short or empty page may have disabled.
        resultGridView.setMode(PullToRefreshBase.Mode.BOTH);
        // Set to 0 because getGoods increments before sending, so the first request asks for page
        // 1.
        pagenum = 0;
        localGoods.clear();
        productAdapter.notifyDataSetChanged();
        getGoods();
    }

    private void getGoods() {
        // Incremented up front; onFail decrements so the next pull-up retries the same page.
        pagenum++;
        Request request = new Request();
        request.setUrl("http://shop.example/hapi/product/productManage/commodity/searchCommodityByParticiple");
        request.addRequestParam("pagenum", "" + pagenum);
        request.addRequestParam("sort", "2");
        request.addRequestParam("pagesize", "" + pagesize);
        request.addRequestParam("name", productName);
        request.addRequestParam("type", "1");
        request.addRequestParam("spId", Store.getStore().getStoreId());
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                // The loading indicator is shown only for the first page; later pages rely on the
                // pull indicator.
                if (pagenum == 1) {
                    showLoading();
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                pagenum--;
                // A failure shows the empty state only when nothing has been loaded yet, so
                // earlier results stay visible.
                if (localGoods.size() == 0) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject object = new JSONObject(requestMessage.getResult());
                        if (object.optString("state").equalsIgnoreCase("SUCCESS")) {
                            final JSONArray array = object.optJSONArray("dataList");
                            if (array != null) {
                                // An empty page also disables pull-up, at the else branch below.
                                if (array.length() > 0) {
                                    // a short page means there is nothing more to pull up
                                    if (array.length() < pagesize) {
                                        // Example: with pagesize 20, a page of 7 items means no
                                        // further pages, so only pull-down remains.
                                        resultGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }
                                    for (int i = 0; i < array.length(); i++) {
                                        final JSONObject goods = array.optJSONObject(i);
                                        // Entries that are not JSON objects are skipped rather
                                        // than failing the page.
                                        if (goods != null) {
                                            localGoods.add(new ModelLocalGoods(goods));
                                        }
                                    }
                                    productAdapter.notifyDataSetChanged();
                                    // Returning here skips the empty-state check. That check runs
                                    // only when a non-success state, a missing or empty array, or
                                    // a JSONException added no rows.
                                    return;
                                } else {
                                    resultGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty result string skips this block, so loadingEmpty is not called in
                    // that case.
                    if (localGoods.size() == 0) {
                        loadingEmpty();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // Ends the pull indicator in every outcome; without it the grid stays in its
                // refreshing state.
                resultGridView.onRefreshComplete();
            }
        });
    }

    /**
     * Holds the three views of one grid cell so a recycled cell skips its lookups.
     */
    class ProductViewHolder {

        private TextView priceTextView;
        private TextView nameTextView;
        private ImageView imageView;

        public ProductViewHolder(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.item_home_product_image);
            nameTextView = (TextView) itemView.findViewById(R.id.item_home_product_name);
            priceTextView = (TextView) itemView.findViewById(R.id.item_home_product_price);
            // Cell height is 72% of screen width, truncated to int: a 1080 px wide screen gives
            // 777 px.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenWidth() * 0.72f));
            itemView.setLayoutParams(layoutParams);
        }

    }

    /**
     * Reads localGoods directly, so every change to the list must be followed by
     * notifyDataSetChanged.
     */
    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return localGoods.size();
        }

        @Override
        public Object getItem(int position) {
            return localGoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the id; ids are not stable across a refresh.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ProductViewHolder productViewHolder;
            // A new cell is inflated only when none is recycled; the holder travels on the view's
            // tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.v227_item_home_product, null);
                productViewHolder = new ProductViewHolder(convertView);
                convertView.setTag(productViewHolder);
            } else {
                productViewHolder = (ProductViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(getSmallImageUrl(localGoods.get(position).getBigImgUrl()), productViewHolder.imageView);
            productViewHolder.nameTextView.setText(localGoods.get(position).getRetailProdManagerName());
            // Price is prefixed with the ¥ sign and formatted by the inherited decimalFormat.
            productViewHolder.priceTextView.setText("\u00A5" + decimalFormat.format(localGoods.get(position).getRetailPrice()));
            // The listener is set again on every bind because a recycled cell may now show a
            // different position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The detail screen receives the goods id, and its title is the product name.
                    bundle.putString("id", localGoods.get(position).getId());
                    jump(LocalGoodsDetailFragment.class.getName(), localGoods.get(position).getRetailProdManagerName(), bundle);
                }
            });
            return convertView;
        }

    }

}
