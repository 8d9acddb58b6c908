/*
 * Shows a paged two-column grid of local specialty products for one province, with a province
 * picker panel that the user can toggle over it. onCreate prepares the lists and views, then
 * onViewCreated requests the area list. When the areas arrive, matchProvinceArea turns the
 * province name passed in the arguments into an id and starts loading page 1. Each product page is
 * appended to the shared products list. Pull-to-refresh and picking a new province reset pagenum
 * to 1 and clear the list, while load-more increments pagenum. Both adapters send taps through one
 * itemClickListener, and the placeMode flag tells it whether a position indexes areas or products.
 */
package com.belvonor.app.nongtechan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.adapter.LeftProductHolder;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.adapter.ProductViewHolder;
import com.belvonor.app.adapter.RightProductHolder;
import com.belvonor.app.nongtechan.model.ModelLocalNTG;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.ModelArea;
import obvara.consumer.store.model.ModelStoreArea;
import obvara.consumer.store.model.Store;

public class LocalNtgFragment extends LoadingFragment {

    /**
     * placeListVisible mirrors whether placeLayout is shown, so the selector and the mask toggle
     * the panel in step. placeMode is set by each adapter's click just before itemClickListener
     * runs.
     */
    private boolean placeListVisible, placeMode;
    /**
     * provinceName comes from the arguments and is compared with area names. provinceId is set
     * only by matchProvinceArea or a picker tap, and it is sent as the provinceid request
     * parameter.
     */
    private String provinceId, provinceName;
    /**
     * Holds every loaded page in display order, so ProductAdapter positions index straight into
     * it.
     */
    private List<ModelLocalNTG> products;
    /**
     * Filled by loadAreas. PlaceAdapter positions and picker taps index into it.
     */
    private List<ModelStoreArea> areas;

    private RefreshableRecyclerView refreshableList;
    private RecyclerView placeRecyclerView;
    private LinearLayout placeLayout, citySelectLayout;
    private LinearLayout placeMask;
    private TextView cityText;

