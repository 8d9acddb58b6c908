/*
 * Shows one local specialty store as a header banner above a two-column grid of its products,
 * loaded page by page from the findById endpoint. The store fields come first from the fragment
 * arguments, are refreshed by a details request, and are replaced again when the store picker
 * returns with request code 21. Each details request ends by starting getData, which appends a
 * page to dataList; the inner ProductAdapter shares that same list and shifts every product down
 * one row to make room for the header. Pull-to-refresh and load-more drive pagenum, and several
 * exits clear the shared BundleType.isNTGPlaceLoading flag before finishing the activity.
 */
package com.belvonor.app.nongtechan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.nongtechan.model.ModelProductNTG;
import com.belvonor.app.tool.BundleType;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.app.ui.adapter.OnItemClickListener;
import com.belvonor.app.ui.adapter.ProductLeftViewHolder;
import com.belvonor.app.ui.adapter.ProductRightViewHolder;
import com.belvonor.app.ui.adapter.ProductViewHolder;
import com.belvonor.app.ui.adapter.ValueGetter;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.base.OnKeyDownListener;
import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.tools.ScreenUtil;

public class LocalHomeFragment extends BaseNotifyFragment {

    private RefreshableRecyclerView productRecyclerView;

    private ProductAdapter<ModelProductNTG> productAdapter;
    /**
     * Backing list for the grid. The adapter holds this same reference, so items added or cleared
     * here show up after the next notify call.
     */
    private List<ModelProductNTG> dataList;
    private TextView title;

    /**
     * Screen width captured when the fragment is created. The header banner uses it as its width
     * and a third of it as its height.
     */
    private int width = ScreenUtil.getScreenWidth();

    /**
     * Store state: id is sent with every request, img feeds the header banner, details and name
     * feed the banner's web page, and province is passed to the store picker.
     */
    private String id;
    private String img;
    private String details;
    private String name;
    private String province;

