/*
 * Shows a paged, pull-to-refresh list of coupons for the current store and lets a logged-in member
 * claim them. onResume and pull-to-refresh call reload, which empties the list and restarts
 * paging, and load-more calls loadCoupons for the next page. For each coupon, getItemViewType and
 * getCouponBackground run the same checks on claim state, stock and start time against TimeSync's
 * server time. getItemViewType uses them to pick the row layout and getCouponBackground to pick
 * the right-hand image. A tap on that image either opens CouponActivityFragment or claims the
 * coupon through receiveCoupon. All row sizes are computed once from the screen width and shared
 * by every holder.
 */
package com.belvonor.app.coupon;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.service.TimeSync;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.CouponTimerView;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;

public class CouponCenterFragment2 extends LoadingFragment {

    /**
     * View types from getItemViewType. Red rows are coupons with isHas 2 that are in stock, and 3
     * and 4 add a countdown to the start time. Blue rows are claimed or out-of-stock coupons, and
     * the spacer is the extra last row.
     */
    private static final int TYPE_RED_AMOUNT = 1;
    private static final int TYPE_RED_DISCOUNT = 2;
    private static final int TYPE_RED_AMOUNT_NOT_STARTED = 3;
    private static final int TYPE_RED_DISCOUNT_NOT_STARTED = 4;
    private static final int TYPE_BLUE_AMOUNT = 5;
    private static final int TYPE_BLUE_DISCOUNT = 6;
    private static final int TYPE_SPACER = 7;
    private RefreshableRecyclerView listView;
    private List<ModelCoupon> coupons;
    private CouponAdapter adapter;
    private LinearLayout.LayoutParams itemLayoutParams;
    private FrameLayout.LayoutParams backLayoutParams;
    private LinearLayout.LayoutParams redImageParams;
    private LinearLayout.LayoutParams blueImageParams;
    /**
     * Used for the validity line. The Date is built straight from getEndTime, so that value is
     * taken as epoch milliseconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Pixel sizes set by initLayoutParams from onCreate. They are 0 until then, so no holder may
     * be created earlier.
     */
    private float contentWidth = 0;
    private float itemHeight = 0;
    private float imageWidth = 0;
    private float imageHeight = 0;
    private float imageSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come before findViews, because initViews hands the list the adapter that
        // initData creates.
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        initData();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, the first one included, reloads from page 1. This is how the first page
        // gets fetched at all.
        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empties the list and notifies the adapter before restarting, so no row is bound to a coupon
     * that is gone. pagenum becomes 0 because loadCoupons increments it before sending, so the
     * first request asks for page 1.
     */
    private void reload() {
        coupons.clear();
        adapter.notifyDataSetChanged();
        // Turns load-more back on after loadCoupons turned it off for a short last page.
        listView.setCanLoadMore(true);
        listView.clear();
        pagenum = 0;
        loadCoupons();
    }

    private void initData() {
        coupons = new ArrayList<>();
        adapter = new CouponAdapter();
        initLayoutParams();
    }

