/*
 * Lists the coupons that one provider offers. Coupons that can be claimed directly can be claimed
 * from the list, and coupons obtained through activities open a detail screen. The provider id
 * comes from the arguments. onResume and pull-to-refresh both clear the shared coupons list and
 * reload it from the server, whose response is keyed by that provider id. CouponAdapter picks one
 * of seven view types per row from the claim state, the remaining numbers, the server-synced start
 * time and the coupon type, and it appends one spacer row. Layout params are computed once from
 * the screen width and applied to every holder in its constructor, so initLayoutParams must run
 * before any row is created.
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

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.service.TimeSync;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.CouponTimerView;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;

public class CouponCenterFragment extends LoadingFragment {

    /**
     * View types: red rows can be acted on now, not-started rows carry a countdown, blue rows are
     * claimed or sold out, and the spacer pads the bottom of the list. TYPE_BLUE_ZHEKOU is also
     * the fallback type.
     */
    private static final int TYPE_RED_DIYONG = 1;
    private static final int TYPE_RED_ZHEKOU = 2;
    private static final int TYPE_RED_DIYONG_NOT_STARTED = 3;
    private static final int TYPE_RED_ZHEKOU_NOT_STARTED = 4;
    private static final int TYPE_BLUE_DIYONG = 5;
    private static final int TYPE_BLUE_ZHEKOU = 6;
    private static final int TYPE_SPACER = 7;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private RefreshableRecyclerView refreshableRecyclerView;
    private CouponAdapter adapter;
    private List<ModelCoupon> coupons;
    private boolean fromHome = false;
    /**
     * Empty unless the arguments supply spId. It is sent as providerIds and also used as the key
     * into the response data map.
     */
    private String providerId = "";
    /**
     * These pixel sizes and params are derived in initLayoutParams and shared by every holder; all
     * of them are zero or null until that runs.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private FrameLayout.LayoutParams backLayoutParams;
    private float contentWidth = 0;
    private float itemHeight = 0;
    private float sideWidth = 0;
    private float sideHeight = 0;
    private float iconSize = 0;
    private LinearLayout.LayoutParams leftLayoutParams;
    private LinearLayout.LayoutParams rightLayoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        // initArguments creates the list, the adapter and the layout params that findViews and
        // every holder rely on, so it must run first.
        initArguments();
        findViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears the list and reloads it from the server.
        refreshData();
    }

    private void refreshData() {
        // The list is cleared and the adapter notified before the reload, so old rows disappear
        // first and loadCoupons appends into an empty list instead of duplicating rows.
        coupons.clear();
        adapter.notifyDataSetChanged();
        refreshableRecyclerView.clear();
        loadCoupons();
    }


    private void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("spId")) {
                providerId = arguments.getString("spId");
            }
            if (arguments.containsKey("fromHome")) {
                fromHome = arguments.getBoolean("fromHome");
            }
        }
        coupons = new ArrayList<>();
        adapter = new CouponAdapter();
        initLayoutParams();
    }

    // Item sizes are derived from the screen width minus a 24dp margin
    private void initLayoutParams() {
        // Example: on a 1080px screen where dpToPx(24) is 72, contentWidth is 1008, itemHeight
        // about 344.6, sideWidth about 206.8, sideHeight about 68.9 and iconSize about 235.5. Each
        // is truncated to int where it is used.
        contentWidth = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(24.0F);
        itemHeight = contentWidth * 0.34188035f;
        sideWidth = contentWidth * 0.20512821f;
        sideHeight = contentWidth * 0.06837607f;
        iconSize = contentWidth * 0.23361823f;
        // Each item spans the full screen width and is 9dp taller than the coupon background. With
        // the numbers above and dpToPx(9) returning 27, the item is 344 + 27 = 371px tall.
        itemLayoutParams = new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(), (int) itemHeight + DensityUtils.dpToPx(9.0F));
        backLayoutParams = new FrameLayout.LayoutParams((int) contentWidth, (int) itemHeight);
        // The background sits at the bottom centre of the item, so the extra 9dp becomes a gap
        // above each coupon.
        backLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // leftLayoutParams is applied to the right-side image of red rows. rightLayoutParams, a
        // square of iconSize, is applied to the right-side image of blue rows.
        leftLayoutParams = new LinearLayout.LayoutParams((int) sideWidth, (int) sideHeight);
        leftLayoutParams.gravity = Gravity.CENTER;
        rightLayoutParams = new LinearLayout.LayoutParams((int) iconSize, (int) iconSize);
        rightLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
    }

    @Override
    protected void findViews() {
        refreshableRecyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Load-more is switched off; the whole list comes from one request.
        refreshableRecyclerView.setCanLoadMore(false);
        refreshableRecyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        refreshableRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadCoupons();
            }
        });
    }

    /**
     * Fetches the provider's available coupons for the current member and appends them to coupons.
     * The swipe spinner is turned on in onStart and the widget is completed in onFinish. A failure
     * changes nothing in the list.
     */
    private void loadCoupons() {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall-api.example/hapi/promotion/couponManage/coupon/findAvailablecoupon");
        params.addParam("providerIds", providerId);
        params.addParam("memberId", User.getUser().getId());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                refreshableRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        // Coupons are read from the data map under the provider id, so a response
                        // without that key, or without an array under it, adds no rows.
                        if (result.isSuccess() && result.getDataMap().has(providerId)) {
                            JSONArray array = result.getDataMap().optJSONArray(providerId);
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    coupons.add(new ModelCoupon(array.optJSONObject(i)));
                                }
                                // The adapter is notified only when an array was found.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                refreshableRecyclerView.complete();
            }
        });
    }

    /**
     * Claims the coupon at position for the logged-in member and sends logged-out users to login
     * instead. On success the coupon's isHas becomes 1 and only that row is rebound, which moves
     * it to a blue view type with the claimed icon. An empty, unparseable or unsuccessful response
     * shows the same failure notice as a failed request.
     */
    private void receiveCoupon(final int position) {
        if (!User.getUser().isLogin()) {
            Notify.show("请先登录");
            jump(LoginFragment.class.getName(), "会员登录");
        } else {
            RequestParams params = new RequestParams();
            params.setUrl("http://mall-api.example/hapi/promotion/couponManage/coupon/getCoupon");
            params.addParam("memberId", User.getUser().getId());
            params.addParam("couponId", coupons.get(position).getId());
            HttpClient.request(getActivity(), params, new RequestCallback() {
                @Override
                protected void onStart() {
                    // The loading indicator opened here is closed in onFinish.
                    showLoading();
                }

                @Override
                protected void onFail(MissionMessage missionMessage) {
                    Notify.show("领取失败");
                }

                @Override
                protected void onSuccess(RequestMessage requestMessage) {
                    boolean isSuccess = false;
                    if (!TextUtils.isEmpty(requestMessage.getResult())) {
                        try {
                            ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                            isSuccess = result.isSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isSuccess) {
                        Notify.show("领取成功");
                        coupons.get(position).setIsHas(1);
                        adapter.notifyItemChanged(position);
                    } else {
                        Notify.show("领取失败");
                    }
                }

                @Override
                protected void onFinish() {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Row count is the number of coupons plus one spacer. Every method treats the last position as
     * the spacer, so each lower position maps directly to the coupon at the same index.
     */
    public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // getItemViewType only yields the seven constants, and each constant maps to one
            // layout and one holder class here.
            switch (viewType) {
                case TYPE_RED_DIYONG:
                    viewHolder = new RedCouponViewHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_red_diyong, null));
                    break;
                case TYPE_RED_ZHEKOU:
                    viewHolder = new RedCouponViewHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_red_zhekou, null));
                    break;
                case TYPE_RED_DIYONG_NOT_STARTED:
                    viewHolder = new TimerCouponViewHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_red_diyong_not_started, null));
                    break;
                case TYPE_RED_ZHEKOU_NOT_STARTED:
                    viewHolder = new TimerCouponViewHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_red_zhekou_not_started, null));
                    break;
                case TYPE_BLUE_DIYONG:
                    viewHolder = new BlueCouponViewHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_blue_diyong, null));
                    break;
                case TYPE_BLUE_ZHEKOU:
                    viewHolder = new BlueCouponViewHolder(layoutInflater.inflate(R.layout.v300_item_coupon_center_blue_zhekou, null));
                    break;
                case TYPE_SPACER:
                    viewHolder = new SpacerViewHolder(new View(getActivity()));
                    break;
            }
            return viewHolder;
        }

        /**
         * Claimed coupons (isHas 1) get the claimed icon. Claimable ones (isHas 2) get the
         * sold-out icon when numbers is zero or less, the not-yet-open icon when the start time is
         * after server time, and otherwise one icon for use types 1 and 4 and another for type 2.
         * The checks run in the same order as in getItemViewType, and any other combination
         * returns 0.
         */
        private int getCouponIcon(ModelCoupon coupon) {
            int couponIcon = 0;
            switch (coupon.getIsHas()) {
                case 1:
                    couponIcon = R.mipmap.yhq_ylq3x;
                    break;
                case 2:
                    if (coupon.getNumbers() <= 0) {
                        couponIcon = R.mipmap.yhq_yqg3x;
                    } else if (coupon.getStartTime() > TimeSync.getInstance().getServerTime()) {
                        couponIcon = R.drawable.home_jjkq3x;
                    } else {
                        switch (coupon.getUseType()) {
                            case 1:
                            case 4:
                                couponIcon = R.mipmap.home_cyhd3x;
                                break;
                            case 2:
                                couponIcon = R.mipmap.home_djlq3x;
                                break;
                        }
                    }
                    break;
            }
            return couponIcon;
        }

        /**
         * Acts only on a claimable coupon (isHas 2) that has numbers left and whose start time has
         * passed. Use types 1 and 4 open CouponActivityFragment with the coupon's JSON, which that
         * screen parses back from its coupon argument. Type 2 claims the coupon directly, and
         * everything else does nothing.
         */
        private void onCouponClick(int position) {
            ModelCoupon coupon = coupons.get(position);
            if (coupon.getIsHas() == 2) {
                if (coupon.getNumbers() > 0) {
                    if (coupon.getStartTime() <= TimeSync.getInstance().getServerTime()) {
                        switch (coupon.getUseType()) {
                            case 1:
                            case 4: {
                                Bundle bundle = new Bundle();
                                bundle.putString("coupon", coupon.getJsonObject().toString());
                                jump(CouponActivityFragment.class.getName(), "领券中心", bundle);
                            }
                            break;
                            case 2: {
                                receiveCoupon(position);
                            }
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The last position is the spacer, which has nothing to bind; every other holder is a
            // CouponViewHolder subclass, so the cast holds.
            if (position != getItemCount() - 1) {
                final CouponViewHolder viewHolder = (CouponViewHolder) holder;
                final ModelCoupon coupon = coupons.get(position);
                viewHolder.valueView.setText(CouponHelper.getValueText(coupon));
                viewHolder.conditionView.setText(CouponHelper.getThresholdText(coupon));
                viewHolder.useTypeView.setText(CouponHelper.getOverlapText(coupon));
                // Here the scope text gets a prefix label, which the detail screen header does not
                // add.
                viewHolder.rangeView.setText("使用范围：" + CouponHelper.getScopeText(coupon));
                viewHolder.dateView.setText("有效期至：" + dateFormat.format(new Date(coupon.getEndTime())));
                ImageLoader.loadImageRes(getActivity(), getCouponIcon(coupon), viewHolder.rightImage);
                // The left side opens the coupon's target through CouponHelper, and the right side
                // runs the claim-or-detail logic in onCouponClick.
                viewHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CouponHelper.openCouponTarget(getActivity(), coupons.get(position));
                    }
                });
                viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCouponClick(position);
                    }
                });
                // Only the not-started types carry a countdown. When the countdown ends, the row
                // is rebound, and getItemViewType compares the start time with server time again,
                // which turns the row into a red claimable type.
                if (getItemViewType(position) == TYPE_RED_DIYONG_NOT_STARTED
                        || getItemViewType(position) == TYPE_RED_ZHEKOU_NOT_STARTED) {
                    final TimerCouponViewHolder timerCouponViewHolder = (TimerCouponViewHolder) holder;
                    timerCouponViewHolder.timerView.setStartTime(coupon.getStartTime());
                    timerCouponViewHolder.timerView.setOnTimerFinishListener(new CouponTimerView.OnTimerFinishListener() {
                        @Override
                        public void onTimerFinish() {
                            notifyItemChanged(position);
                        }
                    });
                }
            }
        }

        // One extra trailing item is used as a bottom spacer
        @Override
        public int getItemCount() {
            // An empty list gives zero rows rather than a lone spacer. Example: 3 coupons give 4
            // rows, with positions 0 to 2 for coupons and position 3 for the spacer.
            return coupons.isEmpty() ? 0 : coupons.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The checks run in order: spacer first, then claimed as blue, then for isHas 2 sold
            // out as blue, not started as red with a timer, and otherwise red. Example: isHas 2,
            // numbers 5, a future start and couponType 1 give TYPE_RED_DIYONG_NOT_STARTED. Unknown
            // coupon types or isHas values fall through to TYPE_BLUE_ZHEKOU.
            if (position == getItemCount() - 1) {
                return TYPE_SPACER;
            }
            switch (coupons.get(position).getIsHas()) {
                case 1:
                    switch (coupons.get(position).getCouponType()) {
                        case 1:
                            return TYPE_BLUE_DIYONG;
                        case 2:
                            return TYPE_BLUE_ZHEKOU;
                    }
                    break;
                case 2:
                    if (coupons.get(position).getNumbers() <= 0) {
                        switch (coupons.get(position).getCouponType()) {
                            case 1:
                                return TYPE_BLUE_DIYONG;
                            case 2:
                                return TYPE_BLUE_ZHEKOU;
                        }
                    }
                    if (coupons.get(position).getStartTime() > TimeSync.getInstance().getServerTime()) {
                        switch (coupons.get(position).getCouponType()) {
                            case 1:
                                return TYPE_RED_DIYONG_NOT_STARTED;
                            case 2:
                                return TYPE_RED_ZHEKOU_NOT_STARTED;
                        }
                    }
                    switch (coupons.get(position).getCouponType()) {
                        case 1:
                            return TYPE_RED_DIYONG;
                        case 2:
                            return TYPE_RED_ZHEKOU;
                    }
                    break;
            }
            return TYPE_BLUE_ZHEKOU;
        }
    }

    /**
     * Base holder for every coupon row; its two click targets are leftLayout and rightLayout.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder {
        public TextView valueView;
        public TextView conditionView;
        public TextView useTypeView;
        public TextView rangeView;
        public TextView dateView;
        public ImageView rightImage;
        public LinearLayout rightLayout;
        private LinearLayout backLayout;
        private LinearLayout leftLayout;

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
            // The same background and item params instances from initLayoutParams are set on every
            // holder as soon as it is built.
            backLayout.setLayoutParams(backLayoutParams);
            itemView.setLayoutParams(itemLayoutParams);
        }

    }


    /**
     * Adds the countdown view that the two not-started types need.
     */
    public class TimerCouponViewHolder extends CouponViewHolder {

        private CouponTimerView timerView;

        public TimerCouponViewHolder(View itemView) {
            super(itemView);
            timerView = (CouponTimerView) itemView.findViewById(R.id.coupon_right_time);
        }
    }


    public class RedCouponViewHolder extends CouponViewHolder {

        public RedCouponViewHolder(View itemView) {
            super(itemView);
            // Red rows size the right image as the wide, short sideWidth by sideHeight box.
            rightImage.setLayoutParams(leftLayoutParams);
        }
    }

    public class BlueCouponViewHolder extends CouponViewHolder {

        public BlueCouponViewHolder(View itemView) {
            super(itemView);
            // Blue rows size the right image as the larger iconSize square.
            rightImage.setLayoutParams(rightLayoutParams);
        }
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {

        public SpacerViewHolder(View itemView) {
            super(itemView);
            // A full-width 9dp gap after the last coupon.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(9.0F)));
        }
    }

}
