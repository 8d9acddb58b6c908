/*
 * Shows one paged list of flash-sale products, fetched from the server for the sale state given by
 * the ms_type argument (1, 2 or 3, per the comment in getMSList). onCreate reads the type, sets
 * the layout and reaches initViews, which attaches the adapter and loads the first page. Load-more
 * and pull-to-refresh both call getMSList again, and its listener appends the parsed items to
 * mDataList and refreshes the adapter. Rows of type 2 run a per-row countdown on a Timer whose
 * ticks reach the UI through the holder's Handler, and every such Timer is tracked in timers so
 * that onDestroy can cancel them.
 */
package com.belvonor.app.localbusiness.shop;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.miaosha.model.ModelMSoon;
import com.belvonor.app.service.TimeSync;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.app.tool.AppUtils;
import obvara.consumer.store.model.Store;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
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

import obvara.consumer.base.BaseNotifyFragment;

public class LocalShopMiaoshaFragment extends BaseNotifyFragment {

    private RefreshableRecyclerView recyclerView;
    private MiaoShaAdapter msAdapter;
    private List<ModelMSoon> mDataList;
    /**
     * Every Timer started by a countdown row is added here and stays until onDestroy cancels them
     * all.
     */
    private final List<Timer> timers = new ArrayList<>();
    /**
     * page starts at 1 and goes up by one on each load-more; it goes back one when that load
     * fails, and back to 1 on pull-to-refresh.
     */
    private int type, page = 1;
    /**
     * Sent as pagesize; a response with fewer items than this marks the last page.
     */
    private final int pageNum = 20;
    /**
     * Server time from TimeSync, refreshed on pull-to-refresh, in each holder constructor and
     * before each countdown is computed.
     */
    private long systemTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.v30_fragment_list);
        findViews();
    }


    private void init() {
        mDataList = new ArrayList<>();
        // The arguments must be set and hold ms_type, as LocalShopKillFragment does. If the key is
        // missing, getInt returns 0, no sekillType parameter is sent and rows get no type-specific
        // views.
        type = getArguments().getInt("ms_type");
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        msAdapter = new MiaoShaAdapter();
        recyclerView.getRecyclerView().setAdapter(msAdapter);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        // Load-more starts enabled, and onSuccess turns it off once a short page arrives.
        recyclerView.setCanLoadMore(true);
        getMSList();
    }

    @Override
    protected void registerViews() {
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // page is advanced before the request, so onFail steps it back and a later
                // load-more asks for the same page again.
                page++;
                getMSList();
            }
        });
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the adapter notified at once, so no row is bound against
                // stale data while page 1 is fetched again.
                mDataList.clear();
                msAdapter.notifyDataSetChanged();
                page = 1;
                recyclerView.setCanLoadMore(true);
                systemTime = TimeSync.getInstance().getServerTime();
                getMSList();
            }
        });
    }

    private void getMSList() {
        Request request = new Request();
        request.setUrl("http://mall.example/hapi/promotion/salepromoManage/salepromo/findSalePromotAppList");
        request.addRequestParam("pagenum", String.valueOf(page));
        request.addRequestParam("pagesize", String.valueOf(pageNum));
        request.addRequestParam("promotionType", "1");
        request.addRequestParam("providerId", Store.getStore().getStoreId());
        request.addRequestParam("type", "4");
        // sekillType equals type for 1, 2 and 3; for any other value the parameter is not sent.
        switch (type) {//类型(1进行中，2即将开始，3已结束)
            case 1:
                request.addRequestParam("sekillType", "1");
                break;
            case 2:
                request.addRequestParam("sekillType", "2");
                break;
            case 3:
                request.addRequestParam("sekillType", "3");
                break;
        }
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Only a load-more page is rolled back and page 1 stays at 1. For example, a
                // failed page 3 leaves page at 2.
                if (page > 1) {
                    page--;
                }
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty result body leaves mDataList unchanged.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (response.isSuccess()) {
                            if (response.isSuccess()) {
                                JSONArray array = response.getDataList();
                                if (array != null) {
                                    int length = array.length();
                                    for (int i = 0; i < length; i++) {
                                        // Items are appended and never replace earlier pages; only
                                        // pull-to-refresh clears the list before page 1 is
                                        // requested again.
                                        mDataList.add(new ModelMSoon(array.getJSONObject(i)));
                                    }
                                    // With pageNum 20, a page of 13 items means there is no
                                    // further page, so load-more is switched off; a full page of
                                    // 20 leaves it on.
                                    if (length < pageNum) {
                                        recyclerView.setCanLoadMore(false);
                                    }
                                    // The empty view is shown only when the first page has no
                                    // items; an empty later page just stops load-more.
                                    if (page == 1 && length == 0) {
                                        loadingEmpty();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error shows the empty view only when nothing was loaded before,
                        // so earlier pages stay visible.
                        if (mDataList.size() == 0) {
                            loadingEmpty();
                        }
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                // Only a running refresh or load-more is completed, while the adapter is refreshed
                // after every request either way.
                if (recyclerView.getSwipeRefreshLayout().isRefreshing() || recyclerView.isLoadingMore()) {
                    recyclerView.complete();
                }
                msAdapter.notifyDataSetChanged();
            }
        });
    }

    OnRecyclerViewListener onRecyclerViewListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            // The position is captured at bind time and can be stale, for example after a refresh
            // cleared the list, so out-of-range positions are ignored.
            if (position >= mDataList.size()) {
                return;
            }
            ModelMSoon soon = mDataList.get(position);
            showProductDetail(soon.getProductId());
        }
    };


    class MiaoShaAdapter extends RecyclerView.Adapter<MiaoShaViewHolder> {

        @Override
        public MiaoShaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MiaoShaViewHolder(layoutInflater.inflate(R.layout.v30_ms_item_soon, null));
        }

        @Override
        public void onBindViewHolder(MiaoShaViewHolder holder, final int position) {
            ModelMSoon soons = mDataList.get(position);
            holder.msPriceTv.setText("￥" + decimalFormat.format(soons.getKillPrice()));
            holder.nameTv.setText(soons.getCommodityName());
            ImageLoader.getInstance().displayImage(soons.getCommodityImg(), holder.msImg);
            holder.priceTv.setText("￥" + decimalFormat.format(soons.getPrice()));
            // type is fixed for the fragment, so every row in one list takes the same branch and a
            // recycled holder never has to undo another branch's visibility changes.
            switch (type) {
                case 1:
                    //进行中
                    holder.otwLayout.setVisibility(View.VISIBLE);
                    holder.soonTv.setVisibility(View.INVISIBLE);
                    holder.otwTv.setText("剩余" + soons.getSaleCount() + "件");
                    break;
                case 2:
                    //即将秒杀
                    if (holder.timer != null) {
                        holder.timer.cancel();
                    }
                    systemTime = TimeSync.getInstance().getServerTime();
                    // A result of -1 selects the text branch; any other value is taken as the
                    // seconds left and counted down.
                    int second = AppUtils.getRemainingSeconds(systemTime, soons.getStartTime());
                    if (second == -1) {//展示文字提示
                        String date = AppUtils.getCountdownText(systemTime, soons.getStartTime());
                        holder.soonTv.setText(Html.fromHtml(date));
                        holder.soonTv.setVisibility(View.VISIBLE);
                        holder.otwLayout.setVisibility(View.INVISIBLE);
                    } else {//执行倒计时
                        holder.clockLayout.setVisibility(View.VISIBLE);
                        holder.soonTv.setVisibility(View.INVISIBLE);
                        holder.otwLayout.setVisibility(View.INVISIBLE);
                        holder.second = second;
                        // A new Timer and a new TimerTask are started on every bind, since a
                        // TimerTask can be scheduled only once.
                        holder.task = holder.newTask();
                        holder.timer = new Timer();
                        timers.add(holder.timer);
                        // The first tick comes after 1000 ms and then one every 1000 ms, so second
                        // drops by one per second.
                        holder.timer.schedule(holder.task, 1000, 1000);
                    }
                    break;
                case 3:
                    //已结束
                    holder.icon.setVisibility(View.VISIBLE);
                    // In the ended list, a sale count of 0 selects the ms_home_ysq image and any
                    // other count selects the ms_home_yjs image.
                    if (soons.getSaleCount() == 0) {
                        holder.icon.setImageResource(R.drawable.ms_home_ysq);
                    } else {
                        holder.icon.setImageResource(R.drawable.ms_home_yjs);
                    }
                    break;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerViewListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    class MiaoShaViewHolder extends RecyclerView.ViewHolder {
        ImageView msImg, icon;
        TextView nameTv, msPriceTv, soonTv, otwTv, clockTv;
        LineTextView priceTv;
        RelativeLayout clockLayout, otwLayout;
        /**
         * Seconds left for this row's countdown, set on bind and lowered by the task on the Timer
         * thread.
         */
        int second;
        Timer timer;

        TimerTask task;

        /**
         * A fresh task is built for each schedule. Each run lowers second by one and posts message
         * 1, so the view is updated through handler rather than on the Timer thread.
         */
        private TimerTask newTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    second--;
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }

        /**
         * Created with no Looper argument, so it is bound to the thread that builds the holder,
         * which is the thread RecyclerView uses to create views.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        clockTv.setText(AppUtils.formatSecond(second));
                        // The text is set before the check. For example, starting from 2 the row
                        // shows 1, 0 and -1, and on the -1 tick the Timer is stopped and the clock
                        // hidden.
                        if (second < 0) {
                            timer.cancel();
                            clockLayout.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };

        public MiaoShaViewHolder(View itemView) {
            super(itemView);
            systemTime = TimeSync.getInstance().getServerTime();
            msImg = (ImageView) itemView.findViewById(R.id.ms_item_soon_img);
            icon = (ImageView) itemView.findViewById(R.id.ms_item_soon_icon);
            nameTv = (TextView) itemView.findViewById(R.id.ms_item_soon_name);
            msPriceTv = (TextView) itemView.findViewById(R.id.ms_item_soon_msprice);
            priceTv = (LineTextView) itemView.findViewById(R.id.ms_item_soon_price);
            soonTv = (TextView) itemView.findViewById(R.id.ms_item_soon_time);
            otwTv = (TextView) itemView.findViewById(R.id.ms_item_soon_otwtv);
            clockLayout = (RelativeLayout) itemView.findViewById(R.id.ms_item_soon_clocklayout);
            clockTv = (TextView) itemView.findViewById(R.id.ms_item_soon_clock);
            otwLayout = (RelativeLayout) itemView.findViewById(R.id.ms_item_soon_otwlayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancelling every tracked Timer stops countdowns that would otherwise keep posting to the
        // views of a destroyed fragment.
        for (Timer timer : timers) {
            timer.cancel();
        }
        timers.clear();
        super.onDestroy();
    }
}
