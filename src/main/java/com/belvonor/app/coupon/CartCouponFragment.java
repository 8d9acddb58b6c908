/*
 * Shows the coupons that one provider (spId) offers the current member, fetched by getCoupon into
 * the coupons list and drawn by CouponAdapter. Each row's view type comes from the coupon's isHas,
 * its remaining numbers, its start time against the synced server time, and its coupon type.
 * Tapping the right side opens a coupon page or claims the coupon through takeCoupon, which marks
 * it claimed and redraws that row. Layout sizes are computed once from the screen width in
 * countWidth and shared by all view holders. onCreate runs init before findViews because the
 * adapter must exist before it is attached, and onResume clears and reloads the list.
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
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.CouponTimerView;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.view.Notify;

public class CartCouponFragment extends BaseNotifyFragment {

    /**
     * Footer type; kept apart from the coupon types 1 to 6 so onCreateViewHolder can tell the
     * footer from every coupon row.
     */
    private final static int VIEW_TYPE_FOOTER = 7;
    private final static int COUPON_TYPE_RED_DIYONG = 1;
    private final static int COUPON_TYPE_RED_ZHEKOU = 2;
    private final static int COUPON_TYPE_RED_DIYONG_NOT_START = 3;
    private final static int COUPON_TYPE_RED_ZHEKOU_NOT_START = 4;
    private final static int COUPON_TYPE_BLUE_DIYONG = 5;
    private final static int COUPON_TYPE_BLUE_ZHEKOU = 6;

    /**
     * Formats only the coupon end date shown on each row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private RefreshableRecyclerView recyclerView;
    private CouponAdapter couponAdapter;
    private List<ModelCoupon> coupons;
    private boolean fromHome = false;
    /**
     * Sent as the providerIds request parameter and also used as the key of the coupon array in
     * the response data map; left empty when the arguments lack it.
     */
    private String spId = "";
    /**
     * Pixel sizes set in countWidth and turned into the shared layout params below.
     */
    private float itemWidth = 0;
    private float itemHeight = 0;
    private float rightRedImageWidth = 0;
    private float rightRedImageHeight = 0;
    private float rightBlueImageWidth = 0;
    private LinearLayout.LayoutParams itemLayoutParams;
    private FrameLayout.LayoutParams itemBackLayoutParams;
    private LinearLayout.LayoutParams rightRedImageLayoutParams;
    private LinearLayout.LayoutParams rightBlueImageLayoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        init();
        findViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page session begun in onResume, so each start has a matching end.
        MobclickAgent.onPageEnd(CartCouponFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(CartCouponFragment.class.getName());
        // Reloads on every resume, so claim states changed on other pages show up here.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void refresh() {
        // getCoupon only appends, so the old list is cleared and the adapter told first; otherwise
        // each reload would add the same coupons again.
        coupons.clear();
        couponAdapter.notifyDataSetChanged();
        recyclerView.clear();
        getCoupon();
    }

    private void init() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("spId")) {
                spId = arguments.getString("spId");
            }
            if (arguments.containsKey("fromHome")) {
                fromHome = arguments.getBoolean("fromHome");
            }
        }
        coupons = new ArrayList<>();
        couponAdapter = new CouponAdapter();
        // Runs before any view holder exists, because holder constructors read the layout params
        // built here.
        countWidth();
    }

    /**
     * Card width is the screen width minus 24dp, and every other size is a fixed fraction of it.
     * Example: a 1080px screen with 24dp = 72px gives width 1008, height about 344.6, red image
     * about 206.8 by 68.9, and a blue image about 235.5 square.
     */
    private void countWidth() {
        itemWidth = (float) ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(24);
        itemHeight = itemWidth * 0.34188035F;
        rightRedImageWidth = itemWidth * 0.20512821F;
        rightRedImageHeight = itemWidth * 0.06837607F;
        rightBlueImageWidth = itemWidth * 0.23361823F;

        // The row spans the full screen and is 9dp taller than the card; the card is anchored to
        // the bottom, so the extra 9dp shows as a gap above each card.
        itemLayoutParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(), (int) itemHeight + ScreenUtil.dip2px(9));

        itemBackLayoutParams = new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight);
        itemBackLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        rightRedImageLayoutParams = new LinearLayout.LayoutParams((int) rightRedImageWidth, (int) rightRedImageHeight);
        rightRedImageLayoutParams.gravity = Gravity.CENTER;

        // The blue image uses its width for both sides, so it is square.
        rightBlueImageLayoutParams = new LinearLayout.LayoutParams((int) rightBlueImageWidth, (int) rightBlueImageWidth);
        rightBlueImageLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    }

    @Override
    protected void findViews() {
        // Called from onCreate after init, so couponAdapter is ready when initViews attaches it.
        recyclerView = (RefreshableRecyclerView) contentView.findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Load more is turned off, so all coupons come from one request; the load-more listener
        // below would append to the list rather than replace it.
        recyclerView.setCanLoadMore(false);
        recyclerView.getRecyclerView().setAdapter(couponAdapter);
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
                getCoupon();
            }
        });
    }

    private void getCoupon() {
        Request request = new Request();
        // A successful response is expected to carry, in its data map, an array of coupon objects
        // under the key equal to spId.
        request.setUrl("http://api.example/hapi/promotion/couponManage/coupon/findAvailablecoupon");
        request.addRequestParam("providerIds", spId);
        request.addRequestParam("memberId", User.getUser().getId());
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                recyclerView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        // Only the array keyed by this provider is read. A failed response, a
                        // missing key or a non-array value adds nothing.
                        if (response.isSuccess() && response.getDataMap().has(spId)) {
                            JSONArray jsonArray = response.getDataMap().optJSONArray(spId);
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    coupons.add(new ModelCoupon(jsonArray.optJSONObject(i)));
                                }
                                couponAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Ends the refreshing state set in onStart.
                recyclerView.complete();
            }
        });
    }

    /**
     * Position indexes coupons as it was when the row was bound. A member who is not logged in is
     * sent to the login page and no request is made.
     */
    private void takeCoupon(final int position) {
        if (!User.getUser().isLogin()) {
            Notify.show("请先登录");
            jump(LoginFragment.class.getName(), "会员登录");
        } else {
            Request request = new Request();
            request.setUrl("http://api.example/hapi/promotion/couponManage/coupon/getCoupon");
            request.addRequestParam("memberId", User.getUser().getId());
            request.addRequestParam("couponId", coupons.get(position).getId());
            MissionController.startRequestMission(getActivity(), request, new RequestListener() {
                @Override
                protected void onStart() {
                    showLoading();
                }

                @Override
                protected void onFail(MissionMessage missionMessage) {
                    Notify.show("领取失败");
                }

                @Override
                protected void onSuccess(RequestMessage requestMessage) {
                    if (!TextUtils.isEmpty(requestMessage.getResult())) {
                        try {
                            JsonResponse response = new JsonResponse(new JSONObject(requestMessage.getResult()));
                            if (response.isSuccess()) {
                                Notify.show("领取成功");
                                // Sets isHas to 1 so the row switches to a blue view type with the
                                // claimed image. notifyItemChanged rebinds only this row.
                                coupons.get(position).setIsHas(1);
                                couponAdapter.notifyItemChanged(position);
                            } else {
                                Notify.show("领取失败");
                            }
                        } catch (JSONException e) {
                            Notify.show("领取失败");
                            e.printStackTrace();
                        }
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

    public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            switch (viewType) {
                case COUPON_TYPE_RED_DIYONG:
                    // Inflating with a null parent drops the layout's root params; the holder
                    // constructors set their own from countWidth. getItemViewType only returns the
                    // seven types below, so the holder is never left null.
                    view = layoutInflater.inflate(R.layout.v300_item_coupon_center_red_diyong, null);
                    holder = new RedViewHolder(view);
                    break;
                case COUPON_TYPE_RED_ZHEKOU:
                    view = layoutInflater.inflate(R.layout.v300_item_coupon_center_red_zhekou, null);
                    holder = new RedViewHolder(view);
                    break;
                case COUPON_TYPE_RED_DIYONG_NOT_START:
                    view = layoutInflater.inflate(R.layout.v300_item_coupon_center_red_diyong_not_started, null);
                    holder = new RedNotStartViewHolder(view);
                    break;
                case COUPON_TYPE_RED_ZHEKOU_NOT_START:
                    view = layoutInflater.inflate(R.layout.v300_item_coupon_center_red_zhekou_not_started, null);
                    holder = new RedNotStartViewHolder(view);
                    break;
                case COUPON_TYPE_BLUE_DIYONG:
                    view = layoutInflater.inflate(R.layout.v300_item_coupon_center_blue_diyong, null);
                    holder = new BlueViewHolder(view);
                    break;
                case COUPON_TYPE_BLUE_ZHEKOU:
                    view = layoutInflater.inflate(R.layout.v300_item_coupon_center_blue_zhekou, null);
                    holder = new BlueViewHolder(view);
                    break;
                case VIEW_TYPE_FOOTER:
                    holder = new FooterViewHolder(new View(getActivity()));
                    break;
            }
            return holder;
        }

        /**
         * Picks the right-side image in the same order as getItemViewType: claimed, then out of
         * stock, then not yet started, then by useType 1 or 2. Any other isHas or useType gives 0.
         */
        private int getRightImage(ModelCoupon coupon) {
            switch (coupon.getIsHas()) {
                case 1:
                    return R.mipmap.yhq_ylq3x;
                case 2:
                    if (coupon.getNumbers() <= 0) {
                        return R.mipmap.yhq_yqg3x;
                    } else if (coupon.getStartTime() > TimeSync.getInstance().getServerTime()) {
                        return R.drawable.home_jjkq3x;
                    } else {
                        switch (coupon.getUseType()) {
                            case 1:
                                return R.mipmap.home_cyhd3x;
                            case 2:
                                return R.mipmap.home_djlq3x;
                        }
                    }
            }
            return 0;
        }

        private void clickRight(final int position) {
            ModelCoupon coupon = coupons.get(position);
            // Acts only on a coupon that can be taken now: isHas 2, stock above zero and a start
            // time already reached. Any other tap does nothing.
            if (coupon.getIsHas() != 2 || coupon.getNumbers() <= 0 || coupon.getStartTime() > TimeSync.getInstance().getServerTime()) {

            } else {
                switch (coupon.getUseType()) {
                    case 1:
                        Bundle bundle = new Bundle();
                        // The coupon page receives the whole coupon as a JSON string under
                        // "coupon".
                        bundle.putString("coupon", coupon.getJsonObject().toString());
                        jump(CouponActivityFragment.class.getName(), "领券中心", bundle);
                        break;
                    case 2:
                        takeCoupon(position);
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // The last position is the footer, which has nothing to bind.
            if (position == getItemCount() - 1) {

            } else {
                final CouponViewHolder holder = (CouponViewHolder) viewHolder;
                ModelCoupon coupon = coupons.get(position);

                holder.valueTextView.setText(CouponTool.getValue(coupon));
                holder.conditionTextView.setText(CouponTool.getUseCondition(coupon));
                holder.rangeTextView.setText("使用范围：" + CouponTool.getUseRange(coupon));
                holder.dateTextView.setText("有效期至：" + dateFormat.format(new Date(coupon.getEndTime())));
                holder.rightImageView.setImageResource(getRightImage(coupon));

                // Both listeners capture the bind-time position and read coupons at click time.
                holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CouponTool.onCLick(getActivity(), coupons.get(position));
                    }
                });

                holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickRight(position);
                    }
                });

                if (getItemViewType(position) == COUPON_TYPE_RED_DIYONG_NOT_START || getItemViewType(position) == COUPON_TYPE_RED_ZHEKOU_NOT_START) {
                    final RedNotStartViewHolder notStartViewHolder = (RedNotStartViewHolder) viewHolder;
                    notStartViewHolder.timerView.setStartTime(coupon.getStartTime());
                    // When the countdown ends, the row is rebound; getItemViewType is then asked
                    // again and, once server time has reached the start time, picks a red type
                    // that can be taken.
                    notStartViewHolder.timerView.setOnTimerFinishListener(new CouponTimerView.OnTimerFinishListener() {
                        @Override
                        public void onTimerFinish() {
                            notifyItemChanged(position);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // The footer is added only when there are coupons, so an empty list shows no rows at
            // all. Example: 3 coupons give 4 items, and position 3 is the footer.
            return coupons.isEmpty() ? 0 : coupons.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in this order. Out of stock wins over not started, and not started wins
            // over takeable. Example: isHas 2, numbers 5, start time after server time and coupon
            // type 2 give COUPON_TYPE_RED_ZHEKOU_NOT_START. Any isHas other than 1 or 2, or a
            // coupon type other than 1 or 2, ends at the COUPON_TYPE_BLUE_ZHEKOU fallback.
            if (position == getItemCount() - 1) {
                return VIEW_TYPE_FOOTER;
            } else {
                switch (coupons.get(position).getIsHas()) {
                    case 2:
                        if (coupons.get(position).getNumbers() <= 0) {
                            // 已领光
                            switch (coupons.get(position).getCouponType()) {
                                case 1:
                                    return COUPON_TYPE_BLUE_DIYONG;
                                case 2:
                                    return COUPON_TYPE_BLUE_ZHEKOU;
                            }
                        }
                        // Also reached when stock is out but the coupon type is neither 1 nor 2.
                        if (coupons.get(position).getStartTime() > TimeSync.getInstance().getServerTime()) {
                            // 未开始
                            switch (coupons.get(position).getCouponType()) {
                                case 1:
                                    return COUPON_TYPE_RED_DIYONG_NOT_START;
                                case 2:
                                    return COUPON_TYPE_RED_ZHEKOU_NOT_START;
                            }
                        } else {
                            // 可领取
                            switch (coupons.get(position).getCouponType()) {
                                case 1:
                                    return COUPON_TYPE_RED_DIYONG;
                                case 2:
                                    return COUPON_TYPE_RED_ZHEKOU;
                            }
                        }
                        break;
                    case 1:
                        // 已领取
                        switch (coupons.get(position).getCouponType()) {
                            case 1:
                                return COUPON_TYPE_BLUE_DIYONG;
                            case 2:
                                return COUPON_TYPE_BLUE_ZHEKOU;
                        }
                        break;
                }
            }
            return COUPON_TYPE_BLUE_ZHEKOU;
        }
    }

    /**
     * Base holder for every coupon row layout. Each of those layouts must contain all these ids,
     * with coupon_back, coupon_left and coupon_right as LinearLayouts, or the casts fail.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder {

        public TextView valueTextView;
        public TextView conditionTextView;
        public TextView rangeTextView;
        public TextView dateTextView;
        public ImageView rightImageView;

        private LinearLayout backLayout;

        private LinearLayout leftLayout;
        public LinearLayout rightLayout;

        public CouponViewHolder(View itemView) {
            super(itemView);
            backLayout = (LinearLayout) itemView.findViewById(R.id.coupon_back);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.coupon_left);
            valueTextView = (TextView) itemView.findViewById(R.id.coupon_value);
            conditionTextView = (TextView) itemView.findViewById(R.id.coupon_condition);
            rangeTextView = (TextView) itemView.findViewById(R.id.coupon_range);
            dateTextView = (TextView) itemView.findViewById(R.id.coupon_date);
            rightLayout = (LinearLayout) itemView.findViewById(R.id.coupon_right);
            rightImageView = (ImageView) itemView.findViewById(R.id.coupon_right_image);

            // The same param objects from countWidth are shared by every holder, so all cards get
            // the same size.
            backLayout.setLayoutParams(itemBackLayoutParams);
            itemView.setLayoutParams(itemLayoutParams);
        }
    }

    public class RedViewHolder extends CouponViewHolder {

        public RedViewHolder(View itemView) {
            super(itemView);
            rightImageView.setLayoutParams(rightRedImageLayoutParams);
        }
    }

    public class RedNotStartViewHolder extends CouponViewHolder {

        /**
         * Only the not-started layouts have this countdown view; their right image keeps the size
         * from the layout file.
         */
        private CouponTimerView timerView;

        public RedNotStartViewHolder(View itemView) {
            super(itemView);
            timerView = (CouponTimerView) itemView.findViewById(R.id.coupon_right_time);
        }
    }

    public class BlueViewHolder extends CouponViewHolder {

        public BlueViewHolder(View itemView) {
            super(itemView);
            // Uses the square, bottom-right params; red rows use the wide, centred ones instead.
            rightImageView.setLayoutParams(rightBlueImageLayoutParams);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
            // A blank full-width row 9dp tall, which leaves the same gap under the last card as
            // between cards.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(9)));
        }
    }

}
