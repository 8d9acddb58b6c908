/*
 * Shows sale promotion items in a two-column grid, fetched page by page from a remote list
 * endpoint and filtered by a type code and a provider id. Both come from the fragment arguments
 * and default to TYPE_ALL and the current store's id. Pull-to-refresh goes through refresh, which
 * resets paging and the list; load-more calls getSaleSpecial directly. Each successful response
 * appends parsed ModelSale entries to saleSpecials, the list that SpecialAdapter reads. A page
 * shorter than pagesize turns load-more off, and the adapter alternates left and right holders by
 * position parity to give each column its own margins.
 */
package obvara.consumer.product.ui;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.main.model.ModelSale;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.LineTextView;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.tools.ScreenUtil;

/**
 * 特价精选
 */

public class SaleSpecialFragment extends BaseNotifyFragment {

    /**
     * Type codes are sent unchanged as the "type" request parameter, and callers pick one through
     * the "type" argument.
     */
    public static final int TYPE_ALL = 1;
    public static final int TYPE_YI_MALL = 2;
    public static final int TYPE_YI_CIRCLE = 3;
    public static final int TYPE_YI_SHOP = 4;

    private int type = TYPE_ALL;

    /**
     * Evaluated when the fragment instance is constructed; a "providerId" argument replaces it in
     * init.
     */
    private String providerId = Store.getStore().getStoreId();

    private RefreshableRecyclerView recyclerView;
    private SpecialAdapter specialAdapter;