    /**
     * The values only need to be distinct and ordered. The span lookup gives full width to any
     * type below VIEW_LEFT, so the header must stay the smallest.
     */
    final int VIEW_HEADER = 11;
    final int VIEW_LEFT = 12;
    final int VIEW_RIGHT = 13;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the content view is built because initViews reads name and hands
        // dataList to the adapter.
        init();
        setContentView(R.layout.v30_fragment_ntg);
        findViews();
    }

    private void init() {
        dataList = new ArrayList<ModelProductNTG>();
        // Paging starts at page one with twenty items per page. getData compares each page's size
        // with pagesize to decide whether more pages exist.
        pagenum = 1;
        pagesize = 20;
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("ntg_storeid")) {
                id = bundle.getString("ntg_storeid");
            }
            if (bundle.containsKey("ntg_banner")) {
                img = bundle.getString("ntg_banner");
            }
            if (bundle.containsKey("ntg_details")) {
                details = bundle.getString("ntg_details");
            }
            if (bundle.containsKey("ntg_name")) {
                name = bundle.getString("ntg_name");
            }
            if (bundle.containsKey("ntg_province")) {
                province = bundle.getString("ntg_province");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here, once the view exists. The details request then chains into the
        // first product page from its onFinish.
        getDetails();
    }

    @Override
    protected void findViews() {
        getContainerActivity().hideNavigationBar();
        productRecyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.ntg_list);
        title = (TextView) contentView.findViewById(R.id.search_title);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        title.setText(name);
        // Two spans per row: the header spans both, and each product takes one.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: position 0 is type 11, which is below 12, so it spans 2. Positions 1
                // and 2 are types 12 and 13 and take one span each, forming one row.
                return productRecyclerView.getRecyclerView().getAdapter().getItemViewType(position) < VIEW_LEFT ? 2 : 1;
            }
        });
        productRecyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
        productRecyclerView.getRecyclerView().setAdapter(productAdapter);
        // Load-more is enabled up front; getData turns it off when a page comes back short.
        productRecyclerView.setCanLoadMore(true);
        contentView.findViewById(R.id.search_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A static flag decides the button's role. While the flag is false, the picker
                // opens and the flag is set. Otherwise the button clears isNTGPlaceLoading and
                // closes the activity.
                if (BundleType.isNTGChangeLoding == false) {
                    BundleType.isNTGChangeLoding = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("ntg_province", province);
                    // Request code 21 is the one onActivityResult handles. The current province
                    // goes along to the picker.
                    jumpForResult(NongTeChanLocalFragment.class.getName(), "周边特色馆", bundle, 21);
                } else {
                    BundleType.isNTGPlaceLoading = false;
                    getActivity().finish();
                }
            }
        });

        contentView.findViewById(R.id.search_share).setVisibility(View.GONE);
        contentView.findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BundleType.isNTGPlaceLoading = false;
                getActivity().finish();
            }
        });
        // The adapter receives the fragment's own dataList reference, which the fragment later
        // fills and clears.
        productAdapter = new ProductAdapter<ModelProductNTG>(getActivity(), dataList);
        // Maps each model to the image URL, name and price that the adapter binds.
        productAdapter.setValueGetter(new ValueGetter<ModelProductNTG>() {

            @Override
            public String getImage(ModelProductNTG model) {
                return model.getCommodityImg();
            }

            @Override
            public String getName(ModelProductNTG model) {
                return model.getCommodityName();
            }

            @Override
            public double getPrice(ModelProductNTG model) {
                return model.getPrice();
            }
        });
        // Attaching here gives the RecyclerView the adapter constructed just above. The span
        // lookup and all later notify calls work through this adapter.
        productRecyclerView.getRecyclerView().setAdapter(productAdapter);
    }

    @Override
    protected void registerViews() {
        // The back button, the back key and the search_back view all take the same exit: clear
        // isNTGPlaceLoading, then finish the activity.
        onBackButtonClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BundleType.isNTGPlaceLoading = false;
                getActivity().finish();
            }
        });
        productRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts paging. Load-more is re-enabled, the page goes back to one,
                // and the old rows are removed and redrawn before the first page is requested
                // again.
                productRecyclerView.setCanLoadMore(true);
                pagenum = 1;
                dataList.clear();
                productAdapter.notifyDataSetChanged();
                getData();
            }
        });
        productRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            protected void onLoadMore() {
                // The page number is advanced before the request. getData's failure paths step it
                // back so the same page is requested next time.
                pagenum++;
                getData();
            }
        });
        productAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int itemPosition) {
                // position 0 is the header
                ModelProductNTG modelProductNTG = dataList.get(itemPosition - 1);
                showProductDetail(modelProductNTG.getId());
            }
        });
        setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
                // Returns true for every key code, so each key event is reported as consumed; only
                // the back key also finishes the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    BundleType.isNTGPlaceLoading = false;
                    getActivity().finish();
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent leaves the current store on screen.
        if (data != null) {
            switch (requestCode) {
                case 21:
                    // Keys missing from the returned extras leave the store's previous values in
                    // place.
                    Bundle bundle = data.getExtras();
                    if (bundle.containsKey("ntg_storeid")) {
                        id = bundle.getString("ntg_storeid");
                    }
                    if (bundle.containsKey("ntg_banner")) {
                        img = bundle.getString("ntg_banner");
                    }
                    if (bundle.containsKey("ntg_details")) {
                        details = bundle.getString("ntg_details");
                    }
                    if (bundle.containsKey("ntg_name")) {
                        name = bundle.getString("ntg_name");
                    }
                    if (bundle.containsKey("ntg_province")) {
                        province = bundle.getString("ntg_province");
                    }
                    // Switching stores resets paging and clears the list. getDetails then reloads
                    // the store and, from its onFinish, the store's first product page.
                    title.setText(name);
                    productRecyclerView.setCanLoadMore(true);
                    pagenum = 1;
                    dataList.clear();
                    getDetails();
                    break;
            }
        }
    }

    /**
     * Fetches the store record for id, with scenc set to 1, and copies img, details, name and
     * provincename into the fields, then updates the title. getString throws if a key is absent;
     * the exception is printed, and any fields already assigned keep their new values. A failed
     * request shows the empty state.
     */
    private void getDetails() {
        Request request = new Request();
        request.setUrl("http://api.shop.example/hapi/product/productManage/agriculturalMuseum/findById");
        request.addRequestParam("id", id);
        request.addRequestParam("scenc", "1");
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(message.getResult()));
                        if (response.isSuccess()) {
                            if (response.isSuccess()) {
                                JSONObject jsonObject = response.getDataMap();
                                img = jsonObject.getString("img");
                                details = jsonObject.getString("details");
                                name = jsonObject.getString("name");
                                province = jsonObject.getString("provincename");
                                title.setText(name);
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
                // Starting getData here chains the first product page onto the end of the details
                // request.
                getData();
            }
        });
    }


    /**
     * Requests page pagenum, of pagesize products, for id and appends the results to dataList. The
     * adapter is notified once, in onFinish.
     */
    private void getData() {
        Request request = new Request();
        request.setUrl("http://api.shop.example/hapi/product/productManage/agriculturalMuseum/findById");
        request.addRequestParam("pageSize", String.valueOf(pagesize));
        request.addRequestParam("pageNo", String.valueOf(pagenum));
        request.addRequestParam("id", id);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
                // Stepping back a page undoes the increment made by onLoadMore, so the next
                // load-more retries the page that failed. Page one is never decremented.
                if (pagenum > 1) {
                    pagenum--;
                }
                // The empty view appears only when nothing is loaded yet, so a failed later page
                // keeps the rows already on screen.
                if (dataList.size() == 0) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(message.getResult()));
                        if (response.isSuccess()) {
                            if (response.isSuccess()) {
                                JSONArray array = response.getDataList();
                                if (array != null) {
                                    int count = array.length();
                                    for (int i = 0; i < count; i++) {
                                        dataList.add(new ModelProductNTG(array.getJSONObject(i)));
                                    }
                                    // Any page whose size differs from pagesize ends paging.
                                    // Example: with pagesize 20, a page of 7 turns load-more off.
                                    // A full last page of 20 leaves it on, so the next request
                                    // returns 0 and turns it off.
                                    if (count != pagesize) {
                                        productRecyclerView.setCanLoadMore(false);
                                    }
                                    // An empty first page means the store has no products, so the
                                    // empty state is shown.
                                    if (pagenum == 1 && count == 0) {
                                        loadingEmpty();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error on a later page rolls the counter back, as onFail does.
                        // Items appended before the error stay in the list.
                        if (pagenum > 1) {
                            pagenum--;
                        }
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // complete is called only while a refresh or load-more is in progress, to end its
                // indicator.
                if (productRecyclerView.getSwipeRefreshLayout().isRefreshing() || productRecyclerView.isLoadingMore()) {
                    productRecyclerView.complete();
                }
                // Each page request ends with one full redraw of the grid.
                productAdapter.notifyDataSetChanged();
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

    /**
     * Header row: a banner sized from the screen width that opens the store's details as HTML.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView banner;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            banner = (ImageView) itemView.findViewById(R.id.ntg_banner);
            initViews();
        }

        private void initViews() {
            // The height is a third of the width; on a screen 1080 pixels wide the banner is 1080
            // by 360.
            LinearLayout.LayoutParams ParamsBanner = new LinearLayout.LayoutParams(width, width / 3);
            banner.setLayoutParams(ParamsBanner);
            banner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // details and name are read at click time, so a banner tapped after a store
                    // switch shows the new store's text.
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    bundle.putString("html", details);
                    jump(WebFragment.class.getName(), name + "介绍", bundle);
                }
            });
        }
    }

    /**
     * Grid adapter with one header row before the products. Every list index equals the adapter
     * position minus one.
     */
    class ProductAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private DecimalFormat decimalFormat = new DecimalFormat("0.00");
        private OnItemClickListener onItemClickListener;
        /**
         * The constructor replaces this initial empty list with its argument, which is the
         * fragment's dataList.
         */
        private List<T> dataList = new ArrayList<T>();
        private LayoutInflater layoutInflater;
        private ValueGetter valueGetter;

        public ProductAdapter(Context context, List<T> dataList) {
            this.dataList = dataList;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Any view type other than the three constants falls back to a right-column product
            // holder.
            switch (viewType) {
                case VIEW_HEADER:
                    viewHolder = new HeaderViewHolder(layoutInflater.inflate(R.layout.v30_layout_ntg_header, null));
                    break;
                case VIEW_LEFT:
                    viewHolder = new ProductLeftViewHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
                case VIEW_RIGHT:
                    viewHolder = new ProductRightViewHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
                default:
                    viewHolder = new ProductRightViewHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            switch (getItemViewType(position)) {
                case VIEW_HEADER:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    // The banner image is loaded from img on every bind, so a refreshed store
                    // record shows after the next notify.
                    ImageLoader.getInstance().displayImage(img, headerViewHolder.banner);
                    break;
                default:
                    // Position 1 maps to dataList index 0; the header at position 0 never reaches
                    // this branch.
                    T data = dataList.get(position - 1);
                    ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                    // Without a ValueGetter the holder's views are left as they were; only the
                    // click listener is set.
                    if (valueGetter != null) {
                        ImageLoader.getInstance().displayImage(valueGetter.getImage(data), productViewHolder.imageView);
                        productViewHolder.nameTextView.setText(valueGetter.getName(data));
                        double price = valueGetter.getPrice(data);
                        // Example: 12.5 shows as ￥12.50, while a price of zero or below shows ---.
                        if (price > 0) {
                            productViewHolder.priceTextView.setText("￥" + decimalFormat.format(price));
                        } else {
                            productViewHolder.priceTextView.setText("---");
                        }
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                // The adapter position is passed on with the header included; the
                                // fragment's listener subtracts one.
                                onItemClickListener.onItemClick(position);
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header. A null list yields no rows at all, so the header is
            // not shown either.
            return dataList == null ? 0 : dataList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < 1) {
                return VIEW_HEADER;
            } else {
                // Odd positions are left-column items and even ones are right-column: positions 1
                // and 2 share the first product row, and 3 and 4 the next.
                if (position % 2 == 1) {
                    return VIEW_LEFT;
                } else {
                    return VIEW_RIGHT;
                }
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setValueGetter(ValueGetter<T> valueGetter) {
            this.valueGetter = valueGetter;
        }
    }

}
