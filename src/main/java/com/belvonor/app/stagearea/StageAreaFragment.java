/*
 * A paged, two-column product grid with a banner header above it, backed by the shared sales list.
 * refresh resets the page counter and the list, then calls loadNextPage. Each request's callbacks
 * append rows, mark the list as empty or stop further load-more. Pull-to-refresh calls refresh,
 * and scrolling to the end calls loadNextPage. The adapter maps list position 0 to the header and
 * position n to sales[n-1].
 */
package com.belvonor.app.stagearea;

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

import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stagearea.item.LeftItemHolder;
import com.belvonor.app.stagearea.item.ProductItemHolder;
import com.belvonor.app.stagearea.item.RightItemHolder;
import com.belvonor.app.main.model.ModelSale;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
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
import obvara.consumer.view.Notify;

public class StageAreaFragment extends LoadingFragment {

    private RefreshableRecyclerView listView;
    private StageAreaAdapter adapter;
    private List<ModelSale> sales;

    /**
     * The order of the view types matters. The span lookup treats any type below leftItemViewType
     * as full-width, so the header must stay the smallest value.
     */
    private final int headerViewType = 11;
    private final int leftItemViewType = 12;
    private final int rightItemViewType = 13;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_staging_area);
        // The adapter and list are created here, before onViewCreated calls initViews and attaches
        // the adapter to the RecyclerView.
        initAdapter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts once the activity exists, because loadNextPage passes
        // getActivity() to the request and the store lookup.
        refresh();
    }

    @Override
    protected void initViews() {
        findViews();
        registerViews();
        // Adds a text button that opens StageAreaExplainFragment in a container activity, passing
        // the class name and a title string.
        addTextButton("说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startContainer(getActivity(), StageAreaExplainFragment.class.getName(), "分期专区是个什么鬼？");
            }
        });
        listView.setTopPadding(4);
        listView.setCanLoadMore(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header gets 2 of the 2 spans and fills the row. Each product gets 1 span, so
                // products pair up left and right.
                int type = listView.getRecyclerView().getAdapter().getItemViewType(position);
                if (type < leftItemViewType) {
                    return 2;
                }
                return 1;
            }
        });
        listView.getRecyclerView().setLayoutManager(gridLayoutManager);
        listView.getRecyclerView().setVerticalScrollBarEnabled(false);
        listView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        listView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            protected void onLoadMore() {
                loadNextPage();
            }
        });
    }

    @Override
    protected void findViews() {
        listView = (RefreshableRecyclerView) findViewById(R.id.stage_area_recycle_view);
    }

    private void initAdapter() {
        sales = new ArrayList<>();
        adapter = new StageAreaAdapter();
    }

    private void refresh() {
        // Setting pagenum to 0 means the pre-increment in loadNextPage asks for page 1. That in
        // turn lets onStart show the swipe spinner.
        pagenum = 0;
        sales.clear();
        adapter.notifyDataSetChanged();
        // Load-more is turned back on because an earlier short page may have turned it off.
        listView.setCanLoadMore(true);
        loadNextPage();
    }

    private void loadNextPage() {
        // The page number is raised before sending the request, and onFail lowers it again, so a
        // retry asks for the same page.
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/product/productManage/commodity/findCommodityInstallment");
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("pagesize", String.valueOf(pagesize));
        params.addParam("spId", Store.getStore().getStoreId());
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                if (pagenum == 1) {
                    listView.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                pagenum--;
                // The empty state is shown only when nothing has loaded yet, so a failed later
                // page leaves the rows already shown in place.
                if (sales.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(message.getResult()));
                        if (result.isSuccess()) {
                            JSONArray array = result.getDataList();
                            // A page shorter than pagesize is taken as the last one. For example,
                            // with pagesize 10 and 7 items returned, load-more turns off.
                            if (array.length() < pagesize) {
                                listView.setCanLoadMore(false);
                            }
                            for (int i = 0; i < array.length(); i++) {
                                sales.add(new ModelSale(array.optJSONObject(i)));
                            }
                            // When rows exist it refreshes the list and returns early. Otherwise
                            // it falls through to the empty check below, and a parse error or
                            // empty body also ends up there.
                            if (!sales.isEmpty()) {
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        } else {
                            Notify.show(result.getMessage());
                            loadingEmpty();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (sales.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                // Called once the request ends, whichever callback ran before it.
                listView.complete();
            }
        });
    }

    public class StageAreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case headerViewType:
                    // The default case below also builds a RightItemHolder, so an unknown type
                    // still gets a product cell.
                    holder = new StageAreaHeaderHolder(layoutInflater.inflate(R.layout.layout_stage_area_header, null));
                    break;
                case leftItemViewType:
                    holder = new LeftItemHolder(layoutInflater.inflate(R.layout.item_stage_area_list, null));
                    break;
                case rightItemViewType:
                    holder = new RightItemHolder(layoutInflater.inflate(R.layout.item_stage_area_list, null));
                    break;
                default:
                    holder = new RightItemHolder(layoutInflater.inflate(R.layout.item_stage_area_list, null));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            switch (getItemViewType(position)) {
                case headerViewType:
                    StageAreaHeaderHolder headerHolder = (StageAreaHeaderHolder) holder;
                    ImageLoader.loadImageRes(getActivity(), R.mipmap.stage_area_banner, headerHolder.imageView);
                    break;
                case leftItemViewType:
                case rightItemViewType:
                default:
                    ProductItemHolder productHolder = (ProductItemHolder) holder;
                    // The header takes position 0, so product rows are offset by one. Position 1
                    // shows sales[0] in the left column and position 2 shows sales[1] in the
                    // right.
                    ModelSale sale = sales.get(position - 1);
                    // A put type of "0" shows the tag image; any other value hides it. The
                    // visibility is set both ways because holders are recycled.
                    if ("0".equals(sale.getPutType())) {
                        productHolder.tagView.setVisibility(View.VISIBLE);
                    } else {
                        productHolder.tagView.setVisibility(View.GONE);
                    }
                    ImageLoader.loadImage(getActivity(), getSmallImageUrl(sale.getCommodityImg()), productHolder.imageView);
                    productHolder.nameView.setText(sale.getCommodityName());
                    double spPrice = sale.getSpPrice();
                    // The spPrice is shown when it is nonzero; a value of exactly 0 falls back to
                    // getPrice.
                    if (spPrice != 0) {
                        productHolder.priceView.setText("￥" + decimalFormat.format(spPrice));
                    } else {
                        productHolder.priceView.setText("￥" + decimalFormat.format(sale.getPrice()));
                    }
                    productHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int i = position - 1;
                            // The position is fixed when the row is bound, so the range check
                            // stops the click from reading past the list if a refresh has cleared
                            // it since then.
                            if (i >= 0 & i < sales.size()) {
                                showProductDetail(sales.get(i).getProductId(), true);
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The extra slot is for the header. An empty list still shows one row, the banner.
            return sales.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header. After that, odd positions go to the left column and even
            // positions to the right, which matches the 2-span grid.
            if (position < 1) {
                return headerViewType;
            } else if (position % 2 == 1) {
                return leftItemViewType;
            } else {
                return rightItemViewType;
            }
        }
    }

    public class StageAreaHeaderHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public StageAreaHeaderHolder(final View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.stage_area_image);
            adjustImageSize();
        }

        private void adjustImageSize() {
            // The banner is sized to full screen width and a third of that as height. For example,
            // a 1080 px screen gives 1080 × 360.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(), DensityUtils.getScreenWidth() / 3);
            imageView.setLayoutParams(layoutParams);
        }
    }
}