    /**
     * Shared by the response handler, which appends pages, refresh, which clears it, and the
     * adapter, which reads count and items by position.
     */
    private List<ModelSale> saleSpecials;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        // init must run before findViews, because initViews attaches specialAdapter, which init
        // creates.
        init();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SaleSpecialFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SaleSpecialFragment.class.getName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here rather than in onCreate; because refresh resets paging, a
        // recreated view starts again from page 1 instead of appending to old results.
        refresh();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                type = bundle.getInt("type");
            }
            if (bundle.containsKey("providerId")) {
                providerId = bundle.getString("providerId");
            }
        }
        saleSpecials = new ArrayList<>();
        specialAdapter = new SpecialAdapter();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.getRecyclerView().setAdapter(specialAdapter);
    }

    @Override
    protected void registerViews() {
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                getSaleSpecial();
            }
        });
    }

    private void refresh() {
        // Reset to 0 so that the increment in getSaleSpecial requests page 1.
        pagenum = 0;
        saleSpecials.clear();
        // Notifying right after clearing keeps the adapter from binding positions that no longer
        // exist while the request is in flight.
        specialAdapter.notifyDataSetChanged();
        // A short last page may have turned load-more off, so a refresh turns it back on.
        recyclerView.setCanLoadMore(true);
        getSaleSpecial();
    }

    /**
     * pagenum is increased before the request is sent, so pages are 1-based. A failed request
     * rolls it back, so the next load-more call asks for the same page again.
     */
    private void getSaleSpecial() {
        pagenum++;
        Request request = new Request();
        request.setUrl("http://api.mall.example/hapi/promotion/salepromoManage/salepromo/findSalePromotAppList");
        // pagenum and pagesize are not declared here and come from the base class.
        request.addRequestParam("pagenum", String.valueOf(pagenum));
        request.addRequestParam("pagesize", String.valueOf(pagesize));
        // This value is fixed for every request, whatever type is selected.
        request.addRequestParam("promotionType", "2");
        request.addRequestParam("providerId", providerId);
        request.addRequestParam("type", String.valueOf(type));
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoadingWithBackground();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                pagenum--;
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty body skips parsing and falls through to the empty-state check below.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse jsonResponse = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (jsonResponse.isSuccess()) {
                            // With pagesize 10, a page of 7 items turns load-more off. A page of
                            // exactly 10 leaves it on, and if the next page then returns 0 items,
                            // that call turns it off and appends nothing.
                            if (jsonResponse.getDataList().length() < pagesize) {
                                recyclerView.setCanLoadMore(false);
                            }
                            for (int i = 0; i < jsonResponse.getDataList().length(); i++) {
                                saleSpecials.add(new ModelSale(jsonResponse.getDataList().optJSONObject(i)));
                            }
                            // Returning here skips the empty-state check once any items are shown.
                            if (!saleSpecials.isEmpty()) {
                                specialAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This runs for an empty body, a response that is not a success, a JSON error, or
                // a successful page that adds nothing. The empty state appears only when no items
                // have been loaded at all, so a bad later page leaves earlier items visible.
                if (saleSpecials.isEmpty()) {
                    loadingEmpty();
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // Tells the widget that this refresh or load-more round is over, so the next
                // gesture can start another one.
                recyclerView.complete();
            }
        });
    }

    public class SpecialAdapter extends RecyclerView.Adapter<SpecialViewHolder> {

        @Override
        public SpecialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Even positions return view type 0 and get LeftViewHolder; odd positions get
            // RightViewHolder, which matches the two-column grid. Both inflate the same layout
            // without a parent, and the margins are set in the holder constructors.
            if (viewType==0) {
                return new LeftViewHolder(layoutInflater.inflate(R.layout.v227_item_sale_tejia, null));
            }
            return new RightViewHolder(layoutInflater.inflate(R.layout.v227_item_sale_tejia, null));
        }

        @Override
        public void onBindViewHolder(SpecialViewHolder holder, int position) {
            final ModelSale saleSpecial = saleSpecials.get(position);
            ImageLoader.getInstance().displayImage(getSmallImageUrl(saleSpecial.getCommodityImg()), holder.imageView);
            holder.nameTextView.setText(saleSpecial.getCommodityName());
            // A price of zero or less shows "---" instead of a formatted amount; the same rule
            // applies to the original price below.
            if (saleSpecial.getKillPrice() > 0) {
                holder.priceTextView.setText("￥" + decimalFormat.format(saleSpecial.getKillPrice()));
            } else {
                holder.priceTextView.setText("---");
            }
            if (saleSpecial.getPrice() > 0) {
                holder.originalPriceTextView.setText("￥" + decimalFormat.format(saleSpecial.getPrice()));
            } else {
                holder.originalPriceTextView.setText("---");
            }
            // A new listener is made on every bind, so it captures the item now at this position
            // even when the holder is reused.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProductDetail(saleSpecial.getProductId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return saleSpecials.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Gives 0 for the left column and 1 for the right, which is how onCreateViewHolder
            // chooses the holder.
            return position % 2;
        }
    }

    class SpecialViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameTextView;
        private TextView priceTextView;
        private LineTextView originalPriceTextView;

        public SpecialViewHolder(View itemView) {
            super(itemView);
            this.imageView = ((ImageView) itemView.findViewById(R.id.item_home_product_image));
            this.nameTextView = ((TextView) itemView.findViewById(R.id.item_home_product_name));
            this.priceTextView = ((TextView) itemView.findViewById(R.id.item_home_product_price));
            this.originalPriceTextView = ((LineTextView) itemView.findViewById(R.id.item_home_product_price_original));
            // The 24dp subtracted is the two outer 8dp margins plus the two inner 4dp margins set
            // by the subclasses, and the remaining width is split between two columns. For
            // example, if dip2px(24) gives 72 on a 1080-pixel screen, w is (1080 - 72) / 2 = 504.
            // The image height is set to w so that it roughly matches the cell width.
            int w = (int) ((ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(24)) / 2f);
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
            this.imageView.setLayoutParams(imageLayoutParams);
        }
    }

    public class RightViewHolder extends SpecialViewHolder {

        public RightViewHolder(View itemView) {
            super(itemView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 4dp inner left margin and an 8dp outer right margin; together with LeftViewHolder
            // this gives an 8dp gap between columns and 8dp at both screen edges.
            layoutParams.setMargins(ScreenUtil.dip2px(4), ScreenUtil.dip2px(8), ScreenUtil.dip2px(8), 0);
            itemView.setLayoutParams(layoutParams);
        }
    }

    public class LeftViewHolder extends SpecialViewHolder {

        public LeftViewHolder(View itemView) {
            super(itemView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Mirror of RightViewHolder: 8dp on the outer left and 4dp on the inner right.
            layoutParams.setMargins(ScreenUtil.dip2px(8), ScreenUtil.dip2px(8), ScreenUtil.dip2px(4), 0);
            itemView.setLayoutParams(layoutParams);
        }
    }

}
