/*
 * Shows one store's banner and a two-column grid of its products, paged from a server. onCreate
 * reads the store arguments and wires the views. onViewCreated calls loadStoreInfo, whose onFinish
 * calls loadProducts for the current pagenum. Pull-to-refresh, load-more and the store picker's
 * result each reset or advance pagenum and the products list, then call these loaders again. The
 * adapter holds the same products list as the fragment and draws position 0 as a banner header, so
 * a product's index is always its position minus one. Each way of closing the screen clears the
 * static AppUtils.ntgDetailOpened flag before finishing the activity.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvonor.app.adapter.LeftProductHolder;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.ItemInfoProvider;
import com.belvonor.app.adapter.ProductViewHolder;
import com.belvonor.app.adapter.RightProductHolder;
import com.belvonor.app.nongtechan.model.ModelProductNTG;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

public class NtgProductFragment extends LoadingFragment {

    private RefreshableRecyclerView listView;

    /**
     * View type codes. The header has the smallest value, so the span lookup's "less than
     * viewTypeOdd" test picks it out alone. Odd positions (1, 3, …) use the left-column holder and
     * even positions (2, 4, …) the right.
     */
    final int viewTypeHeader = 11;
    final int viewTypeOdd = 12;
    final int viewTypeEven = 13;

    private NtgProductAdapter<ModelProductNTG> adapter;
    /**
     * The adapter is given this list and stores the same reference. Clearing or adding here
     * changes what it shows once notifyDataSetChanged runs.
     */
    private List<ModelProductNTG> products;

    /**
     * These store fields are filled from the arguments, the picker result or the store-info
     * response. storeName is the title, and details is the content opened when the banner is
     * tapped.
     */
    private String storeId;
    private String bannerUrl;
    private String details;
    private String storeName;
    private String provinceName;
    private TextView titleView;

    /**
     * Read once when the fragment is constructed and used only to size the header banner.
     */
    private int screenWidth = DensityUtils.getScreenWidth();

    public NtgProductFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, because initViews builds the adapter from products, which is
        // created here, and shows storeName as the title.
        loadArguments();
        setContentView(R.layout.v30_fragment_ntg);
        findViews();
    }

    private void loadArguments() {
        products = new ArrayList<>();
        // Paging starts at page 1 with 20 rows. loadProducts compares each page's size against the
        // literal 20, which matches this value.
        pagenum = 1;
        pagesize = 20;
        Bundle bundle = getArguments();
        // If there is no bundle or a key is missing, the matching field keeps its current value,
        // which is null on first creation.
        if (bundle != null) {
            if (bundle.containsKey("ntg_storeid")) {
                storeId = bundle.getString("ntg_storeid");
            }
            if (bundle.containsKey("ntg_banner")) {
                bannerUrl = bundle.getString("ntg_banner");
            }
            if (bundle.containsKey("ntg_details")) {
                details = bundle.getString("ntg_details");
            }
            if (bundle.containsKey("ntg_name")) {
                storeName = bundle.getString("ntg_name");
            }
            if (bundle.containsKey("ntg_province")) {
                provinceName = bundle.getString("ntg_province");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only store info is requested here. Its onFinish then starts the first product page.
        loadStoreInfo();
    }

    @Override
    protected void findViews() {
        // The container's title bar is hidden, and the layout's own search_title row takes its
        // place.
        getContainerActivity().hideTitleBar();
        listView = (RefreshableRecyclerView) contentView.findViewById(R.id.ntg_list);
        titleView = (TextView) contentView.findViewById(R.id.search_title);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        titleView.setText(storeName);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the header spans the whole row, products take one column each
                return listView.getRecyclerView().getAdapter().getItemViewType(position) < viewTypeOdd ? 2 : 1;
            }
        });
        listView.getRecyclerView().setLayoutManager(layoutManager);
        listView.getRecyclerView().setAdapter(adapter);
        listView.setCanLoadMore(true);

        contentView.findViewById(R.id.search_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the store list was already opened, finishing this activity goes back to it.
                // Otherwise the flag is set and the list is opened for a result with request code
                // 21, which onActivityResult handles. Because the flag is now set, a second tap
                // finishes instead.
                if (AppUtils.ntgListOpened) {
                    AppUtils.ntgDetailOpened = false;
                    getActivity().finish();
                } else {
                    AppUtils.ntgListOpened = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("ntg_province", provinceName);
                    jumpForResult(LocalNtgFragment.class.getName(), "周边特色馆", bundle, 21);
                }
            }
        });
        contentView.findViewById(R.id.search_share).setVisibility(View.GONE);
        contentView.findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.ntgDetailOpened = false;
                getActivity().finish();
            }
        });
        adapter = new NtgProductAdapter<>(getActivity(), products);
        // Each Object overload casts and calls the ModelProductNTG overload of the same name. The
        // cast makes Java pick the typed method, so the call does not recurse.
        adapter.setDataMapper(new ItemInfoProvider() {
            @Override
            public double getPrice(Object item) {
                return getPrice((ModelProductNTG) item);
            }

            @Override
            public String getName(Object item) {
                return getName((ModelProductNTG) item);
            }

            @Override
            public String getImageUrl(Object item) {
                return getImageUrl((ModelProductNTG) item);
            }

            public String getImageUrl(ModelProductNTG modelProduct) {
                return modelProduct.getCommodityImg();
            }

            public String getName(ModelProductNTG modelProduct) {
                return modelProduct.getCommodityName();
            }

            public double getPrice(ModelProductNTG modelProduct) {
                return modelProduct.getPrice();
            }
        });
        // The adapter field is assigned just above, so on the first run of initViews this is the
        // call that attaches it to the list.
        listView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        // The title back button, the back view and the hardware back key all do the same two
        // things: clear ntgDetailOpened and finish.
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.ntgDetailOpened = false;
                getActivity().finish();
            }
        });
        listView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1. It empties the list and notifies before the
                // request, so the old rows disappear at once. Store info is not fetched again.
                listView.setCanLoadMore(true);
                pagenum = 1;
                products.clear();
                adapter.notifyDataSetChanged();
                loadProducts();
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // The page number is increased before the request, and a failed request rolls it
                // back.
                pagenum++;
                loadProducts();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter reports positions that include the header, so position 1 maps to
                // products[0].
                ModelProductNTG commodityInfo = products.get(position - 1);
                showProductDetail(commodityInfo.getId());
            }
        });
        setOnKeyDownListener(new KeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Returns true for every key, so this listener takes all key events; only back
                // finishes the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AppUtils.ntgDetailOpened = false;
                    getActivity().finish();
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, for example when the picker closes without setting a result, leaves the
        // current store unchanged.
        if (data != null) {
            switch (requestCode) {
                // Matches the request code passed to jumpForResult for the store list.
                case 21:
                    Bundle bundle = data.getExtras();
                    if (bundle.containsKey("ntg_storeid")) {
                        storeId = bundle.getString("ntg_storeid");
                    }
                    if (bundle.containsKey("ntg_banner")) {
                        bannerUrl = bundle.getString("ntg_banner");
                    }
                    if (bundle.containsKey("ntg_details")) {
                        details = bundle.getString("ntg_details");
                    }
                    if (bundle.containsKey("ntg_name")) {
                        storeName = bundle.getString("ntg_name");
                    }
                    if (bundle.containsKey("ntg_province")) {
                        provinceName = bundle.getString("ntg_province");
                    }
                    // Switches to the picked store. Paging and the list are reset, and
                    // loadStoreInfo then loads page 1 through its onFinish. The adapter is not
                    // notified until that product request finishes.
                    titleView.setText(storeName);
                    listView.setCanLoadMore(true);
                    pagenum = 1;
                    products.clear();
                    loadStoreInfo();
                    break;
            }
        }
    }

    /**
     * 获取周边特色馆信息
     */
    private void loadStoreInfo() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/hapi/product/productManage/agriculturalMuseum/findById");
        params.addParam("id", storeId);
        params.addParam("scenc", "1");
        HttpClient.send(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Shows the empty state when the store request fails.
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            if (result.isSuccess()) {
                                // JSONObject.getString throws when a key is missing, and the catch
                                // below handles it. Fields assigned before the missing key keep
                                // their new values: if "name" is absent, bannerUrl and details are
                                // already updated but storeName and provinceName are not.
                                JSONObject data = result.getDataMap();
                                bannerUrl = data.getString("img");
                                details = data.getString("details");
                                storeName = data.getString("name");
                                provinceName = data.getString("provincename");
                                // The title changes now. The banner image only changes when the
                                // header rebinds after loadProducts notifies the adapter.
                                titleView.setText(storeName);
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
                loadProducts();
            }
        });
    }

    /**
     * 获取周边特色馆商品列表
     */
    private void loadProducts() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/hapi/product/productManage/agriculturalMuseum/findById");
        // Asks the server for page pagenum of pagesize rows for the current storeId.
        params.addParam("pageSize", String.valueOf(pagesize));
        params.addParam("pageNo", String.valueOf(pagenum));
        params.addParam("id", storeId);
        HttpClient.send(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // With a failing page 3, pagenum goes back to 2, so the next load-more asks for
                // page 3 again. Page 1 is never lowered. The empty state shows only if no products
                // have been loaded so far.
                if (pagenum > 1) {
                    pagenum--;
                }
                if (products.size() == 0) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            if (result.isSuccess()) {
                                JSONArray dataList = result.getDataList();
                                if (dataList != null) {
                                    int size = dataList.length();
                                    for (int i = 0; i < size; i++) {
                                        // Rows are appended to products, so each new page adds to
                                        // the ones already loaded. A null data list leaves
                                        // products and the load-more state unchanged.
                                        products.add(new ModelProductNTG(dataList.getJSONObject(i)));
                                    }
                                    // A page of 13 rows marks the end and stops load-more. A full
                                    // page of 20 keeps it on; if the next page then comes back
                                    // empty, that turns it off, and the empty state shows only
                                    // when that empty page is page 1.
                                    if (size != 20) {
                                        listView.setCanLoadMore(false);
                                    }
                                    if (pagenum == 1 && size == 0) {
                                        loadingEmpty();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Products parsed before the bad element stay in the list, and the page
                        // number is rolled back as in onFail.
                        if (pagenum > 1) {
                            pagenum--;
                        }
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // complete() runs only while a refresh or load-more is in progress, to end that
                // gesture. The notify that follows draws the new rows and rebinds the header.
                if (listView.getSwipeRefreshLayout().isRefreshing() || listView.isLoadingMore()) {
                    listView.complete();
                }
                adapter.notifyDataSetChanged();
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
     * Row 0 is the header and rows 1..n are items[0..n-1]. Item fields are read through
     * dataMapper, so the adapter does not depend on the model class.
     */
    class NtgProductAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<T> items = new ArrayList<>();
        private OnItemClickListener clickListener;
        private ItemInfoProvider dataMapper;
        private DecimalFormat priceFormat = new DecimalFormat("0.00");

        public NtgProductAdapter(Context context, List<T> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case viewTypeHeader:
                    holder = new NtgHeaderHolder(inflater.inflate(R.layout.v30_layout_ntg_header, null));
                    break;
                case viewTypeOdd:
                    holder = new LeftProductHolder(inflater.inflate(R.layout.v227_item_home_product, null));
                    break;
                case viewTypeEven:
                    holder = new RightProductHolder(inflater.inflate(R.layout.v227_item_home_product, null));
                    break;
                default:
                    // Unknown view types fall back to the right-column product holder.
                    holder = new RightProductHolder(inflater.inflate(R.layout.v227_item_home_product, null));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            switch (getItemViewType(i)) {
                case viewTypeHeader:
                    NtgHeaderHolder holder = (NtgHeaderHolder) viewHolder;
                    // bannerUrl is read when the row is bound, so a new store's banner appears the
                    // next time the header rebinds.
                    ImageLoader.loadImageWithPlaceholder(getActivity(), bannerUrl, DiskCacheStrategy.RESULT, R.drawable.loading_default, R.drawable.loading_default, 100, holder.bannerView);
                    break;

                default:
                    T item = items.get(i - 1);
                    ProductViewHolder productHolder = (ProductViewHolder) viewHolder;
                    if (dataMapper != null) {
                        ImageLoader.loadImageWithPlaceholder(getActivity(), dataMapper.getImageUrl(item), DiskCacheStrategy.RESULT, R.drawable.loading_default, R.drawable.loading_default, 100, productHolder.image);
                        productHolder.nameView.setText(dataMapper.getName(item));
                        double price = dataMapper.getPrice(item);
                        // Non-positive prices show dashes. A price of 12.5 is shown as the
                        // currency sign followed by "12.50", because of the "0.00" pattern.
                        if (price > 0) {
                            productHolder.priceView.setText("￥" + priceFormat.format(price));
                        } else {
                            productHolder.priceView.setText("---");
                        }
                    }
                    // The listener keeps the bound position i, which still includes the header
                    // offset that onItemClick subtracts.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onItemClick(i);
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra row is counted for the header, so an empty products list still shows the
            // banner. The count is 0 only when items is null.
            return items == null ? 0 : (items.size() + 1);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 gives viewTypeHeader, 1 gives odd (left), 2 gives even (right), 3 gives
            // odd again, and so on.
            return position < 1 ? viewTypeHeader : (position % 2 == 1 ? viewTypeOdd : viewTypeEven);
        }

        public void setOnItemClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setDataMapper(ItemInfoProvider<T> dataMapper) {
            this.dataMapper = dataMapper;
        }
    }

    public class NtgHeaderHolder extends RecyclerView.ViewHolder {
        private ImageView bannerView;

        public NtgHeaderHolder(View view) {
            super(view);
            bannerView = (ImageView) view.findViewById(R.id.ntg_banner);
            setupBanner();
        }

        private void setupBanner() {
            // The banner spans the full screen width and is one third as tall; a 1080-pixel screen
            // gives a 1080×360 banner.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth / 3);
            bannerView.setLayoutParams(params);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // storeName and details are read when the banner is tapped, so after switching
                    // stores the page shows the newly loaded store's text.
                    WebFragment.open(getActivity(), storeName + "介绍", details);
                }
            });
        }
    }


}