    private void initLayoutParams() {
        // all item sizes scale with the card width
        contentWidth = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(24);
        // Each size is a fixed fraction of contentWidth. For example, with contentWidth 1000 px
        // the card is 341 px high and the claimed-state image is 233 px square after the int
        // casts.
        itemHeight = 0.34188035F * contentWidth;
        imageWidth = 0.20512821F * contentWidth;
        imageHeight = 0.06837607F * contentWidth;
        imageSize = 0.23361823F * contentWidth;

        // The row is 9 dp taller than the card, and the card sits at the bottom of it, so the
        // extra 9 dp is a gap above each card.
        itemLayoutParams = new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(), (int) itemHeight + DensityUtils.dpToPx(9));
        backLayoutParams = new FrameLayout.LayoutParams((int) contentWidth, (int) itemHeight);
        backLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Red rows get a wide, short image centred in its column, and blue rows get a square one
        // in the bottom-right corner.
        redImageParams = new LinearLayout.LayoutParams((int) imageWidth, (int) imageHeight);
        redImageParams.gravity = Gravity.CENTER;
        blueImageParams = new LinearLayout.LayoutParams((int) imageSize, (int) imageSize);
        blueImageParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
    }

    @Override
    protected void findViews() {
        // contentView holds the layout set in onCreate.
        listView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        listView.setShowTopButton(false);
        listView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        addTextButton("我的优惠券", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpAfterLogin(MyCouponFragment.class.getName(), "我的优惠券");
            }
        });
        listView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        // Load-more only fetches the next page and never calls reload, so the rows already shown
        // are kept and the new ones are appended.
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadCoupons();
            }
        });
    }

    /**
     * Asks for page pagenum + 1 with pagesize items for the current store, adding memberId only
     * when a member is logged in. pagenum is advanced before sending and moved back in onFail, so
     * the next load-more asks for the same page again.
     */
    private void loadCoupons() {
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/hapi/promotion/couponManage/coupon/findCouponList");
        params.addParam("pagenum", String.valueOf(pagenum));
        params.addParam("pagesize", String.valueOf(pagesize));
        params.addParam("spId", Store.getStore().getStoreId());
        if (User.getUser().isLogin()) {
            params.addParam("memberId", User.getUser().getId());
        }
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                // Only the first page turns on the swipe-refresh spinner.
                if (pagenum == 1) {
                    listView.getSwipeRefreshLayout().setRefreshing(true);
                }
            }

            @Override
            protected void onFail(MissionMessage error) {
                pagenum--;
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(message.getResult()));
                        if (result.isSuccess()) {
                            int count = result.getDataList().length();
                            // A page shorter than pagesize means there are no more pages. With
                            // pagesize 10, a 7-item page stops load-more; a full 10-item page
                            // leaves it on, and the next page may come back empty.
                            if (count < pagesize) {
                                listView.setCanLoadMore(false);
                            }
                            // Entries are appended in response order after those of earlier pages.
                            for (int i = 0; i < count; i++) {
                                coupons.add(new ModelCoupon(result.getDataList().optJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A non-success reply shows the server's message, and pagenum stays
                            // advanced here, unlike in onFail.
                            Notify.show(result.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            protected void onFinish() {
                listView.complete();
            }
        });
    }

    /**
     * Claims the coupon at position for the logged-in member, or sends a guest to LoginFragment.
     * On success the coupon is marked with isHas 1 and only its row is rebound. A server message
     * is shown as is, and every other outcome, including an empty body or unparsable JSON, ends
     * with the generic failure notice.
     */
    private void receiveCoupon(final int position) {
        if (User.getUser().isLogin()) {
            RequestParams params = new RequestParams();
            params.setUrl("http://api.shop.example/hapi/promotion/couponManage/coupon/getCoupon");
            params.addParam("memberId", User.getUser().getId());
            // onSuccess looks the coupon up by position again, so position must still point at the
            // same coupon when the reply arrives.
            params.addParam("couponId", coupons.get(position).getId());
            HttpClient.request(getActivity(), params, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading();
                }

                @Override
                protected void onFail(MissionMessage error) {
                    Notify.show("领取失败");
                }

                @Override
                protected void onSuccess(RequestMessage message) {
                    if (!TextUtils.isEmpty(message.getResult())) {
                        try {
                            ResponseResult result = new ResponseResult(new JSONObject(message.getResult()));
                            if (result.isSuccess()) {
                                Notify.show("领取成功");
                                // With isHas 1, getItemViewType picks a blue layout and
                                // getCouponBackground the claimed image for this row.
                                coupons.get(position).setIsHas(1);
                                adapter.notifyItemChanged(position);
                                // The returns skip the generic failure notice at the end, which is
                                // only reached for an empty body or bad JSON.
                                return;
                            } else {
                                Notify.show(result.getMessage());
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Notify.show("领取失败");
                }

                @Override
                protected void onFinish() {
                    hideLoading();
                }
            });
        } else {
            Notify.show("请先登录");
            jump(LoginFragment.class.getName(), "会员登录");
        }
    }

    /**
     * Adapter over coupons plus one trailing spacer row. The spacer sits at getItemCount() - 1,
     * and every other position indexes coupons directly.
     */
    public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Rows are inflated with no parent, so the XML root's layout params are dropped and
            // the holder constructors set the row and card sizes instead.
            switch (viewType) {
                case TYPE_RED_AMOUNT:
                    holder = new RedCouponHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_red_diyong, null));
                    break;
                case TYPE_RED_DISCOUNT:
                    holder = new RedCouponHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_red_zhekou, null));
                    break;
                case TYPE_RED_AMOUNT_NOT_STARTED:
                    holder = new TimerCouponHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_red_diyong_not_started, null));
                    break;
                case TYPE_RED_DISCOUNT_NOT_STARTED:
                    holder = new TimerCouponHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_red_zhekou_not_started, null));
                    break;
                case TYPE_BLUE_AMOUNT:
                    holder = new BlueCouponHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_blue_diyong, null));
                    break;
                case TYPE_BLUE_DISCOUNT:
                    holder = new BlueCouponHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_blue_zhekou, null));
                    break;
                case TYPE_SPACER:
                    holder = new SpacerHolder(new View(getActivity()));
                    break;
            }
            return holder;
        }

        /**
         * Picks the right-hand image with the same checks, in the same order, as getItemViewType:
         * claimed, then out of stock, then not started, then use type. It returns 0 when nothing
         * matches, for example isHas 2, in stock and started with use type 3.
         */
        private int getCouponBackground(ModelCoupon coupon) {
            switch (coupon.getIsHas()) {
                case 1:
                    return R.mipmap.yhq_ylq3x;
                case 2:
                    if (coupon.getIssueNumber() <= 0) {
                        return R.mipmap.yhq_yqg3x;
                    }
                    // A start time later than the server time means not started, which is the same
                    // test that selects the timer layouts.
                    if (coupon.getStartTime() > TimeSync.getInstance().getServerTime()) {
                        return R.drawable.home_jjkq3x;
                    } else {
                        // Use types 1 and 4 share one image and, in handleCouponClick, open the
                        // detail screen. Use type 2 has its own image and is claimed directly.
                        switch (coupon.getUseType()) {
                            case 1:
                            case 4:
                                return R.mipmap.home_cyhd3x;
                            case 2:
                                return R.mipmap.home_djlq3x;
                        }
                    }
                    break;
            }
            return 0;
        }

        /**
         * Acts only on coupons with isHas 2 that are in stock and already started, the same state
         * that gets a red row without a timer. A tap on any other coupon does nothing.
         */
        private void handleCouponClick(int position) {
            ModelCoupon model = coupons.get(position);
            if (model.getIsHas() == 2 && model.getIssueNumber() > 0 && model.getStartTime() <= TimeSync.getInstance().getServerTime()) {

                switch (model.getUseType()) {
                    case 1:
                    case 4:
                        Bundle couponBundle = new Bundle();
                        // The detail screen gets the coupon's raw JSON under the key coupon.
                        couponBundle.putString("coupon", model.getJsonObject().toString());
                        jump(CouponActivityFragment.class.getName(), "领券中心", couponBundle);
                        break;
                    case 2:
                        receiveCoupon(position);
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The last position is the spacer, which needs no binding. Every other holder is a
            // CouponViewHolder subclass, so the cast holds.
            if (position != getItemCount() - 1) {
                final CouponViewHolder couponHolder = (CouponViewHolder) holder;
                final ModelCoupon coupon = coupons.get(position);
                couponHolder.valueView.setText(CouponHelper.getValueText(coupon));
                couponHolder.conditionView.setText(CouponHelper.getThresholdText(coupon));
                couponHolder.useTypeView.setText(CouponHelper.getOverlapText(coupon));
                couponHolder.rangeView.setText("使用范围：" + CouponHelper.getScopeText(coupon));
                couponHolder.dateView.setText("有效期至：" + dateFormat.format(new Date(coupon.getEndTime())));

                ImageLoader.loadImageRes(getActivity(), getCouponBackground(coupon), couponHolder.rightImage);

                // Click listeners are set again on every bind because holders are recycled. The
                // left part opens where the coupon can be used, and the right part opens or claims
                // it.
                couponHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CouponHelper.openCouponTarget(getActivity(), coupons.get(position));
                    }
                });

                couponHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleCouponClick(position);
                    }
                });

                // Only the not-started layouts have a timer. When it runs out, the row is rebound,
                // and getItemViewType now sees a start time that has passed and switches the row
                // to a plain red layout.
                if (getItemViewType(position) == TYPE_RED_AMOUNT_NOT_STARTED
                        || getItemViewType(position) == TYPE_RED_DISCOUNT_NOT_STARTED) {
                    TimerCouponHolder timerHolder = (TimerCouponHolder) holder;
                    timerHolder.timerView.setStartTime(coupon.getStartTime());
                    timerHolder.timerView.setOnTimerFinishListener(new CouponTimerView.OnTimerFinishListener() {
                        @Override
                        public void onTimerFinish() {
                            adapter.notifyItemChanged(position);
                        }
                    });
                }

            }
        }

        @Override
        public int getItemCount() {
            // one extra trailing spacer row when there are coupons
            return coupons.isEmpty() ? 0 : coupons.size() + 1;
        }

        /**
         * Blue for isHas 1. For isHas 2: blue when out of stock, red with a timer when the start
         * time is still ahead, otherwise plain red. couponType 1 or 2 picks the amount or discount
         * variant. Any other combination, such as isHas 0 or couponType 3, falls through to
         * TYPE_BLUE_DISCOUNT.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return TYPE_SPACER;
            } else {
                switch (coupons.get(position).getIsHas()) {
                    case 1:
                        switch (coupons.get(position).getCouponType()) {
                            case 1:
                                return TYPE_BLUE_AMOUNT;
                            case 2:
                                return TYPE_BLUE_DISCOUNT;
                        }
                        break;
                    case 2:
                        if (coupons.get(position).getIssueNumber() <= 0) {
                            //判断优惠券是否有库存
                            switch (coupons.get(position).getCouponType()) {
                                case 1:
                                    return TYPE_BLUE_AMOUNT;
                                case 2:
                                    return TYPE_BLUE_DISCOUNT;
                            }
                        }
                        if (coupons.get(position).getStartTime() > TimeSync.getInstance().getServerTime()) {
                            //是否开始有效期
                            switch (coupons.get(position).getCouponType()) {
                                case 1:
                                    return TYPE_RED_AMOUNT_NOT_STARTED;
                                case 2:
                                    return TYPE_RED_DISCOUNT_NOT_STARTED;
                            }
                        }

                        switch (coupons.get(position).getCouponType()) {
                            case 1:
                                return TYPE_RED_AMOUNT;
                            case 2:
                                return TYPE_RED_DISCOUNT;
                        }

                        break;
                }
            }
            return TYPE_BLUE_DISCOUNT;
        }
    }

    /**
     * Base holder for every coupon row. It finds the shared child views and applies the
     * width-based row and card sizes, so each coupon layout must contain every id looked up here.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder {

        public CouponViewHolder(View itemView) {
            super(itemView);
            backLayout = (LinearLayout) itemView.findViewById(R.id.coupon_back);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.coupon_left);
            valueView = (TextView) itemView.findViewById(R.id.coupon_value);
            conditionView = (TextView) itemView.findViewById(R.id.coupon_condition);
            useTypeView = (TextView) itemView.findViewById(R.id.coupon_use_type);
            rangeView = (TextView) itemView.findViewById(R.id.coupon_range);
            dateView = (TextView) itemView.findViewById(R.id.coupon_date);
            rightLayout = (LinearLayout) itemView.findViewById(R.id.coupon_right);
            rightImage = (ImageView) itemView.findViewById(R.id.coupon_right_image);

            backLayout.setLayoutParams(backLayoutParams);
            itemView.setLayoutParams(itemLayoutParams);
        }

        private LinearLayout backLayout;
        private LinearLayout leftLayout;
        public TextView valueView;
        public TextView conditionView;
        public TextView useTypeView;
        public TextView rangeView;
        public TextView dateView;
        public LinearLayout rightLayout;
        public ImageView rightImage;

    }

    /**
     * Red rows size the right image with the wide, centred params.
     */
    public class RedCouponHolder extends CouponViewHolder {

        public RedCouponHolder(View itemView) {
            super(itemView);
            rightImage.setLayoutParams(redImageParams);
        }
    }

    /**
     * Blue rows size the right image with the square, bottom-right params.
     */
    public class BlueCouponHolder extends CouponViewHolder {

        public BlueCouponHolder(View itemView) {
            super(itemView);
            rightImage.setLayoutParams(blueImageParams);
        }
    }

    /**
     * Not-started rows keep the right image's own layout size and add the countdown view that
     * onBindViewHolder starts from the coupon's start time.
     */
    public class TimerCouponHolder extends CouponViewHolder {

        private CouponTimerView timerView;

        public TimerCouponHolder(View itemView) {
            super(itemView);
            timerView = (CouponTimerView) itemView.findViewById(R.id.coupon_right_time);
        }
    }

    /**
     * A bare 9 dp view under the last card, matching the gap above each card.
     */
    public class SpacerHolder extends RecyclerView.ViewHolder {

        public SpacerHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(9)));
        }
    }

}
