/*
 * Builds a scrolling home page of product grids from one index request and extends its commodity
 * list page by page. onViewCreated and pull-to-refresh both call getHomePageData, which clears the
 * four shared lists, invalidates pending product pages through productRequestId, and fetches the
 * index data. When that request finishes, it installs a new AllAdapter whose only item is a
 * HeaderViewHolder that lays the lists out as nested grids and hides empty sections. Load-more
 * calls getProduct, which appends pages to productList and shows them through the single
 * productAdapter that the header's product grid also uses. Taps on grid items go through the
 * listener fields to detail, list, store or search screens.
 */
package com.belvonor.app.nongtechan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.nongtechan.model.ModelClassifyNTG;
import com.belvonor.app.nongtechan.model.ModelLocalNTG;
import com.belvonor.app.nongtechan.model.ModelProductNTG;
import com.belvonor.app.nongtechan.model.ModelRecommNTG;
import com.belvonor.app.recomm.RecommFragment;
import com.belvonor.app.search.SearchActivity;
import com.belvonor.app.tool.BundleType;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.app.ui.adapter.ProductLeftViewHolder;
import com.belvonor.app.ui.adapter.ProductRightViewHolder;
import com.belvonor.app.ui.adapter.ProductViewHolder;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.OnRecyclerViewListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.tools.ScreenUtil;

public class NongTeChanHomeFragment extends BaseNotifyFragment {

