/*
 * Shows a paged list of the signed-in user's coupons for one fixed state (usable, used or expired)
 * and lets the user pull to refresh or scroll to load more. newInstance stores the state in the
 * arguments, onCreate reads it in init, then findViews attaches the adapter and the refresh and
 * load-more listeners, and onViewCreated starts the first load. Each request fetches one page,
 * appends the parsed coupons to the shared coupons list and broadcasts the returned coupon count
 * locally. The adapter shows one row per coupon plus a trailing spacer footer, and it picks the
 * row layout from the same state.
 */
package com.belvonor.app.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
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

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.user.model.User;

public class MyCouponDataFragment extends BaseNotifyFragment {

    //    参数
    private static final String STATE = "state";
    /**
     * Sent through LocalBroadcastManager after every response whose isSuccess is true, with a
     * "couponCount" string extra taken from the response data (an empty string if that key is
     * absent).
     */
    public static final String ACTION_COUPON_COUNT_UPDATED = "com.belvonor.ACTION_COUPON_COUNT_UPDATED";

    //    类别
//    1可使用	2已使用	3已过期
    public static final int STATE_ENABLE = 1;
    public static final int STATE_USED = 2;
    public static final int STATE_OUT_OF_DATE = 3;

    /**
     * Formats both ends of a coupon's validity range, which are joined as "start-end" in
     * onBindViewHolder.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    /**
     * Stays STATE_ENABLE when the arguments lack the key. The chosen value is sent as the "state"
     * request parameter and also decides the layout used for every coupon row.
     */
    private int state = STATE_ENABLE;
    /**
     * Grows page by page across load-more calls and is emptied only by refresh.
     */
    private List<ModelCoupon> coupons;

    //    控件
    private RefreshableRecyclerView recyclerView;

    //    适配器
    private CouponAdapter couponAdapter;

    /**
     * Passing the state through arguments rather than a field lets init read it back in onCreate.
     */
    public static MyCouponDataFragment newInstance(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt(STATE, state);
        MyCouponDataFragment myCouponFragment = new MyCouponDataFragment();
        myCouponFragment.setArguments(bundle);
        return myCouponFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        // init must run before findViews, because initViews attaches couponAdapter, which init
        // creates.
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load waits until the view exists, since refresh and the request callbacks
        // touch recyclerView.
        refresh();
    }

