/*
 * Shows a two-column grid of products for one province, plus a place list that can be toggled open
 * to switch province. Creation reads the province name from the arguments, or from the store's
 * area if that name is empty, then sets it as the title of a view added to the activity's action
 * bar. After the view is created, the place list is fetched and the province id is found by
 * matching names; only then does product paging start. Selecting a place resets paging and reloads
 * the grid. Selecting a product either returns a result to the caller or opens LocalHomeFragment,
 * depending on the static flags in BundleType.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.nongtechan.model.ModelLocalNTG;
import com.belvonor.app.tool.BundleType;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.app.ui.adapter.OnItemClickListener;
import com.belvonor.app.ui.adapter.ProductLeftViewHolder;
import com.belvonor.app.ui.adapter.ProductRightViewHolder;
import com.belvonor.app.ui.adapter.ProductViewHolder;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.base.OnKeyDownListener;
import obvara.consumer.store.model.ModelArea;
import obvara.consumer.store.model.ModelStoreArea;
import obvara.consumer.store.model.Store;
import obvara.consumer.tools.ScreenUtil;

public class NongTeChanLocalFragment extends BaseNotifyFragment {

    private LinearLayout placeLayout, alphaLayout, cityLayout;
    private RefreshableRecyclerView localRecyclerView;
    private RecyclerView placeRecyclerView;
    private LocalAdapter localAdapter;
    private PlaceAdapter placeAdapter;
    /**
     * mDataList grows page by page and backs the product grid; placeList is filled once from the
     * place request and backs the place list.
     */
    private List<ModelLocalNTG> mDataList;
    private List<ModelStoreArea> placeList;
    /**
     * isOpen mirrors whether placeLayout is visible. isPlace is set just before the shared click
     * listener runs, so that listener knows which list the index refers to.
     */
    private boolean isOpen, isPlace;
    private TextView cityTextView;
    /**
     * Stays null until findIdByName or a place click sets it, and is sent as the provinceid
     * parameter of every product request.
     */
    private String provinceId;
    private String provinceName;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The place request starts here, and it is what triggers the first product load through
        // findIdByName.
        getPlace();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before setContentView and findViews, because initViews writes provinceName
        // into the title view.
        init();
        setContentView(R.layout.v30_fragment_local_ntg);
        findViews();
    }

    private void init() {
        mDataList = new ArrayList<>();
        placeList = new ArrayList<>();
        isOpen = false;
        isPlace = false;
        // Paging starts at page 1 with 20 items per page; getLocal's end-of-data check relies on
        // this page size.
        pagenum = 1;
        pagesize = 20;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // provinceName is only set when the key is present. Without it the name stays null, no
            // place matches in findIdByName, and no products are loaded.
            if (bundle.containsKey("ntg_province")) {
                provinceName = bundle.getString("ntg_province");
                if (TextUtils.isEmpty(provinceName)) {
                    provinceName = Store.getStore().getStoreArea();
                }
            }
        }
    }

    @Override
    protected void findViews() {
        localRecyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        placeRecyclerView = (RecyclerView) contentView.findViewById(R.id.refreshable_recyclerview_local);
        placeLayout = (LinearLayout) contentView.findViewById(R.id.place_layout);
        alphaLayout = (LinearLayout) contentView.findViewById(R.id.place_alpha);
        initViews();
        registerViews();

    }

    @Override
    protected void initViews() {
        View view = layoutInflater.inflate(R.layout.v30_fragment_local_place, null);
        cityLayout = (LinearLayout) view.findViewById(R.id.action_ntg_city_select);
        cityTextView = (TextView) view.findViewById(R.id.action_ntg_city);
        // The text size is derived from 14 dip, run through ScreenUtil's dip-to-px and px-to-sp
        // conversions.
        cityTextView.setTextSize(ScreenUtil.px2sp(ScreenUtil.dip2px(14)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // The inflated view holds the city selector and its label; it sits in the container
        // activity's action bar, not in this fragment's layout.
        getContainerActivity().addActionView(view);
        // Drawable alpha runs from 0 to 255, so 128 draws the overlay background at about half
        // opacity.
        alphaLayout.getBackground().setAlpha(128);
        localAdapter = new LocalAdapter();
        localRecyclerView.getRecyclerView().setAdapter(localAdapter);
        // Two columns; LocalAdapter picks a left or right holder for each cell from its position.
        localRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        //设置底部是否开启自动加载
        localRecyclerView.setCanLoadMore(true);
        placeAdapter = new PlaceAdapter();
        placeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        placeRecyclerView.setAdapter(placeAdapter);
        cityTextView.setText(provinceName);
    }

    @Override
    protected void registerViews() {
        // Both the toolbar back button and the back key clear BundleType.isNTGChangeLoding before
        // closing the activity.
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BundleType.isNTGChangeLoding = false;
                getActivity().finish();
            }
        });
        // Tapping the city label and tapping the dim overlay both flip the same isOpen flag, so
        // either one opens or closes the place panel.
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    isOpen = false;
                    placeLayout.setVisibility(View.GONE);
                } else {
                    isOpen = true;
                    placeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        //加载更多
        localRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // The page number is bumped before the request and is rolled back if the
                // request fails, so the next load-more asks for the same page again.
                pagenum++;
                getLocal();
            }
        });
        alphaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    isOpen = false;
                    placeLayout.setVisibility(View.GONE);
                } else {
                    isOpen = true;
                    placeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // A pull-to-refresh starts over from page 1 and allows load-more again.
        localRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                localRecyclerView.setCanLoadMore(true);
                pagenum = 1;
                // The list is cleared and the adapter notified before the request, so the grid
                // empties at once instead of keeping old items until the reply.
                mDataList.clear();
                localAdapter.notifyDataSetChanged();
                getLocal();
            }
        });
        setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    BundleType.isNTGChangeLoding = false;
                    getActivity().finish();
                }
                // Returns true for every key code, not only back, so each key event handed to this
                // listener counts as handled.
                return true;
            }
        });

    }

    /**
     * Requests one page of products for provinceId and appends the results to mDataList; pagenum
     * decides which page is asked for.
     */
    private void getLocal() {
        Request request = new Request();
        request.setUrl("http://api.mall.example/hapi/product/productManage/agriculturalMuseum/agriculturalMuseumList");
        request.addRequestParam("pageSize", String.valueOf(pagesize));
        request.addRequestParam("pageNo", String.valueOf(pagenum));
        request.addRequestParam("provinceid", provinceId);
        request.addRequestParam("spid", Store.getStore().getStoreId());
        // Callbacks run in the order onStart, then onFail or onSuccess, then onFinish, which
        // always ends the spinner and refreshes the grid.
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Undoes the increment made in onLoadMore. Page 1 is never decremented, so a
                // failed refresh stays on page 1.
                if (pagenum > 1) {
                    pagenum--;
                }
                // The empty state is shown only when nothing is loaded at all; a failed later page
                // keeps the items already shown.
                if (mDataList.size() == 0) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse jsonResponse = new JsonResponse(
                                new JSONObject(requestMessage.getResult()));
                        // A reply whose success flag is false adds nothing and leaves pagenum as
                        // it is.
                        if (jsonResponse.isSuccess()) {
                            JSONArray jsonArray = jsonResponse.getDataList();
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    mDataList.add(new ModelLocalNTG(jsonArray.getJSONObject(i)));
                                }
                                // Fewer than 20 items marks the last page. For example, if page 3
                                // returns 7 items they are appended and load-more is switched off;
                                // exactly 20 items leaves it on, so one more request may come back
                                // empty.
                                if (jsonArray.length() < 20) {
                                    localRecyclerView.setCanLoadMore(false);
                                }
                                //为空
                                if (pagenum == 1 && jsonArray.length() == 0) {
                                    // Shown only when the first page is empty; an empty later page
                                    // just ends paging through the check above.
                                    loadingEmpty();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that fails to parse is treated like a failed request and rolls
                        // back the page increment. Items added before the parse error stay in
                        // mDataList.
                        if (pagenum > 1) {
                            pagenum--;
                        }
                        //已空
                        if (mDataList.size() == 0) {
                            loadingEmpty();
                        }
                    }
                }

            }

            @Override
            protected void onFinish() {
                hideLoading();
                // complete() is only called while a refresh or load-more is running, so a plain
                // first load or a province switch does not call it.
                if (localRecyclerView.getSwipeRefreshLayout().isRefreshing() || localRecyclerView.isLoadingMore()) {
                    localRecyclerView.complete();
                }
                // This is the only place a successful page reaches the screen, since onSuccess
                // only adds to mDataList.
                localAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the selectable places once into placeList. Each entry keeps the area's id, its name
     * and its type id.
     */
    private void getPlace() {
        Request request = new Request();
        request.setUrl("http://api.mall.example/api/agency/mechanismManage/regional/findArea");
        request.addRequestParam("aid", "3253");
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse jsonResponse = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (jsonResponse.isSuccess()) {
                            // An empty or missing list leaves placeList untouched and skips the
                            // name lookup, so no products are requested.
                            if (jsonResponse.getDataList() != null && jsonResponse.getDataList().length() != 0) {
                                for (int i = 0; i < jsonResponse.getDataList().length(); i++) {
                                    ModelArea modelArea = new ModelArea(jsonResponse.getDataList().getJSONObject(i));
                                    ModelStoreArea modelStoreArea = new ModelStoreArea(modelArea.getId(), modelArea.getValuename(), modelArea.getAreaType().getId());
                                    placeList.add(modelStoreArea);
                                }
                                // Runs only after all places are added, so the name can match any
                                // entry.
                                findIdByName();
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
                // Refreshes the place list whether the request succeeded or not.
                placeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Finds provinceId by exact, case-sensitive match on provinceName. The first match wins and
     * starts the first product load; with no match the grid stays empty.
     */
    private void findIdByName() {

        for (int i = 0, size = placeList.size(); i < size; i++) {
            ModelStoreArea modelStoreArea = placeList.get(i);
            // provinceName is the argument to equals, so a null provinceName never matches and
            // cannot throw here.
            if (modelStoreArea.getName().equals(provinceName)) {
                provinceId = modelStoreArea.getId();
                getLocal();
                break;
            }
        }
    }

    class PlaceAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new ViewHolder(layoutInflater.inflate(R.layout.v30_fragment_place_item, null));
            } else {
                return new ViewHolder(layoutInflater.inflate(R.layout.v30_fragment_place_item, null));
            }

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final int index = position;
            ModelStoreArea modelStoreArea = placeList.get(index);
            // The highlight follows name equality with provinceName, which is why a place click
            // notifies this adapter after changing the name.
            if (modelStoreArea.getName().equals(provinceName)) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.textView.setTextColor(getResources().getColor(R.color.ms_item_soon));
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.textView.setTextColor(getResources().getColor(R.color.cart_item_store_name));
            }
            holder.textView.setText(modelStoreArea.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the click as a place click so the shared listener reads from
                    // placeList.
                    isPlace = true;
                    onItemClickListener.onItemClick(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return placeList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_ntg_place_name);
            icon = (ImageView) itemView.findViewById(R.id.item_ntg_place_icon);
        }


    }


    /**
     * Product cells use the same layout for every item; the holder class decides the left or right
     * column style. The price view is hidden on every bind.
     */
    class LocalAdapter extends RecyclerView.Adapter<ProductViewHolder> {


        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 0) {
                return new ProductLeftViewHolder(layoutInflater.inflate(R.layout.v30_item_ntg_product, null));
            } else {
                return new ProductRightViewHolder(layoutInflater.inflate(R.layout.v30_item_ntg_product, null));
            }
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, final int position) {

            final int index = position;
            ModelLocalNTG modelLocalNTG = mDataList.get(index);
            ImageLoader.getInstance().displayImage(modelLocalNTG.getImg(), holder.imageView);
            holder.nameTextView.setText(modelLocalNTG.getName());
            holder.priceTextView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPlace = false;
                    onItemClickListener.onItemClick(index);
                }
            });


        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Alternates holder types by position; for example, position 5 gives 1 and binds a
            // ProductRightViewHolder, while position 4 gives 0 and a left holder.
            return position % 2;
        }

    }

    /**
     * Shared by both adapters; isPlace, set by whichever adapter was clicked, picks the branch.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int itemPosition) {
            if (isPlace) {
                // Switching place updates the id, the label and the stored name together, so later
                // product clicks pass the new name along as ntg_province.
                ModelStoreArea modelStoreArea = placeList.get(itemPosition);
                provinceId = modelStoreArea.getId();
                cityTextView.setText(modelStoreArea.getName());
                provinceName = modelStoreArea.getName();
                // Paging state is reset, just as on a pull-to-refresh, before the first page for
                // the new province is requested.
                mDataList.clear();
                localRecyclerView.setCanLoadMore(true);
                pagenum = 1;

                getLocal();
                // The panel closes right after the request starts; the results reach the grid in
                // getLocal's onFinish.
                isOpen = false;
                placeLayout.setVisibility(View.GONE);

                placeAdapter.notifyDataSetChanged();
            } else {
                // The bundle carries the product's id, image, details and name, plus the current
                // province name.
                final ModelLocalNTG modelLocalNTG = mDataList.get(itemPosition);
                Bundle bundle = new Bundle();
                String title = modelLocalNTG.getName();
                bundle.putString("ntg_storeid", modelLocalNTG.getId());
                bundle.putString("ntg_banner", modelLocalNTG.getImg());
                bundle.putString("ntg_details", modelLocalNTG.getDetails());
                bundle.putString("ntg_name", title);
                bundle.putString("ntg_province", provinceName);
                // If isNTGPlaceLoading is already set, the product goes back to the caller as a
                // result and this activity closes. Otherwise the flag is set and a new
                // LocalHomeFragment page is opened.
                if (BundleType.isNTGPlaceLoading) {
                    BundleType.isNTGChangeLoding = false;
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // The caller receives the same bundle as extras, with result code 22.
                    getActivity().setResult(22, intent);
                    getActivity().finish();
                } else {
                    BundleType.isNTGPlaceLoading = true;
                    jump(LocalHomeFragment.class.getName(), title, bundle);
                }

            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