    private ProductAdapter productAdapter;
    private PlaceAdapter placeAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No product request starts here; the first product page is loaded from the area callback
        // through matchProvinceArea.
        loadAreas();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before findViews, because initViews reads provinceName and the
        // adapters read the lists.
        initData();
        setContentView(R.layout.v30_fragment_local_ntg);
        findViews();
    }

    private void initData() {
        products = new ArrayList<>();
        areas = new ArrayList<>();
        placeListVisible = false;
        placeMode = false;
        // pagenum and pagesize belong to LoadingFragment. Paging starts at page 1 with 20 rows per
        // page.
        pagenum = 1;
        pagesize = 20;
        Bundle bundle = getArguments();
        // Without this argument provinceName stays null, so equals(null) matches no area and no
        // products load until the user picks a province.
        if (bundle != null && bundle.containsKey("ntg_province")) {
            provinceName = bundle.getString("ntg_province");
            if (TextUtils.isEmpty(provinceName)) {

            }
        }
    }

    @Override
    protected void findViews() {
        refreshableList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        placeRecyclerView = (RecyclerView) contentView.findViewById(R.id.refreshable_recyclerview_local);
        placeLayout = (LinearLayout) contentView.findViewById(R.id.place_layout);
        placeMask = (LinearLayout) contentView.findViewById(R.id.place_alpha);
        // initViews creates the adapters that the listeners in registerViews later use, so this
        // order matters.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // The city selector is inflated on its own and placed in the host activity's action area,
        // so it sits outside contentView.
        View titleView = layoutInflater.inflate(R.layout.v30_fragment_local_place, null);
        citySelectLayout = (LinearLayout) titleView.findViewById(R.id.action_ntg_city_select);
        cityText = (TextView) titleView.findViewById(R.id.action_ntg_city);
        cityText.setTextSize(DensityUtils.pxToSp(DensityUtils.dpToPx(14.0F)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(params);
        getContainerActivity().addActionView(titleView);
        // An alpha of 128 out of 255 makes the mask background roughly half transparent over the
        // list.
        placeMask.getBackground().setAlpha(128);
        productAdapter = new ProductAdapter();
        refreshableList.getRecyclerView().setAdapter(productAdapter);
        // Two columns pair with ProductAdapter's parity view types, so even positions use left
        // holders and odd positions use right holders.
        refreshableList.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        refreshableList.setCanLoadMore(true);
        placeAdapter = new PlaceAdapter();
        placeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        placeRecyclerView.setAdapter(placeAdapter);
        cityText.setText(provinceName);
    }

    @Override
    protected void registerViews() {
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared static flag before finishing, so other screens don't treat
                // this list as still open.
                AppUtils.ntgListOpened = false;
                getActivity().finish();
            }
        });
        // The selector and the mask run the same toggle, so a tap on the dimmed area closes an
        // open panel.
        citySelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (placeListVisible) {
                    placeListVisible = false;
                    placeLayout.setVisibility(View.GONE);
                } else {
                    placeListVisible = true;
                    placeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        refreshableList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // The page is advanced before the request. On failure, the callbacks step it back
                // so the next load-more asks for the same page again.
                pagenum++;
                loadProducts();
            }
        });
        placeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (placeListVisible) {
                    placeListVisible = false;
                    placeLayout.setVisibility(View.GONE);
                } else {
                    placeListVisible = true;
                    placeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        refreshableList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared and notified before the request, so the adapter never binds
                // positions into the emptied list. Load-more is re-enabled because the last page
                // may have turned it off.
                refreshableList.setCanLoadMore(true);
                pagenum = 1;
                products.clear();
                productAdapter.notifyDataSetChanged();
                loadProducts();
            }
        });
        // This listener returns true for every key code, so every key reaching it counts as
        // handled, but only back closes the screen.
        setOnKeyDownListener(new KeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AppUtils.ntgListOpened = false;
                    getActivity().finish();
                }
                return true;
            }
        });
    }

    /**
     * Requests page pagenum of size pagesize for provinceId and the current store, and appends the
     * results to products; onFinish then refreshes the grid.
     */
    private void loadProducts() {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/hapi/product/productManage/agriculturalMuseum/agriculturalMuseumList");
        params.addParam("pageSize", String.valueOf(pagesize));
        params.addParam("pageNo", String.valueOf(pagenum));
        params.addParam("provinceid", provinceId);
        params.addParam("spid", Store.getStore().getStoreId());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty body leaves products and paging unchanged, but onFinish still stops the
                // indicators.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            JSONArray productList = responseResult.getDataList();
                            if (productList != null) {
                                for (int i = 0; i < productList.length(); i++) {
                                    ModelLocalNTG local = new ModelLocalNTG(productList.getJSONObject(i));
                                    products.add(local);
                                }
                                // With pagesize 20, a page of 20 rows keeps load-more on, while a
                                // page of 7 rows turns it off as the last page.
                                if (productList.length() < pagesize) {
                                    refreshableList.setCanLoadMore(false);
                                }
                                // Only an empty first page shows the empty state. An empty later
                                // page only stops further loading.
                                if (pagenum == 1 && productList.length() == 0) {
                                    loadingEmpty();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Steps pagenum back so the page is retried, but never below 1. Rows
                        // parsed before the exception stay in products.
                        if (pagenum > 1) {
                            pagenum--;
                        }
                        if (products.size() == 0) {
                            loadingEmpty();
                        }
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Same rollback as the parse-error path. The empty state appears only when nothing
                // was loaded at all.
                if (pagenum > 1) {
                    pagenum--;
                }
                if (products.size() == 0) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // complete() runs only while a refresh or load-more is active. The grid is
                // notified after every outcome, so appended rows appear.
                if (refreshableList.getSwipeRefreshLayout().isRefreshing() || refreshableList.isLoadingMore()) {
                    refreshableList.complete();
                }
                productAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadAreas() {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/api/agency/mechanismManage/regional/findArea");
        // Fixed parent-area parameter; each returned child becomes one picker row.
        params.addParam("aid", "3253");
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        // Areas are added only for a successful, non-empty list. Otherwise areas
                        // stays empty and no product load is triggered.
                        if (responseResult.isSuccess() && responseResult.getDataList() != null && responseResult.getDataList().length() != 0) {
                            for (int i = 0; i < responseResult.getDataList().length(); i++) {
                                ModelArea area = new ModelArea(responseResult.getDataList().getJSONObject(i));
                                // Keeps only the id, the display name and the area type id of each
                                // area.
                                ModelStoreArea storeArea = new ModelStoreArea(area.getId(), area.getValuename(), area.getAreaType().getId());
                                areas.add(storeArea);
                            }
                            // Runs after the whole list is added, so any matching entry can be
                            // found.
                            matchProvinceArea();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
            }

            @Override
            protected void onFinish() {
                hideLoading();
                placeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void matchProvinceArea() {
        // The first area whose name equals provinceName wins. The break makes sure loadProducts
        // runs only once.
        for (int i = 0, len = areas.size(); i < len; i++) {
            ModelStoreArea area = areas.get(i);
            if (area.getName().equals(provinceName)) {
                provinceId = area.getId();
                loadProducts();
                break;
            }
        }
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
     * Shared by both adapters. Each adapter sets placeMode just before calling, because position
     * means an area index in picker mode and a product index otherwise.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (placeMode) {
                // A picked province replaces the current one and restarts paging from page 1.
                // Notifying placeAdapter moves the highlight to the new name, which bindPlaceItem
                // compares against provinceName.
                ModelStoreArea area = areas.get(position);
                provinceId = area.getId();
                cityText.setText(area.getName());
                provinceName = area.getName();
                pagenum = 1;
                refreshableList.setCanLoadMore(true);
                products.clear();
                loadProducts();
                placeListVisible = false;
                placeLayout.setVisibility(View.GONE);
                placeAdapter.notifyDataSetChanged();
            } else {
                // The bundle carries the product's id, image, details and name, plus the current
                // province, to the detail screen.
                ModelLocalNTG local = products.get(position);
                Bundle bundle = new Bundle();
                String title = local.getName();
                bundle.putString("ntg_storeid", local.getId());
                bundle.putString("ntg_banner", local.getImg());
                bundle.putString("ntg_details", local.getDetails());
                bundle.putString("ntg_name", title);
                bundle.putString("ntg_province", provinceName);
                // A detail page is already open: hand the choice back to it instead of opening another
                if (AppUtils.ntgDetailOpened) {
                    // The choice goes back to the opener with result code 22 and the same bundle,
                    // and this list closes.
                    AppUtils.ntgListOpened = false;
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    getActivity().setResult(22, intent);
                    getActivity().finish();
                } else {
                    // The flag is set before jumping, so later taps from this list go through the
                    // setResult branch above.
                    AppUtils.ntgDetailOpened = true;
                    jump(NtgProductFragment.class.getName(), title, bundle);
                }

            }
        }
    };

    class ProductAdapter extends RecyclerView.Adapter {

        // Alternate left and right column holders
        @Override
        public int getItemViewType(int position) {
            // For example, position 4 gives type 0, a LeftProductHolder, and position 5 gives type
            // 1, a RightProductHolder.
            return position % 2;
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindProductItem((ProductViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createProductHolder(parent, viewType);
        }

        public ProductViewHolder createProductHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // Both types inflate the same item layout; only the holder class differs.
                return new LeftProductHolder(layoutInflater.inflate(R.layout.v30_item_ntg_product, null));
            } else {
                return new RightProductHolder(layoutInflater.inflate(R.layout.v30_item_ntg_product, null));
            }
        }

        public void bindProductItem(ProductViewHolder holder, final int position) {
            ModelLocalNTG local = products.get(position);
            // The same drawable serves as placeholder and error image, with disk caching of the
            // transformed result.
            ImageLoader.loadImageWithPlaceholder(getActivity(), local.getImg(), DiskCacheStrategy.RESULT, R.drawable.loading_default, R.drawable.loading_default, 100, holder.image);
            holder.nameView.setText(local.getName());
            // The quality-check badge is always hidden in this list.
            holder.qualityCheckView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before dispatch so the listener reads position from products.
                    placeMode = false;
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_ntg_place_name);
            iconView = (ImageView) itemView.findViewById(R.id.item_ntg_place_icon);
        }

    }

    class PlaceAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPlaceItem((PlaceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPlaceHolder(parent, viewType);
        }

        public PlaceViewHolder createPlaceHolder(ViewGroup parent, int viewType) {
            // PlaceAdapter does not override getItemViewType, so viewType is always 0 here.
            if (viewType == 0) {
                return new PlaceViewHolder(layoutInflater.inflate(R.layout.v30_fragment_place_item, null));
            } else {
                return new PlaceViewHolder(layoutInflater.inflate(R.layout.v30_fragment_place_item, null));
            }
        }

        public void bindPlaceItem(PlaceViewHolder holder, final int position) {
            ModelStoreArea area = areas.get(position);
            // Only the row matching provinceName shows the icon and the highlight color. INVISIBLE
            // keeps the icon's space, so names stay aligned.
            if (area.getName().equals(provinceName)) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(getResources().getColor(R.color.ms_item_soon));
            } else {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.nameView.setTextColor(getResources().getColor(R.color.cart_item_store_name));
            }
            holder.nameView.setText(area.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dispatch so the listener reads position from areas.
                    placeMode = true;
                    itemClickListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return areas.size();
        }

    }

}