    /**
     * Root layout; its background is set only once an index request has finished, whether it
     * succeeded or not.
     */
    private LinearLayout layout;
    private RefreshableRecyclerView refreshableRecyclerView;
    /**
     * These four lists are filled by the request callbacks and read by the adapters.
     * getHomePageData clears all of them together before every reload.
     */
    private List<ModelClassifyNTG> classifyList;
    private List<ModelLocalNTG> localList;
    private List<ModelRecommNTG> tuijianList;
    private List<ModelProductNTG> productList;
    private ProductAdapter productAdapter;
    /**
     * Holds the index response's "nowaddress" value, which is passed on as "ntg_province". It
     * stays null until an index request has parsed that far.
     */
    private String address;
    /**
     * Generation counter for product pages. Each getProduct callback compares the value it
     * captured with the current one, so a page requested before a refresh can neither append items
     * nor roll back pagenum.
     */
    private int productRequestId;
    /**
     * View types returned by AllAdapter.getItemViewType. The three values must stay distinct so
     * the switch statements can tell them apart.
     */
    final int VIEW_HEADER = 11;
    final int VIEW_LEFT = 12;
    final int VIEW_RIGHT = 13;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.v30_nongyeguan_homepage);
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts once the view exists, because getHomePageData installs an adapter
        // on refreshableRecyclerView.
        getHomePageData();
    }

    private void init() {
        localList = new ArrayList<>();
        classifyList = new ArrayList<>();
        tuijianList = new ArrayList<>();
        productList = new ArrayList<>();
        // pagesize 20 matches the literal 20 that getProduct uses to detect the last page.
        pagenum = 1;
        pagesize = 20;
        productAdapter = new ProductAdapter();
    }

    @Override
    protected void findViews() {
        refreshableRecyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.main_home_refreshable_recycler_view);
        layout = (LinearLayout) contentView.findViewById(R.id.ntg_layout);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // The toolbar search button opens SearchActivity with the extra "search_type" set to 3.
        addImageButton(R.drawable.nav_search, "搜索", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent bundle = new Intent();
                bundle.setClass(getActivity(), SearchActivity.class);
                bundle.putExtra("search_type", 3);
                startActivity(bundle);
            }
        });
        // Load-more starts out enabled. A short product page or a parsed "commoditys" array turns
        // it off.
        refreshableRecyclerView.setCanLoadMore(true);
        refreshableRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshableRecyclerView.getRecyclerView().setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void registerViews() {
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh goes back to page 1. The index response supplies the first
                // commodities, and the next load-more increments pagenum to 2.
                pagenum = 1;
                getHomePageData();
            }
        });
        refreshableRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // The page number is advanced before the request is sent, and getProduct rolls it
                // back if the request fails.
                pagenum++;
                getProduct();
            }
        });
    }


    private void getProduct() {
        // Captures the generation current at send time. getHomePageData may increment
        // productRequestId before the response arrives.
        final int requestId = productRequestId;
        Request request = new Request();
        request.setUrl("http://api.shop.example/hapi/product/productManage/agriculturalMuseum/agriculturalcommoditysList");
        request.addRequestParam("pageNo", String.valueOf(pagenum));
        request.addRequestParam("pageSize", String.valueOf(pagesize));
        // Both product requests are scoped to the current store id.
        request.addRequestParam("spid", Store.getStore().getStoreId());
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {

            @Override
            protected void onStart() {

                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Undoes the increment made in onLoadMore, so a retry asks for the same page. A
                // stale request leaves pagenum alone, because a refresh has already reset it.
                if (requestId == productRequestId) {
                    pagenum--;
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // Responses from before the latest getHomePageData are dropped. Otherwise they
                // would append old items to the freshly cleared list.
                if (requestId != productRequestId) {
                    return;
                }
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse jsonResponse = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        // Items are only appended when the response reports success and contains a
                        // data list. Otherwise productList is left unchanged.
                        if (jsonResponse.isSuccess() && jsonResponse.isSuccess()) {
                            JSONArray array = jsonResponse.getDataList();
                            if (array != null) {
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    productList.add(new ModelProductNTG(array.getJSONObject(i)));
                                }
                                // A page shorter than 20 is taken as the last one. For example, 12
                                // items means 12 < 20, so load-more is switched off. A full page
                                // of 20 keeps it on.
                                if (length < 20) {
                                    refreshableRecyclerView.setCanLoadMore(false);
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
                // onFinish runs after either success or failure. It stops whichever indicator is
                // running, the swipe spinner or the load-more footer, so neither is left spinning.
                if (refreshableRecyclerView.getSwipeRefreshLayout().isRefreshing()
                        || refreshableRecyclerView.isLoadingMore()) {
                    refreshableRecyclerView.complete();
                }
                // The grid is refreshed even on failure or a stale response. In those cases
                // productList is unchanged and the refresh simply redraws it.
                productAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getHomePageData() {
        // All four lists are emptied before the request, so a failed load leaves nothing from the
        // previous one on screen.
        localList.clear();
        classifyList.clear();
        productList.clear();
        tuijianList.clear();
        // Invalidates any getProduct call still in flight. Its callbacks will see a mismatched id
        // and skip appending and rollback.
        productRequestId++;
        // Empties the nested product grid right away, since it shares productAdapter with this
        // fragment.
        productAdapter.notifyDataSetChanged();
        // Installs a fresh adapter over the now-empty lists until the response arrives.
        refreshableRecyclerView.getRecyclerView().setAdapter(new AllAdapter());
        Request request = new Request();
        request.setUrl("http://api.shop.example/hapi/product/productManage/agriculturalMuseum/index");
        request.addRequestParam("surroundingpageSize", "3");
        request.addRequestParam("spid", Store.getStore().getStoreId());
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {

            @Override
            protected void onStart() {

                showLoading();
            }

            // Nothing is done here. onFinish still rebuilds the header from the empty lists, and
            // because each section is hidden when its list is empty, the page shows no sections.
            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse jsonResponse = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (jsonResponse.isSuccess()) {
                            // org.json's getJSONArray and getString throw JSONException when a key
                            // is missing, which the catch below handles. Lists filled before the
                            // throw keep their items, and later ones stay empty.
                            JSONObject object = jsonResponse.getDataMap();
                            JSONArray storeArray = object.getJSONArray("surrounding");
                            address = object.getString("nowaddress");
                            if (storeArray != null) {
                                int length = storeArray.length();
                                for (int i = 0; i < length; i++) {
                                    localList.add(new ModelLocalNTG(storeArray.getJSONObject(i)));
                                }
                            }
                            JSONArray classifyArray = object.getJSONArray("class");
                            if (classifyArray != null) {
                                int length = classifyArray.length();
                                for (int i = 0; i < length; i++) {
                                    classifyList.add(new ModelClassifyNTG(classifyArray.getJSONObject(i)));
                                }
                            }
                            JSONArray productArray = object.getJSONArray("commoditys");
                            if (productArray != null) {
                                int length = productArray.length();
                                for (int i = 0; i < length; i++) {
                                    productList.add(new ModelProductNTG(productArray.getJSONObject(i)));
                                }
                                // Load-more is turned off as soon as the "commoditys" array is
                                // parsed, whatever its length.
                                refreshableRecyclerView.setCanLoadMore(false);
                            }
                            JSONArray tuijianArray = object.getJSONArray("recommend");
                            if (tuijianArray != null) {
                                int length = tuijianArray.length();
                                for (int i = 0; i < length; i++) {
                                    tuijianList.add(new ModelRecommNTG(tuijianArray.getJSONObject(i)));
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
                // Only the pull-to-refresh spinner is checked here, because this request is
                // started by onViewCreated or a refresh, never by load-more.
                if (refreshableRecyclerView.getSwipeRefreshLayout().isRefreshing()) {
                    refreshableRecyclerView.complete();
                }
                layout.setBackgroundResource(R.color.ntg_bg);
                // A new AllAdapter replaces the old one, so the header is created again. Its
                // constructor reads the filled lists to decide which sections to show.
                refreshableRecyclerView.getRecyclerView().setAdapter(new AllAdapter());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are set just before a local-store screen is opened and are cleared whenever
        // this fragment resumes.
        BundleType.isNTGPlaceLoading = false;
        BundleType.isNTGChangeLoding = false;
    }

    OnRecyclerViewListener classifyListener = new OnRecyclerViewListener() {

        @Override
        public void onItemClick(int position) {

            // Opens a product list for the tapped category, passing its name and id as a string
            // along with the values 0 and 3.
            jumpProductList(classifyList.get(position).getName(), String.valueOf(classifyList.get(position).getId()), 0, 3);
        }
    };

    OnRecyclerViewListener localListener = new OnRecyclerViewListener() {

        @Override
        public void onItemClick(int position) {

            ModelLocalNTG model = localList.get(position);
            // Set before navigating and reset in onResume when this fragment comes back to the
            // front.
            BundleType.isNTGPlaceLoading = true;
            Bundle bundle = new Bundle();
            String name = model.getName();
            bundle.putString("ntg_storeid", model.getId());
            bundle.putString("ntg_banner", model.getImg());
            bundle.putString("ntg_details", model.getDetails());
            bundle.putString("ntg_province", address);
            bundle.putString("ntg_name", name);
            // The local store screen receives the store's id, image, details and name, plus the
            // address from the last index response. The store name is also used as the title.
            jump(LocalHomeFragment.class.getName(), name, bundle);
        }
    };

    OnRecyclerViewListener tuijianListener = new OnRecyclerViewListener() {

        @Override
        public void onItemClick(int position) {
            ModelRecommNTG model = tuijianList.get(position);
            // Recommended items open their detail page by spu id. Items in the product list use
            // their own id instead.
            showProductDetail(model.getSpuId());
        }
    };

    OnRecyclerViewListener productListener = new OnRecyclerViewListener() {

        @Override
        public void onItemClick(int position) {
            ModelProductNTG model = productList.get(position);
            showProductDetail(model.getId());
        }
    };

    /**
     * Outer list adapter. It reports one item, the header, and the products are drawn by the
     * header's nested grid instead. Product positions, if reached, map to productList index
     * position minus 1.
     */
    class AllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case VIEW_HEADER:
                    viewHolder = new HeaderViewHolder(layoutInflater.inflate(R.layout.v30_layout_ntghome_header, null));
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
        public int getItemViewType(int position) {
            // Position 0 is the header. After that, odd positions are VIEW_LEFT and even positions
            // VIEW_RIGHT. For example, position 1 is left with product index 0, and position 2 is
            // right with index 1.
            if (position < 1) {
                return VIEW_HEADER;
            } else if (position % 2 == 1) {
                return VIEW_LEFT;
            } else {
                return VIEW_RIGHT;
            }
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            switch (getItemViewType(position)) {
                case VIEW_HEADER:

                    break;
                case VIEW_LEFT:
                case VIEW_RIGHT:
                default:
                    ProductViewHolder viewHolder = (ProductViewHolder) holder;
                    // The header occupies position 0, so products are shifted by one.
                    ModelProductNTG modelCommodity = productList.get(position - 1);
                    ImageLoader.getInstance().displayImage(getSmallImageUrl(modelCommodity.getCommodityImg()), viewHolder.imageView);
                    viewHolder.nameTextView.setText(modelCommodity.getCommodityName());
                    // A price of zero or less is shown as "---" instead of a formatted amount.
                    if (modelCommodity.getPrice() > 0) {
                        viewHolder.priceTextView.setText("￥" + decimalFormat.format(modelCommodity.getPrice()));
                    } else {
                        viewHolder.priceTextView.setText("---");
                    }
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            productListener.onItemClick(position - 1);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // With a count of 1, only the header is ever created or bound.
            return 1;
        }
    }

    /**
     * Header row that holds the banner and the four section grids. All of its setup happens in the
     * constructor, from the lists as they are at that moment. onBindViewHolder does nothing for
     * it.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout classifyLayout, localLayout, tuijianLayout, productLayout;
        private ImageView banner;
        private RelativeLayout localMore, tuijianMore;
        private ClassifyAdapter classifyAdapter;
        private LocalAdapter localAdapter;
        private TuiJianAdapter tuiJianAdapter;
        private RecyclerView classify, local, tuijian, product;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            classifyLayout = (LinearLayout) itemView.findViewById(R.id.ntg_layout_classify);
            localLayout = (LinearLayout) itemView.findViewById(R.id.ntg_layout_local);
            tuijianLayout = (LinearLayout) itemView.findViewById(R.id.ntg_layout_tj);
            productLayout = (LinearLayout) itemView.findViewById(R.id.ntg_layout_fresh);
            banner = (ImageView) itemView.findViewById(R.id.nongteguan_banner);
            classify = (RecyclerView) itemView.findViewById(R.id.nongteguan_type_rclist);
            local = (RecyclerView) itemView.findViewById(R.id.nongteguan_local_rclist);
            tuijian = (RecyclerView) itemView.findViewById(R.id.nongteguan_tuijian_rclist);
            product = (RecyclerView) itemView.findViewById(R.id.nongteguan_product_rclist);
            localMore = (RelativeLayout) itemView.findViewById(R.id.nongteguan_local_more);
            tuijianMore = (RelativeLayout) itemView.findViewById(R.id.nongteguan_tuijian_more);
            initViews();
        }

        private void initViews() {
            // 初始化图片高宽
            ViewGroup.LayoutParams params = banner.getLayoutParams();
            int width = ScreenUtil.getScreenWidth();
            params.width = width;
            // Integer division happens before multiplying. A 1080 px width gives 1080 / 3 * 2 =
            // 720, and a width of 1081 also gives 720.
            params.height = width / 3 * 2;
            banner.setLayoutParams(params);
            // Every section starts visible and is then hidden if its adapter is empty.
            classifyLayout.setVisibility(View.VISIBLE);
            localLayout.setVisibility(View.VISIBLE);
            tuijianLayout.setVisibility(View.VISIBLE);
            productLayout.setVisibility(View.VISIBLE);
            banner.setBackgroundResource(R.drawable.ntg_banner_android);
            tuijianMore.setOnClickListener(this);
            localMore.setOnClickListener(this);
            // Column counts are 4 for categories, 3 for local stores, 3 for recommendations and 2
            // for products.
            FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(getActivity(), 4);
            classify.setLayoutManager(gridLayoutManager);
            classifyAdapter = new ClassifyAdapter();
            classify.setAdapter(classifyAdapter);
            localAdapter = new LocalAdapter();
            FullyGridLayoutManager gridLayoutManager1 = new FullyGridLayoutManager(getActivity(), 3);
            local.setLayoutManager(gridLayoutManager1);
            local.setAdapter(localAdapter);
            tuiJianAdapter = new TuiJianAdapter();
            FullyGridLayoutManager gridLayoutManager2 = new FullyGridLayoutManager(getActivity(), 3);
            tuijian.setLayoutManager(gridLayoutManager2);
            tuijian.setAdapter(tuiJianAdapter);
            FullyGridLayoutManager gridLayoutManagers = new FullyGridLayoutManager(getActivity(), 2);
            product.setLayoutManager(gridLayoutManagers);
            // The shared productAdapter is reused here, so later getProduct pages show up in this
            // grid without rebuilding the header.
            product.setAdapter(productAdapter);
            productAdapter.notifyDataSetChanged();
            // Counts are read once at construction. Lists filled afterwards do not reveal a hidden
            // section until a new header is created.
            if (tuiJianAdapter.getItemCount() == 0) {
                tuijianLayout.setVisibility(View.GONE);
            }
            if (classifyAdapter.getItemCount() == 0) {
                classifyLayout.setVisibility(View.GONE);
            }
            if (localAdapter.getItemCount() == 0) {
                localLayout.setVisibility(View.GONE);
            }
            if (productAdapter.getItemCount() == 0) {
                productLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nongteguan_local_more:
                    // Set before opening the nearby-stores screen and cleared again in onResume.
                    BundleType.isNTGChangeLoding = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("ntg_province", address);
                    jump(NongTeChanLocalFragment.class.getName(), "周边特色馆", bundle);
                    break;
                case R.id.nongteguan_tuijian_more:
                    Bundle bundle1 = new Bundle();
                    // RecommFragment receives "hotsale_type" set to 4.
                    bundle1.putInt("hotsale_type",4);
                    jump(RecommFragment.class.getName(), "推荐农特产品", bundle1);
                    break;

            }
        }
    }

    /**
     * Grid adapter for nearby stores, backed directly by localList. It uses the category item
     * layout.
     */
    class LocalAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                default:
                    return new LocalViewHolder(layoutInflater.inflate(R.layout.v30_nongyeguan_item_classify, null));
            }
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, final int position) {
            // The click handler captures the position at bind time and resolves it against
            // localList only when tapped.
            ModelLocalNTG viewData = localList.get(position);
            ImageLoader.getInstance().displayImage(viewData.getImg(), holder.imageView);
            holder.nameTextView.setText(viewData.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return localList.size();
        }

    }

    class LocalViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView nameTextView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_home_product_image);
            nameTextView = (TextView) itemView.findViewById(R.id.item_home_product_name);
            // Each image is square, a third of the screen width less a fixed margin. If the screen
            // is 1080 px and ScreenUtil.dip2px(72) returns 216, each side is (1080 - 216) / 3 =
            // 288 px.
            int width = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(72)) / 3;
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width, width);
            imageView.setLayoutParams(layoutParams1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The item view's layout params are replaced here, so these margins apply whatever the
            // layout file declares.
            layoutParams.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(1), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Grid adapter for categories, backed by classifyList. A tap goes to classifyListener with the
     * bound position.
     */
    class ClassifyAdapter extends RecyclerView.Adapter<ClassifyViewHolder> {

        @Override
        public ClassifyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new ClassifyViewHolder(layoutInflater.inflate(R.layout.v30_nongyeguan_item_classify, null));
        }

        @Override
        public void onBindViewHolder(ClassifyViewHolder holder, final int position) {
            ModelClassifyNTG modelClassifyNTG = classifyList.get(position);
            holder.name.setText(modelClassifyNTG.getName());
            ImageLoader.getInstance().displayImage(modelClassifyNTG.getImg(), holder.img);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    classifyListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return classifyList.size();
        }

    }

    class ClassifyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView img;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.item_home_product_image);
            name = (TextView) itemView.findViewById(R.id.item_home_product_name);
            // Four square images per row. If the screen is 1080 px and ScreenUtil.dip2px(84)
            // returns 252, each side is (1080 - 252) / 4 = 207 px.
            int width = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(84)) / 4;
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width, width);
            img.setLayoutParams(layoutParams1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(1), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Grid adapter for recommendations, backed by tuijianList. It uses the same product item
     * layout as the product grid.
     */
    class TuiJianAdapter extends RecyclerView.Adapter<TuijianHolder> {

        @Override
        public TuijianHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                default:
                    return new TuijianHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
            }
        }

        @Override
        public void onBindViewHolder(TuijianHolder holder, final int position) {
            ModelRecommNTG viewData = tuijianList.get(position);
            ImageLoader.getInstance().displayImage(viewData.getProductImg(), holder.imageView);
            // Unlike the product grids, the price is always formatted here, including zero.
            holder.priceTextView.setText("￥" + decimalFormat.format(viewData.getPrice()));
            holder.nameTextView.setText(viewData.getProdctName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tuijianListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tuijianList.size() ;
        }

    }

    /**
     * Sized like LocalViewHolder, with three square images per row, but with 8 dp top and bottom
     * margins and a price field.
     */
    private class TuijianHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView nameTextView, priceTextView;

        public TuijianHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_home_product_image);
            nameTextView = (TextView) itemView.findViewById(R.id.item_home_product_name);
            priceTextView = (TextView) itemView.findViewById(R.id.item_home_product_price);
            int width = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(72)) / 3;
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width, width);
            imageView.setLayoutParams(layoutParams1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(ScreenUtil.dip2px(4),ScreenUtil.dip2px(8),ScreenUtil.dip2px(4),ScreenUtil.dip2px(8));
            itemView.setLayoutParams(layoutParams);
        }


    }

    /**
     * Adapter for productList. The same instance serves the header's product grid and is notified
     * by both request paths.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductHolder> {

        @Override
        public ProductHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Both branches inflate the same layout, and since getItemViewType is not overridden,
            // every item arrives as type 0.
            switch (viewType) {
                case 0:
                    return new ProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
                case 1:
                default:
                    return new ProductHolder(layoutInflater.inflate(R.layout.v227_item_home_product, null));
            }
        }

        @Override
        public void onBindViewHolder(ProductHolder holder, final int position) {
            ModelProductNTG viewData = productList.get(position);
            ImageLoader.getInstance().displayImage(viewData.getCommodityImg(), holder.imageView);
            holder.nameTextView.setText(viewData.getCommodityName());
            double price = viewData.getPrice();
            // Prices of zero or less, for example an item with no price set, are shown as "---".
            if (price > 0) {
                holder.priceTextView.setText("￥" + decimalFormat.format(price));
            } else {
                holder.priceTextView.setText("---");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return productList.size();
        }

    }

    private class ProductHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView nameTextView, priceTextView;

        public ProductHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_home_product_image);
            nameTextView = (TextView) itemView.findViewById(R.id.item_home_product_name);
            priceTextView = (TextView) itemView.findViewById(R.id.item_home_product_price);
            // The image spans the item's width, and its height is half the screen less a margin.
            // If the screen is 1080 px and ScreenUtil.dip2px(66) returns 198, the height is (1080
            // - 198) / 2 = 441 px.
            int width = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(66)) / 2;
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
            imageView.setLayoutParams(layoutParams1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(8), ScreenUtil.dip2px(4), 0);
            itemView.setLayoutParams(layoutParams);
        }
    }

}
