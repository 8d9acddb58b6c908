/*
 * Shows paged product search results for the name passed in the arguments, limited to the current
 * store. onCreate reads arguments and builds the list and adapter, then findViews binds the
 * pull-to-refresh list and calls initViews and registerViews; onViewCreated starts the first load.
 * Pulling down calls refresh, which resets the inherited page counter and clears results, while
 * pulling up calls getProduct for the next page. Each successful page is appended to
 * searchResults, which ProductAdapter renders with a label and price chosen by which special price
 * is set.
 */
package obvara.consumer.product.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.cart.ShoppingCartFragment;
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

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.product.model.ModelSearchResult;
import obvara.consumer.store.model.Store;

/**
 * 商品搜索结果列表
 */
@Deprecated
public class ProductSearchListFragment extends BaseNotifyFragment {

    /**
     * Search term sent as productName; stays "" when the arguments lack that key.
     */
    private String productName = "";

    private PullToRefreshListView productList;
    /**
     * Rows accumulated across pages; the request callback appends to it, the adapter reads it, and
     * only refresh clears it.
     */
    private List<ModelSearchResult> searchResults;
    private ProductAdapter productAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        // init must run first, because findViews calls initViews, which hands productAdapter to
        // the list and would pass null before init creates it.
        init();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: the class name is the page key, paired between onResume and
        // onPause.
        MobclickAgent.onPageStart(ProductSearchListFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ProductSearchListFragment.class.getName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs here, after onCreate has already bound productList, so refresh can
        // touch the list safely.
        refresh();
    }