    //    初始化
    private void init() {
        Bundle bundle = getArguments();
        // Without the key, the default state set on the field is kept.
        if (bundle != null && bundle.containsKey(STATE)) {
            state = bundle.getInt(STATE);
        }
        coupons = new ArrayList<>();
        couponAdapter = new CouponAdapter();
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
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

    /**
     * Clears the list and notifies the adapter first so getItemCount drops to 0 before new data
     * arrives. It re-enables load-more, which a short last page may have switched off, and resets
     * pagenum to 0 so the increment in getCoupon requests page 1.
     */
    private void refresh() {
        coupons.clear();
        couponAdapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        recyclerView.clear();
        pagenum = 0;
        getCoupon();
    }

    //    获取我的优惠券
    private void getCoupon() {
        // Incremented before the request and rolled back in onFail, so only a completed load
        // advances to the next page on the following load-more.
        pagenum++;
        Request request = new Request();
        request.setUrl("http://e3.shop.example/hapi/promotion/couponManage/coupon/findMyCoupon");
        request.addRequestParam("pagenum", String.valueOf(pagenum));
        request.addRequestParam("pagesize", String.valueOf(pagesize));
        request.addRequestParam("memberId", User.getUser().getId());
        request.addRequestParam("state", String.valueOf(state));
        // The "type" parameter is always sent as "1", whatever the state.
        request.addRequestParam("type", "1");
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {

            @Override
            protected void onStart() {
                // Shows the spinner for load-more requests as well as for pull-to-refresh.
                recyclerView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty body adds nothing and sends no broadcast.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JsonResponse jsonResponse = new JsonResponse(new JSONObject(requestMessage.getResult()));
                        if (jsonResponse.isSuccess()) {
                            // getJSONObject throws if "couponPage" is missing, which skips both
                            // the list update and the broadcast. optJSONArray returns null when
                            // "data" is absent or not an array.
                            JSONArray jsonArray = jsonResponse.getDataMap().getJSONObject("couponPage").optJSONArray("data");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ModelCoupon coupon = new ModelCoupon(jsonArray.optJSONObject(i));
                                    coupons.add(coupon);
                                }
                                // The adapter is notified once per page rather than once per
                                // coupon.
                                couponAdapter.notifyDataSetChanged();
                                // Loading stops once the page just received holds fewer than
                                // pagesize items.
                                if (!coupons.isEmpty()) {
                                    // With a pagesize of 10, for example, a page of 7 items
                                    // disables load-more, while a page of exactly 10 keeps it on
                                    // for another request.
                                    if (jsonArray.length() < pagesize) {
                                        recyclerView.setCanLoadMore(false);
                                    }
                                }
                            }
                            // This runs even when "data" was missing, so the count is still
                            // broadcast without any rows being added.
                            Intent intent = new Intent(ACTION_COUPON_COUNT_UPDATED);
                            intent.putExtra("couponCount", jsonResponse.getDataMap().optString("couponCount"));
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged, and the list keeps whatever it held
                        // before.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage message) {
                pagenum--;
            }

            @Override
            protected void onFinish() {
                // Ends the loading state on the refreshable view once the request is finished.
                recyclerView.complete();
            }

        });
    }

    //    适配器
    class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Type 1 comes from getItemViewType for the last position. It gets a bare View that
            // FooterViewHolder sizes as a spacer.
            if (viewType == 1) {
                viewHolder = new FooterViewHolder(new View(getActivity()));
            } else {
                // state is fixed for the fragment, so every coupon row uses the same layout. Any
                // value other than STATE_USED or STATE_OUT_OF_DATE falls back to the usable
                // layout.
                switch (state) {
                    case MyCouponDataFragment.STATE_USED:
                        // The view is inflated with no parent, and CouponViewHolder then sets its
                        // layout params itself.
                        viewHolder = new CouponViewHolder(layoutInflater.inflate(R.layout.v300_item_my_coupon_used, null));
                        break;
                    case MyCouponDataFragment.STATE_OUT_OF_DATE:
                        viewHolder = new CouponViewHolder(layoutInflater.inflate(R.layout.v300_item_my_coupon_out_date, null));
                        break;
                    default:
                        viewHolder = new CouponViewHolder(layoutInflater.inflate(R.layout.v300_item_my_coupon_enable, null));
                        break;
                }
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            // The last position is the footer, which has no coupon behind it and so is not bound.
            if (position != getItemCount() - 1) {
                CouponViewHolder couponViewHolder = (CouponViewHolder) viewHolder;
                final ModelCoupon coupon = coupons.get(position);
                // Coupon type 1 shows a currency sign and type 2 shows a discount label. Any other
                // type leaves both text views as they were.
                if (coupon.getCouponType() == 1) {
                    couponViewHolder.typeTextView.setText("￥");
                    couponViewHolder.typeNameTextView.setText("抵用券");
                } else if (coupon.getCouponType() == 2) {
                    couponViewHolder.typeTextView.setText("折");
                    couponViewHolder.typeNameTextView.setText("折扣券");
                }
                couponViewHolder.valueTextView.setText(CouponTool.getValue(coupon));
                couponViewHolder.conditionTextView.setText(CouponTool.getUseCondition(coupon));
                couponViewHolder.providerTextView.setText(CouponTool.getUseRange(coupon));
                // Start and end are passed to Date(long), so they are read as epoch milliseconds.
                couponViewHolder.dateTextView.setText(dateFormat.format(new Date(coupon.getStartTime())) + "-" + dateFormat.format(new Date(coupon.getEndTime())));
                couponViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position captured when the row was bound is used to look up the
                        // coupon at click time.
                        CouponTool.onCLick(getActivity(), coupons.get(position));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // An empty list shows no rows at all, not a lone footer. Otherwise, for example, 5
            // coupons give 6 rows with the footer at position 5.
            if (coupons.isEmpty()) {
                return 0;
            }
            return coupons.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With 6 rows, position 5 returns 1 (footer) and positions 0 to 4 return 0.
            if (position == getItemCount() - 1) {
                return 1;
            }
            return 0;
        }

    }

    /**
     * Holds the text views of one coupon row so onBindViewHolder can fill them without repeated
     * lookups.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {

        private TextView typeTextView;
        private TextView typeNameTextView;
        private TextView valueTextView;
        private TextView conditionTextView;
        private TextView providerTextView;
        private TextView dateTextView;

        public CouponViewHolder(View itemView) {
            super(itemView);
            typeTextView = (TextView) itemView.findViewById(R.id.coupon_type);
            valueTextView = (TextView) itemView.findViewById(R.id.coupon_value);
            conditionTextView = (TextView) itemView.findViewById(R.id.coupon_condition);
            providerTextView = (TextView) itemView.findViewById(R.id.coupon_provider);
            typeNameTextView = (TextView) itemView.findViewById(R.id.coupon_type_name);
            dateTextView = (TextView) itemView.findViewById(R.id.coupon_date);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 12dp top margin spaces each card from the one above it.
            params.setMargins(0, ScreenUtil.dip2px(12), 0, 0);
            itemView.setLayoutParams(params);
        }

    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
            // The footer is an empty 12dp-tall strip that leaves space below the last coupon.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(12)));
        }

    }

}
