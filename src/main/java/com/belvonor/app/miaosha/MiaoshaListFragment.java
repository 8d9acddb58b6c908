/*
 * Shows one paged seckill product list whose kind and mall come from the "ms_type" and "ms_mall"
 * arguments. initViews attaches the adapter and fires the first request. Load-more raises pageNum,
 * and pull-to-refresh clears the list and restarts at page 1; both go through loadSoonList, which
 * appends parsed ModelMSoon items to soonList, the list the adapter reads. A page shorter than
 * pageSize turns load-more off. Rows render per kill type: remaining stock for type 1, a countdown
 * for type 2 and a badge for type 3. Countdown rows use a per-holder Timer that posts ticks to a
 * Handler, and those timers are cancelled on rebind and on recycle.
 */
package com.belvonor.app.miaosha;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvonor.app.miaosha.model.ModelMSoon;
import com.belvonor.app.service.TimeSync;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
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
import obvara.consumer.store.model.Store;
import obvara.consumer.util.ImageLoader;

/**
 * 秒杀活动列表
 */
public class MiaoshaListFragment extends LoadingFragment {

    private RefreshableRecyclerView refreshView;
    private SoonAdapter adapter;

    /**
     * 1-based page index sent as "pagenum". Only the load-more, refresh and failure paths change
     * it, and the failure path never takes it below 1.
     */
    private int pageNum = 1;
    /**
     * Used both as the "pagesize" request value and as the threshold that detects the last page.
     */
    private final int pageSize = 20;

    /**
     * Holds the ms_type argument. It picks the "sekillType" request value in loadSoonList and the
     * row layout in bindSoon.
     */
    private int killType;
    private int mallType;

    private List<ModelMSoon> soonList;