    @Override
    protected void findViews() {
        productList = (PullToRefreshListView) contentView.findViewById(R.id.product_list);
        // findViews calls initViews and registerViews itself, so all three run once from onCreate.
        initViews();
        registerViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("productName")) {
            productName = bundle.getString("productName");
        }
        // Both are created before any request can fire, since the request callback and adapter use
        // them.
        searchResults = new ArrayList<>();
        productAdapter = new ProductAdapter();
    }

    @Override
    protected void initViews() {
        // Adds a cart button that jumps to ShoppingCartFragment with the title "购物车" (cart).
        addImageButton(R.drawable.iconfont_cart, "购物车", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(ShoppingCartFragment.class.getName(), "购物车");
            }
        });
        productList.setAdapter(productAdapter);
        // BOTH allows pull-down to refresh and pull-up to load the next page; onSuccess narrows
        // this to PULL_FROM_START once a short page arrives.
        productList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void registerViews() {
        // OnRefreshListener2 gives a separate callback for each pull direction.
        productList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getProduct();
            }
        });
    }

    private void refresh() {
        // Set to 0 because getProduct increments before sending, so the first request asks for
        // pageNo 1.
        pagenum = 0;
        searchResults.clear();
        // Notifying right after clearing keeps the list from showing stale rows while the new
        // first page loads.
        productAdapter.notifyDataSetChanged();
        // Re-enables pull-up in case an earlier short page had turned it off.
        productList.setMode(PullToRefreshBase.Mode.BOTH);
        getProduct();
    }

    private void getProduct() {
        // Example: after refresh the counter goes 0 to 1; a later pull-up sends pageNo 2. If that
        // request fails, onFail sets it back to 1, so the next pull-up asks for page 2 again.
        pagenum++;
        Request request = new Request();
        request.setUrl("http://e3.mall.example/hapi/product/productManage/product/searchProduct");
        // spId is the current store's id from Store.getStore(), so results are limited to that
        // store.
        request.addRequestParam("spId", Store.getStore().getStoreId());
        request.addRequestParam("pageNo", String.valueOf(pagenum));
        request.addRequestParam("pageSize", String.valueOf(pagesize));
        request.addRequestParam("productName", productName);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                // The loading view is shown only for the first page; later pages rely on the
                // pull-to-refresh indicator, and onFinish hides loading in every case.
                if (pagenum == 1) {
                    showLoading();
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Ends the pull animation so the list can be pulled again.
                productList.onRefreshComplete();
                // Undoes the increment from getProduct so a retry asks for the same page.
                pagenum--;

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                productList.onRefreshComplete();
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject info = new JSONObject(requestMessage.getResult());
                        // getString throws JSONException when "state" is absent, which lands in
                        // the catch below and then the empty check.
                        if (info.getString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONArray productArray = info.optJSONArray("dataList");
                            if (productArray != null) {
                                // Example: with a page size of 10, a page of 7 items marks the
                                // last page and pull-up is disabled. A full last page keeps BOTH,
                                // so one more pull-up may return fewer or no items.
                                if (productArray.length() < pagesize) {
                                    productList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                for (int i = 0; i < productArray.length(); i++) {
                                    searchResults.add(new ModelSearchResult(productArray.getJSONObject(i)));
                                }
                                // Returns only after rendering a non-empty list; every other
                                // outcome falls through to the empty check below.
                                if (!searchResults.isEmpty()) {
                                    productAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on an empty result, a state other than SUCCESS, a missing dataList or a
                // JSON error; showHistoryView is called only when no rows exist at all, so earlier
                // pages stay visible after a bad later page.
                if (searchResults.isEmpty()) {
                    showHistoryView();
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Adapter over searchResults; each row's item id is simply its position.
     */
    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Object getItem(int position) {
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are inflated and their views looked up only when no recycled view is given; the
            // holder is stored in the tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.list_product_search, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.list_product_image);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.list_product_name);
                holder.lableTextView = (TextView) convertView.findViewById(R.id.list_product_lable);
                holder.originalPriceTextView = (TextView) convertView.findViewById(R.id.list_product_price_origin);
                holder.priceTextView = (TextView) convertView.findViewById(R.id.list_product_price);
                // Strike-through on the original price is set once per inflated row; recycled rows
                // keep it.
                holder.originalPriceTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ModelSearchResult searchResult = searchResults.get(position);
            ImageLoader.getInstance().displayImage(getSmallImageUrl(searchResult.getImg()), holder.imageView);
            holder.nameTextView.setText(searchResult.getPname());
            // Label and original price are made visible on every bind because a recycled row may
            // still have them hidden from a plain product.
            holder.lableTextView.setVisibility(View.VISIBLE);
            holder.originalPriceTextView.setVisibility(View.VISIBLE);
            // Price checks run in order: sale, seckill, promotion, then plain. Example: saleprice
            // 0, seckillprice 9.9 and promtionprice 12 show "秒杀" at 9.9 and open the detail with
            // type 2. The types passed to showProductDetail are 3, 2, 1 and 0 in that order.
            if (searchResult.getSaleprice() > 0) {
                //特价
                holder.lableTextView.setBackgroundColor(Color.rgb(23, 143, 255));
                holder.lableTextView.setText("特价");
                holder.originalPriceTextView.setText("￥" + decimalFormat.format(searchResult.getPprice()));
                holder.priceTextView.setText("￥" + decimalFormat.format(searchResult.getSaleprice()));
                // The click listener is set again on each bind so a recycled row opens the product
                // it now shows, not the one it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductDetail(searchResult.getPid(), searchResult.getPname(), 3);
                    }
                });
            } else if (searchResult.getSeckillprice() > 0) {
                //秒杀
                holder.lableTextView.setBackgroundColor(Color.rgb(255, 87, 34));
                holder.lableTextView.setText("秒杀");
                holder.originalPriceTextView.setText("￥" + decimalFormat.format(searchResult.getPprice()));
                holder.priceTextView.setText("￥" + decimalFormat.format(searchResult.getSeckillprice()));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductDetail(searchResult.getPid(), searchResult.getPname(), 2);
                    }
                });
            } else if (searchResult.getPromtionprice() > 0) {
                //促销
                holder.lableTextView.setBackgroundColor(Color.rgb(255, 0, 0));
                holder.lableTextView.setText("促销");
                holder.originalPriceTextView.setText("￥" + decimalFormat.format(searchResult.getPprice()));
                holder.priceTextView.setText("￥" + decimalFormat.format(searchResult.getPromtionprice()));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductDetail(searchResult.getPid(), searchResult.getPname(), 1);
                    }
                });
            } else {
                //普通商品
                holder.lableTextView.setVisibility(View.GONE);
                // A plain product shows only pprice, with no label or struck-out price, and opens
                // the detail with type 0.
                holder.originalPriceTextView.setVisibility(View.GONE);
                holder.priceTextView.setText("￥" + decimalFormat.format(searchResult.getPprice()));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductDetail(searchResult.getPid(), searchResult.getPname(), 0);
                    }
                });
            }

            return convertView;
        }

        /**
         * Row views found once per inflated row and kept in the view's tag.
         */
        class ViewHolder {
            ImageView imageView;
            TextView nameTextView;
            TextView lableTextView;
            TextView originalPriceTextView;
            TextView priceTextView;
        }

    }


}
