/*
 * Lists a store's promotion items one per row, with pull-to-refresh and load-more paging. onCreate
 * sets the layout and reads the store id, and that step also finds, initialises and registers the
 * views; onViewCreated then fetches page one. Load-more advances pagenum, while a refresh resets
 * it to 1, clears seckillList and turns load-more back on. Both then call loadSeckills, which
 * appends each reply to seckillList. The inner adapter draws its rows straight from seckillList,
 * and each row's view holder keeps timer fields and a countdown handler that stop when the row is
 * recycled.
 */
package com.belvonor.app.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.app.shop.model.SupplyScSales;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
import com.belvonor.library.ui.widget.LineTextView;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.OnRecyclerViewListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.ImageLoader;

public class StoreSeckillListFragment extends LoadingFragment {

    private List<SupplyScSales> seckillList = new ArrayList<>();
    private RefreshableRecyclerView refreshList;
    private FullyGridLayoutManager gridLayoutManager;
    private SeckillAdapter adapter;

    private String storeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_fragment_list);
        loadArguments();
    }

    private void loadArguments() {
        // Paging starts at page one with 20 items per page.
        pagenum = 1;
        pagesize = 20;
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("shop_store_tag")) {
                storeId = arguments.getString("shop_store_tag");
            }
        }
        // Views are set up here, inside onCreate, so the list and its listeners exist by the time
        // onViewCreated asks for data.
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        refreshList = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A grid with one column gives a plain vertical list.
        refreshList.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        // Load-more starts on, and only a short page turns it off, until a refresh turns it back
        // on.
        refreshList.setCanLoadMore(true);
        adapter = new SeckillAdapter();
        refreshList.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        refreshList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // Advances first, and onFail steps back on failure so the next load-more asks for
                // the same page.
                pagenum++;
                loadSeckills();
            }
        });
        refreshList.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the rows and notifies the adapter before the request, so old rows
                // disappear at once. Load-more is turned back on in case a short page had turned
                // it off.
                pagenum = 1;
                seckillList.clear();
                adapter.notifyDataSetChanged();
                refreshList.setCanLoadMore(true);
                loadSeckills();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSeckills();
    }

    private void loadSeckills() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.example/hapi/promotion/salepromoManage/salepromo/findShopSaleList");
        requestParams.addParam("pagenum", String.valueOf(pagenum));
        requestParams.addParam("pagesize", String.valueOf(pagesize));
        requestParams.addParam("spId", storeId);
        requestParams.addParam("promotionType", "1");
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // On a later page, a failure only undoes the page advance and keeps the rows
                // already shown. On page one the empty state is shown instead.
                if (pagenum > 1) {
                    pagenum--;
                } else {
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
                                JSONArray jsonArray = result.getDataList();
                                if (jsonArray != null) {
                                    int size = jsonArray.length();
                                    for (int i = 0; i < size; i++) {
                                        seckillList.add(new SupplyScSales(jsonArray.getJSONObject(i)));
                                    }
                                    // Fewer items than pagesize, for example 7 against 20, means
                                    // this was the last page, so load-more is turned off until a
                                    // refresh.
                                    if (size < pagesize) {
                                        refreshList.setCanLoadMore(false);
                                    }
                                    // Page one with no items shows the empty state. A later empty
                                    // page only stops paging, through the check above.
                                    if (pagenum == 1 && size == 0) {
                                        loadingEmpty();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error shows the empty state on whichever page it happens.
                        loadingEmpty();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // Ends whichever indicator started this request, pull-to-refresh or load-more, and
                // then redraws the rows so any appended items appear.
                if (refreshList.getSwipeRefreshLayout().isRefreshing() || refreshList.isLoadingMore()) {
                    refreshList.complete();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    OnRecyclerViewListener itemClickListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            // position is the one captured when the row was bound, and it indexes seckillList
            // directly.
            SupplyScSales seckill = seckillList.get(position);
            showProductDetail(seckill.getProductId());
        }
    };

    class SeckillAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemView only ever builds a SeckillViewHolder.
            bindItem((SeckillViewHolder) holder, position);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleItem((SeckillViewHolder) holder);
        }

        public SeckillViewHolder createItemView(ViewGroup parent, int position) {
            return new SeckillViewHolder(layoutInflater.inflate(R.layout.v30_ms_item_soon, null));
        }

        public void bindItem(SeckillViewHolder holder, int position) {
            final SupplyScSales seckill = seckillList.get(position);
            // Both prices go through decimalFormat with a ￥ prefix. The row shows the remaining
            // count in waitLayout and hides timeText.
            holder.seckillPriceText.setText("￥" + decimalFormat.format(seckill.getKillPrice()));
            holder.nameText.setText((seckill.getCommodityName()));
            ImageLoader.loadImage(getActivity(), seckill.getCommodityImg(), holder.imageView);
            holder.originalPriceText.setText("￥" + decimalFormat.format(seckill.getPrice()));
            holder.waitLayout.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.INVISIBLE);
            holder.waitText.setText("剩余" + seckill.getSaleCount() + "件");
            // A new listener is set on each bind, replacing the one from the row's previous item
            // and capturing this position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
        }

        public void recycleItem(SeckillViewHolder holder) {
            // Calls the base onViewRecycled, then stops this holder's timer so it does not keep
            // running for a row that gets reused.
            super.onViewRecycled(holder);
            holder.cancelTimer();
        }

        @Override
        public int getItemCount() {
            return seckillList.size();
        }
    }

    class SeckillViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView, iconView;
        TextView nameText, seckillPriceText, timeText, waitText;

        TextView hourText, minuteText;
        /**
         * Read by countdownHandler; a value below zero ends the countdown.
         */
        int remainSeconds;
        LineTextView originalPriceText;
        RelativeLayout clockLayout, waitLayout;

        Timer timer;
        TimerTask timerTask;

        // Updates the countdown; hides the clock once the time has run out
        Handler countdownHandler = new Handler() {
            // Built with the no-argument Handler constructor, so it delivers on the looper of the
            // thread that created the holder. Only messages with what equal to 1 do anything.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        hourText.setText(AppUtils.formatHour(remainSeconds));
                        minuteText.setText(AppUtils.formatMinute(remainSeconds));
                        if (remainSeconds < 0) {
                            timer.cancel();
                            clockLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        public SeckillViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ms_item_soon_img);
            iconView = (ImageView) itemView.findViewById(R.id.ms_item_soon_icon);
            nameText = (TextView) itemView.findViewById(R.id.ms_item_soon_name);
            seckillPriceText = (TextView) itemView.findViewById(R.id.ms_item_soon_msprice);
            originalPriceText = (LineTextView) itemView.findViewById(R.id.ms_item_soon_price);
            timeText = (TextView) itemView.findViewById(R.id.ms_item_soon_time);
            waitText = (TextView) itemView.findViewById(R.id.ms_item_soon_otwtv);
            clockLayout = (RelativeLayout) itemView.findViewById(R.id.ms_item_soon_clocklayout);
            waitLayout = (RelativeLayout) itemView.findViewById(R.id.ms_item_soon_otwlayout);
            hourText = (TextView) itemView.findViewById(R.id.detail_kill_time_s);
            minuteText = (TextView) itemView.findViewById(R.id.detail_kill_time_m);
        }

        /**
         * A holder whose timer was never set is skipped, so recycling works for every row.
         */
        public void cancelTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }
    }
}
