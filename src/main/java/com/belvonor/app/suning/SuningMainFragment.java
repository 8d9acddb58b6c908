/*
 * Shows a screen of hot categories and best-selling products, priced for the saved shopping area.
 * A refresh clears three shared collections, then runs three requests in a chain: hot classes,
 * then hot sales started from the first request's onFinish, then prices for the SKUs just
 * collected. ProductAdapter draws one header row, which embeds a four-column grid driven by
 * EntranceAdapter over hotClasses. The header is followed by hotSales, two to a row, with each
 * price looked up in productPrices by SKU when its row is bound. The action bar holds a search
 * button and a city picker, both handled in onClick.
 */
package com.belvonor.app.suning;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.adapter.LeftProductHolder;
import com.belvonor.app.adapter.ProductViewHolder;
import com.belvonor.app.adapter.RightProductHolder;
import com.belvonor.app.search.SearchActivity;
import com.belvonor.app.suning.model.ModelHotClass;
import com.belvonor.app.suning.model.ModelHotSale;
import com.belvonor.app.suning.model.TokenTool;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.suning.model.ModelProductPrice;
import obvara.consumer.suning.model.SuningManager;
import obvara.consumer.suning.area.SelectAreaFragment;
import obvara.consumer.suning.ui.SuningClassFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;