    /**
     * Overwritten from TimeSync on refresh, in each holder constructor and on each type-2 bind.
     * bindSoon reads it immediately after setting it.
     */
    private long serverTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        setContentView(R.layout.v30_fragment_list);
        findViews();
    }

    private void readArguments() {
        soonList = new ArrayList<>();
        // Arguments must be set before onCreate, because getArguments() is dereferenced here. A
        // missing ms_type reads as 0, which matches no case, so no sekillType is sent and rows get
        // no kind-specific views.
        killType = getArguments().getInt("ms_type");
        mallType = getArguments().getInt("ms_mall", 0);
    }

    @Override
    protected void findViews() {
        refreshView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        adapter = new SoonAdapter();
        refreshView.getRecyclerView().setAdapter(adapter);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts enabled. The first short page turns it off, and only a refresh turns it back on.
        refreshView.setCanLoadMore(true);
        loadSoonList();
    }

    @Override
    protected void registerViews() {
        refreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // The page number goes up before the request and is rolled back on failure, so a
                // failed load-more retries that page on the next attempt.
                pageNum++;
                loadSoonList();
            }
        });
        refreshView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is re-enabled because an earlier short page may have turned it off.
                // Rows are cleared and the adapter notified before the request, so stale rows
                // disappear at once and the new page 1 is not appended after them.
                refreshView.setCanLoadMore(true);
                soonList.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                serverTime = TimeSync.getInstance().getServerTime();
                loadSoonList();
            }
        });
    }

    private void loadSoonList() {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/promotion/salepromoManage/salepromo/findSalePromotAppList");
        params.addParam("pagenum", pageNum + "");
        params.addParam("pagesize", pageSize + "");
        params.addParam("promotionType", "1");
        params.addParam("providerId", Store.getStore().getStoreId());
        // Mall values map as 0→"1", 1→"2", 2→"3" and 4→"4". A value of 3 or any other value sends
        // no "type" parameter at all.
        switch (mallType) {
            case 0:
                params.addParam("type", "1");
                break;
            case 1:
                params.addParam("type", "2");
                break;
            case 2:
                params.addParam("type", "3");
                break;
            case 4:
                params.addParam("type", "4");
                break;

            default:
                break;
        }
        // Kill types 1–3 are sent unchanged as "sekillType". Any other value omits the parameter.
        switch (killType) {
            case 1:
                params.addParam("sekillType", "1");
                break;
            case 2:
                params.addParam("sekillType", "2");
                break;
            case 3:
                params.addParam("sekillType", "3");
                break;

            default:
                break;
        }
        HttpClient.send(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // This guard keeps a failed first-page load at page 1 instead of 0.
                if (pageNum > 1) {
                    pageNum--;
                }
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                // An empty body adds nothing and shows no empty state, but onFinish still ends the
                // refresh or load-more animation and notifies the adapter.
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(message.getResult()));
                        if (responseResult.isSuccess()) {
                            if (responseResult.isSuccess()) {
                                JSONArray jsonArray = responseResult.getDataList();
                                if (jsonArray != null) {
                                    int length = jsonArray.length();
                                    // Results are appended, not replaced. That is why refresh must
                                    // clear soonList before it requests page 1.
                                    for (int i = 0; i < length; i++) {
                                        soonList.add(new ModelMSoon(jsonArray.getJSONObject(i)));
                                    }
                                    // For example, 20 items leave load-more on, while 13 items, or
                                    // 0 items on a later page, turn it off.
                                    if (length < pageSize) {
                                        refreshView.setCanLoadMore(false);
                                    }
                                    // The empty state appears only when page 1 comes back with no
                                    // items. An empty later page only stops load-more.
                                    if (pageNum == 1) {
                                        if (length == 0) {
                                            loadingEmpty();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Items parsed before the failing element stay in soonList. The empty
                        // state is shown only when nothing at all has been loaded.
                        if (soonList.size() == 0) {
                            loadingEmpty();
                        }
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // complete() is called only while a pull-to-refresh or load-more is in progress.
                // notifyDataSetChanged runs after every outcome, success or failure.
                if (refreshView.getSwipeRefreshLayout().isRefreshing() || refreshView.isLoadingMore()) {
                    refreshView.complete();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    OnRecyclerViewListener itemClickListener = new OnRecyclerViewListener() {

        @Override
        public void onItemClick(int position) {
            // position is the one captured when the row was bound. It indexes soonList, which
            // holds the rows in display order.
            ModelMSoon modelMSoon = soonList.get(position);
            showProductDetail(modelMSoon.getProductId());
        }
    };

    class SoonAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSoon((SoonViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSoonViewHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleViewHolder((SoonViewHolder) holder);
        }

        public void emptyHook() {
        }

        @Override
        public int getItemCount() {
            return soonList.size();
        }

        public SoonViewHolder createSoonViewHolder(ViewGroup parent, int viewType) {
            // The row layout is inflated with a null parent.
            return new SoonViewHolder(layoutInflater.inflate(R.layout.v30_ms_item_soon, null));
        }

        public void bindSoon(final SoonViewHolder holder, final int position) {
            ModelMSoon modelMSoon = soonList.get(position);
            // Both prices are formatted with decimalFormat and given a yen sign. The list price
            // goes into a LineTextView.
            holder.msPrice.setText("￥" + decimalFormat.format(modelMSoon.getKillPrice()));
            holder.name.setText(modelMSoon.getCommodityName());

            ImageLoader.loadImageWithPlaceholder(getActivity(), modelMSoon.getCommodityImg(), DiskCacheStrategy.RESULT, R.drawable.loading_default, R.drawable.loading_default, 100, holder.image);
            holder.price.setText("￥" + decimalFormat.format(modelMSoon.getPrice()));
            switch (killType) {
                case 1:
                    holder.otwLayout.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.INVISIBLE);
                    holder.otwText.setText("剩余" + modelMSoon.getSaleCount() + "件");
                    break;
                case 2:
                    // Holders are reused, so any timer left from an earlier bind is cancelled
                    // first. Otherwise two timers would decrement the same remainingSeconds.
                    holder.cancelTimer();
                    serverTime = TimeSync.getInstance().getServerTime();
                    int remainingSeconds = AppUtils.getRemainingSeconds(serverTime, modelMSoon.getStartTime());
                    // A result of -1 switches the row to the text form: AppUtils builds an HTML
                    // countdown string, and the clock layout is hidden. Any other value drives the
                    // live clock.
                    if (remainingSeconds == -1) {
                        String time = AppUtils.getCountdownText(serverTime, modelMSoon.getStartTime());
                        holder.timeText.setText(Html.fromHtml(time));
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.otwLayout.setVisibility(View.INVISIBLE);
                        holder.clockLayout.setVisibility(View.GONE);
                    } else {
                        holder.clockLayout.setVisibility(View.VISIBLE);
                        holder.timeText.setVisibility(View.INVISIBLE);
                        holder.otwLayout.setVisibility(View.INVISIBLE);
                        holder.remainingSeconds = remainingSeconds;
                        // A fresh Timer ticks after 1000 ms and then every 1000 ms, decrementing
                        // remainingSeconds on the timer thread. The view update is posted through
                        // countdownHandler, not done on that thread. For example, a start of 5
                        // reaches -1 on the sixth tick, and the handler then cancels the timer and
                        // hides the clock.
                        holder.timer = new Timer();
                        holder.timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                holder.remainingSeconds--;
                                Message message = new Message();
                                message.what = 1;
                                holder.countdownHandler.sendMessage(message);
                            }
                        };
                        holder.timer.schedule(holder.timerTask, 1000, 1000);
                    }
                    break;
                case 3:
                    holder.icon.setVisibility(View.VISIBLE);
                    if (modelMSoon.getSaleCount() == 0) {
                        holder.icon.setImageResource(R.drawable.ms_home_ysq);
                    } else {
                        holder.icon.setImageResource(R.drawable.ms_home_yjs);
                    }
                    break;

                default:
                    break;
            }
            // The click listener captures the position as it was at bind time, and the click is
            // routed to itemClickListener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
        }

        public void recycleViewHolder(SoonViewHolder holder) {
            // Cancelling here stops a recycled row's countdown, so it does not keep ticking
            // against a holder that is waiting for reuse.
            super.onViewRecycled(holder);
            holder.cancelTimer();
        }
    }

    class SoonViewHolder extends RecyclerView.ViewHolder {

        ImageView image, icon;
        TextView name, msPrice;
        LineTextView price;
        TextView timeText, otwText;
        RelativeLayout clockLayout, otwLayout;
        TextView hourText, minuteText;

        int remainingSeconds;

        Timer timer;

        TimerTask timerTask;

        public SoonViewHolder(View itemView) {
            super(itemView);
            serverTime = TimeSync.getInstance().getServerTime();
            image = (ImageView) itemView.findViewById(R.id.ms_item_soon_img);
            icon = (ImageView) itemView.findViewById(R.id.ms_item_soon_icon);
            name = (TextView) itemView.findViewById(R.id.ms_item_soon_name);
            msPrice = (TextView) itemView.findViewById(R.id.ms_item_soon_msprice);
            price = (LineTextView) itemView.findViewById(R.id.ms_item_soon_price);
            timeText = (TextView) itemView.findViewById(R.id.ms_item_soon_time);
            otwText = (TextView) itemView.findViewById(R.id.ms_item_soon_otwtv);
            clockLayout = (RelativeLayout) itemView.findViewById(R.id.ms_item_soon_clocklayout);
            otwLayout = (RelativeLayout) itemView.findViewById(R.id.ms_item_soon_otwlayout);
            hourText = (TextView) itemView.findViewById(R.id.detail_kill_time_s);
            minuteText = (TextView) itemView.findViewById(R.id.detail_kill_time_m);
        }

        /**
         * Runs on the thread where the holder was constructed. The hour and minute text is
         * refreshed on every tick before the sign check, so the tick that reaches -1 still sets
         * the text, and then the timer is stopped and the clock hidden.
         */
        Handler countdownHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        hourText.setText(AppUtils.getHourText(remainingSeconds));
                        minuteText.setText(AppUtils.getMinuteText(remainingSeconds));
                        if (remainingSeconds < 0) {
                            timer.cancel();
                            clockLayout.setVisibility(View.GONE);
                        }
                }
            }
        };

        /**
         * Safe to call before any timer exists. A cancelled timer stays referenced, and calling
         * cancel on it again has no effect.
         */
        public void cancelTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The adapter is detached from the RecyclerView before the base class destroy runs.
        refreshView.getRecyclerView().setAdapter(null);
        super.onDestroy();
    }
}