public class SuningMainFragment extends LoadingFragment implements View.OnClickListener {
    private static final int DEFAULT_FLAG = 1;
    private RefreshableRecyclerView refreshableRecyclerView;
    private ImageView searchIcon;
    private LinearLayout citySelectLayout;
    private TextView cityText;
    private EntranceAdapter classAdapter;
    private ProductAdapter productAdapter;
    private List<ModelHotClass> hotClasses;
    private List<ModelHotSale> hotSales;
    private HashMap<String, ModelProductPrice> productPrices;
    /**
     * Entries 0 to 6 go to the first seven classes from the server in order; entry 7 always goes
     * to the extra entry appended after them.
     */
    private int[] classIcons = {R.drawable.suning_menu_class_phone, R.drawable.suning_menu_class_tv, R
            .drawable.suning_menu_class__washing, R.drawable
            .suning_menu_class_air, R.drawable.suning_menu_class_cfxjd, R
            .drawable.suning_menu_class_healthy, R.drawable.suning_menu_class_cfyj, R
            .drawable.suning_menu_class_more};
    /**
     * One instance is kept for the fragment's life, so a token renewed during a price request is
     * reused by later requests.
     */
    private TokenTool tokenTool = new TokenTool();
    /**
     * The city of the saved cloud-mall area, taken on each refresh; the price request sends it.
     */
    private String cityId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first because initViews attaches productAdapter to the recycler view and the span
        // lookup calls it, so both adapters must already exist.
        initData();
        setContentView(R.layout.fragment_suning_main);
        // findViews reads contentView, so it has to come after setContentView.
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Comes before refresh because refresh writes cityText, which is only assigned inside
        // setupActionView.
        setupActionView();
        refresh();
    }

    private void initData() {
        hotClasses = new ArrayList<>();
        hotSales = new ArrayList<>();
        productPrices = new HashMap<>();
        classAdapter = new EntranceAdapter();
        productAdapter = new ProductAdapter();
    }

    @Override
    protected void findViews() {
        refreshableRecyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id
                .refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Load-more is off because each list comes from one request with no paging.
        refreshableRecyclerView.setCanLoadMore(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 is the header and spans both columns; product types 1 and 2 take one
                // column each. For example, position 0 gives span 2, while positions 1 and 2 give
                // span 1 each and share a row.
                return productAdapter.getItemViewType(position) < 1 ? 2 : 1;
            }
        });
        refreshableRecyclerView.getRecyclerView().setLayoutManager
                (gridLayoutManager);
        refreshableRecyclerView.getRecyclerView().setAdapter(productAdapter);
    }

    @Override
    protected void registerViews() {
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the whole request chain from the start.
                refresh();
            }
        });
    }

    /**
     * Puts the search icon and the city picker into the host activity's action bar.
     */
    private void setupActionView() {
        // Inflated without a parent, so its own root layout parameters are dropped; the line
        // further down sets wrap-content width and match-parent height explicitly.
        View actionView = layoutInflater.inflate(R.layout.v300_action_suning_main, null);
        searchIcon = (ImageView) actionView.findViewById(R.id.action_suning_main_search);
        citySelectLayout = (LinearLayout) actionView.findViewById(R.id.action_suning_city_select);
        cityText = (TextView) actionView.findViewById(R.id.action_suning_city);
        searchIcon.setOnClickListener(this);
        citySelectLayout.setOnClickListener(this);
        actionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        getContainerActivity().addActionView(actionView);
    }

    private void refresh() {
        // Clearing and notifying first leaves only the header on screen while new data loads.
        // Prices are cleared too because they depend on the city, which may have changed since the
        // last refresh.
        hotClasses.clear();
        hotSales.clear();
        productPrices.clear();
        productAdapter.notifyDataSetChanged();
        cityId = SuningManager.getSuningAreas().getCity().getCode();
        cityText.setText(SuningManager.getSuningAreas().getCity().getName());
        // Starts the chain: classes, then sales, then prices.
        loadHotClasses();
    }

    private void loadHotClasses() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.mall.example/api/product/findSalesRankings" +
                "/CloudMallOrderSerachApi/cloudMallHotClass");
        HttpClient.execute(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                // The loading overlay started here is hidden only in loadHotSales' onFinish, so it
                // covers both the class and the sales requests.
                showLoadingWithBackground();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject
                                (requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                // Keeps at most seven server classes so that each gets one of
                                // icons 0 to 6. For example, 10 results add items 0 to 6 and skip
                                // 7 to 9; the fixed entry then makes 8, which fills exactly two
                                // rows of the four-column grid.
                                if (i <= 6) {
                                    ModelHotClass hotClass = new ModelHotClass(responseResult
                                            .getDataList().optJSONObject(i));
                                    hotClass.setImgResId(classIcons[i]);
                                    hotClasses.add(hotClass);
                                }
                            }
                            // Appended whether the server sent zero or seven classes; bindEntrance
                            // sends an entry with an empty id to the full class list.
                            ModelHotClass hotClass = new ModelHotClass();
                            hotClass.setImgResId(classIcons[7]);
                            hotClasses.add(hotClass);
                            // classAdapter feeds the grid inside the header row, so this updates
                            // that grid, not productAdapter.
                            classAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Started from onFinish rather than onSuccess, so loading hot sales does not hang
                // on whether the class list parsed.
                loadHotSales();
            }
        });
    }

    private void loadHotSales() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.mall.example/api/product/findSalesRankings" +
                "/CloudMallOrderSerachApi/salesRankings");
        HttpClient.execute(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {

            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject
                                (requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            // Each hot sale adds its SKU here in the same loop, so the price
                            // request asks for exactly the products shown.
                            JSONArray skus = new JSONArray();
                            for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                ModelHotSale hotSale = new ModelHotSale(responseResult
                                        .getDataList().optJSONObject(i));
                                hotSales.add(hotSale);
                                skus.put(hotSale.getSku());
                            }
                            if (hotSales.isEmpty()) {
                                // With no products, the empty state is shown and no price request
                                // is made.
                                loadingEmpty();
                            } else {
                                productAdapter.notifyDataSetChanged();
                                if (skus.length() > 0) {
                                    loadProductPrices(skus);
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
                // Ends both the overlay shown when the class request started and the
                // pull-to-refresh spinner.
                hideLoading();
                refreshableRecyclerView.complete();
            }
        });
    }

    /**
     * Prices arrive after the product rows are drawn; until then each row shows "---".
     */
    private void loadProductPrices(final JSONArray skus) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://gcapi.suning" +
                ".com/esbadapter/GEProductMgmt_GCMS/getProductSNPrice");
        JSONObject object = new JSONObject();
        try {
            // The whole request body is one JSON object sent as the single "data" parameter; the
            // token is read here on every call, so a retry picks up a renewed token.
            object.put("accessToken", tokenTool.getToken());
            object.put("appKey", "YOUR_APP_KEY");
            object.put("v", "2.0");
            // Sends the city taken at the last refresh, so prices match the area shown in
            // cityText.
            object.put("cityId", cityId);
            object.put("sku", skus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.addParam("data", object.toString());
        HttpClient.execute(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    // When the reply says the token is out of date, a new token is fetched and
                    // this method runs again with the same SKUs, rebuilding the body with the new
                    // token.
                    if (tokenTool.isTokenOutOfDate(requestMessage.getResult())) {
                        //token过期
                        tokenTool.getNewToken(getActivity(), new TokenTool.OnTokenUpdateListener() {
                            @Override
                            public void onTokenUpdated() {
                                //请求成功，继续原请求
                                loadProductPrices(skus);
                            }
                        });
                    } else {
                        try {
                            JSONObject object = new JSONObject(requestMessage.getResult());
                            if (object.optBoolean("isSuccess")) {
                                JSONArray result = object.optJSONArray("result");
                                if (result != null) {
                                    for (int i = 0; i < result.length(); i++) {
                                        ModelProductPrice price = new ModelProductPrice(result
                                                .optJSONObject(i));
                                        // Keyed by SKU so that binding can look up each row by
                                        // hotSale.getSku(); a SKU returned twice keeps the later
                                        // price.
                                        productPrices.put(price.getSkuId(), price);
                                    }
                                    // Rebinding replaces "---" with the prices that just arrived.
                                    productAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onFinish() {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_suning_main_search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("search_type", 4);
                startActivity(intent);
                break;
            case R.id.action_suning_city_select:
                // Opens the area picker; the new area is read back from SuningManager at the next
                // refresh.
                jump(SelectAreaFragment.class.getName(), "设置云商城收货区域");
                break;
            default:
                break;
        }
    }

    private class EntranceHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView iconImage;

        public EntranceHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.entrance_name);
            iconImage = (ImageView) itemView.findViewById(R.id.entrance_image);
            nameText.setTextColor(getResources().getColor(R.color.common_title_sub));
            // Each entry is 0.3 of the screen width tall, half the 0.6 set for the class grid, so
            // two rows of entries fit exactly; on a 1080-pixel-wide screen that is 324 pixels each
            // in a 648-pixel grid.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, (int) (DensityUtils.getScreenWidth() * 0.3f)));
        }
    }

    private class EntranceAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindEntrance((EntranceHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createEntranceHolder(parent, viewType);
        }

        public EntranceHolder createEntranceHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the holder constructor sets the layout parameters itself.
            return new EntranceHolder(layoutInflater.inflate(R.layout.item_home_entrance, null));
        }

        public void bindEntrance(EntranceHolder holder, int position) {
            final ModelHotClass hotClass = hotClasses.get(position);
            holder.iconImage.setImageResource(hotClass.getImgResId());
            holder.nameText.setText(hotClass.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty id marks the appended entry, which opens the full class list
                    // instead of one class's products.
                    if (TextUtils.isEmpty(hotClass.getId())) {
                        jump(SuningClassFragment.class.getName(), "更多分类");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("classId", hotClass.getId());
                        jump(ClassProductFragment.class.getName(), hotClass.getName(), bundle);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return hotClasses.size();
        }

    }

    private class ClassListHolder extends RecyclerView.ViewHolder {
        private RecyclerView classRecycler;

        public ClassListHolder(View itemView) {
            super(itemView);
            classRecycler = (RecyclerView) itemView.findViewById(R.id
                    .item_suning_main_class_list);
            classRecycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, (int) (DensityUtils.getScreenWidth() * 0.6f)));
            classRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            // Every header holder shares the single classAdapter, so notifying that adapter
            // reaches whichever header is on screen.
            classRecycler.setAdapter(classAdapter);
        }
    }

    private class ProductAdapter extends RecyclerView.Adapter<RecyclerView
            .ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            RecyclerView.ViewHolder holder;
            switch (itemType) {
                case 0:
                    holder = new ClassListHolder(layoutInflater
                            .inflate(R.layout.v300_item_suning_main_header, null));
                    break;
                case 1:
                    holder = new LeftProductHolder(layoutInflater
                            .inflate(R.layout.v227_item_home_product, null));
                    break;
                case 2:
                    holder = new RightProductHolder(layoutInflater
                            .inflate(R.layout.v227_item_home_product, null));
                    break;
                default:
                    holder = new RightProductHolder(layoutInflater
                            .inflate(R.layout.v227_item_home_product, null));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    //header
                    break;
                default:
                    // Position 0 is the header, so product rows are offset by one into hotSales.
                    final ModelHotSale hotSale = hotSales.get(position - 1);
                    // Both product holder types are used through ProductViewHolder here, so a new
                    // product view type must also be one.
                    ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                    ImageLoader.loadImage(getActivity(), hotSale.getImage(),
                            productViewHolder.image);
                    productViewHolder.nameView.setText(hotSale.getName());
                    // A price shows only when it has loaded and is above zero; a missing SKU and a
                    // zero price both show "---".
                    double price = 0;
                    if (productPrices.containsKey(hotSale.getSku())) {
                        price = productPrices.get(hotSale.getSku()).getPrice();
                    }
                    if (price > 0) {
                        productViewHolder.priceView.setText("￥" + decimalFormat
                                .format(productPrices.get(hotSale.getSku()).getPrice()));
                    } else {
                        productViewHolder.priceView.setText("---");
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap opens product details only when a price above zero is known;
                            // before the price request answers, or for a zero price, it shows a
                            // notice instead.
                            if (productPrices.containsKey(hotSale.getSku())) {
                                if (productPrices.get(hotSale.getSku()).getPrice() > 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("skuId", hotSale.getSku());
                                    jump(SuningProductDetailFragment.class.getName(),
                                            hotSale.getName(), bundle);
                                } else {
                                    Notify.show("此商品暂未设置价格");
                                }
                            } else {
                                Notify.show("此商品暂未设置价格");
                            }

                        }
                    });
                    break;
            }

        }

        @Override
        public int getItemCount() {
            // The extra item is the header, so the count is 1 even with no products and the class
            // grid stays visible.
            return hotSales.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Gives 0 for the header, then alternates 1 and 2 for products: position 1 gives 1
            // (left holder), 2 gives 2 (right holder), 3 gives 1 again. Only these three values
            // occur, so the default case in onCreateViewHolder is never reached from here.
            return position >= 1 ? (position - 1) % 2 + 1 : position;
        }
    }
}
