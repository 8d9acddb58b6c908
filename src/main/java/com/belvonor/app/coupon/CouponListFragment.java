/*
 * Shows a paged list of the member's coupons in one state (unused, used or expired), chosen by the
 * "state" argument given to newInstance. onViewCreated and pull-to-refresh call refreshCoupons,
 * which empties the list and restarts at page 1, and load-more calls loadCoupons for the next
 * page. Each successful response appends coupons to couponList. The inner CouponAdapter renders
 * that list with one trailing spacer row. Each successful response also broadcasts the server's
 * per-state counts under ACTION_COUPON_COUNT_UPDATED, which MyCouponFragment listens for.
 */
package com.belvonor.app.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.tool.ResponseResult;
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
import obvara.consumer.util.DensityUtils;
import obvara.consumer.user.model.User;

public class CouponListFragment extends LoadingFragment {

    /**
     * Sent to the server as the "state" parameter, and used by MyCouponFragment as tab ids and
     * count keys, so the three values must stay distinct.
     */
    public static final int STATE_UNUSED = 1;
    public static final int STATE_USED = 2;
    public static final int STATE_EXPIRED = 3;

    /**
     * Broadcast after every successful page with the "couponCount" extra, a JSON string that
     * MyCouponFragment parses to label its tabs.
     */
    public static final String ACTION_COUPON_COUNT_UPDATED = "com.belvonor.ACTION_COUPON_COUNT_UPDATED";

    private RefreshableRecyclerView refreshableRecyclerView;

    /**
     * Stays unused when the fragment is created without a "state" argument; it also picks the item
     * layout in onCreateViewHolder.
     */
    private int state = STATE_UNUSED;

    /**
     * Backing list for the adapter; it only grows while paging and is emptied by refreshCoupons.
     */
    private List<ModelCoupon> couponList;

    private CouponAdapter adapter;

    /**
     * Formats each coupon's start and end time as year.month.day hour:minute; onBindViewHolder
     * joins the two with "-".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    /**
     * Stores the state in the arguments bundle under "state", where initArguments reads it back.
     */
    public static CouponListFragment newInstance(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        CouponListFragment couponListFragment = new CouponListFragment();
        couponListFragment.setArguments(bundle);
        return couponListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_refresh_recycler_view);
        // initArguments must run before findViews, because initViews hands the adapter to the
        // RecyclerView and the adapter is created in initArguments.
        initArguments();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load waits until the view exists because refreshCoupons touches the
        // refreshable list and its adapter.
        refreshCoupons();
    }

    private void initArguments() {
        // Missing arguments or a missing key keep the STATE_UNUSED default.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("state")) {
            state = arguments.getInt("state");
        }
        couponList = new ArrayList<>();
        adapter = new CouponAdapter();
    }

    @Override
    protected void findViews() {
        refreshableRecyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        refreshableRecyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        refreshableRecyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCoupons();
            }
        });
        refreshableRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadCoupons();
            }
        });
    }

    private void refreshCoupons() {
        // The list is cleared and the adapter told before paging resets, so old rows go before
        // page 1 arrives; pagenum is set to 0 so that loadCoupons raises it to 1.
        couponList.clear();
        adapter.notifyDataSetChanged();
        refreshableRecyclerView.setCanLoadMore(true);
        refreshableRecyclerView.clear();
        pagenum = 0;
        loadCoupons();
    }

    private void loadCoupons() {
        // Incremented before the request and rolled back in onFail, so a failed load retries that
        // page on the next load-more.
        pagenum++;
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.shop.example/hapi/promotion/couponManage/coupon/findMyCoupon");
        requestParams.addParam("pagenum", String.valueOf(pagenum));
        requestParams.addParam("pagesize", String.valueOf(pagesize));
        requestParams.addParam("memberId", User.getUser().getId());
        requestParams.addParam("state", String.valueOf(state));
        // type is always "1" here; pagenum, pagesize, memberId and state all travel as strings.
        requestParams.addParam("type", "1");
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                // The refresh spinner shows for every page, load-more pages included; onFinish
                // ends it through complete().
                refreshableRecyclerView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                pagenum--;
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty body, an unsuccessful ResponseResult or a JSON error all leave
                // couponList unchanged and send no broadcast.
                boolean isEmpty = TextUtils.isEmpty(requestMessage.getResult());
                try {
                    if (!isEmpty) {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            // getJSONObject throws if "couponPage" is absent, and the catch below
                            // swallows that; a missing "data" array only skips the list update,
                            // and the count broadcast still goes out.
                            JSONArray jsonArray = responseResult.getDataMap().getJSONObject("couponPage").optJSONArray("data");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    couponList.add(new ModelCoupon(jsonArray.optJSONObject(i)));
                                }
                                adapter.notifyDataSetChanged();
                                // Paging stops when nothing has loaded, when a page comes back empty,
                                // or when the total is not a multiple of pagesize. For example, with
                                // pagesize 10, 25 coupons
                                // give 25 % 10 = 5, so a short page ended the list, while exactly
                                // 20 leaves load-more on and costs one extra empty request.
                                if (couponList.isEmpty() || jsonArray.length() == 0) {
                                    refreshableRecyclerView.setCanLoadMore(false);
                                } else if (couponList.size() % pagesize > 0) {
                                    refreshableRecyclerView.setCanLoadMore(false);
                                }
                            }
                            // The counts travel as the raw "couponCount" string; MyCouponFragment
                            // turns them into tab labels.
                            Intent intent = new Intent(ACTION_COUPON_COUNT_UPDATED);
                            intent.putExtra("couponCount", responseResult.getDataMap().optString("couponCount"));
                            getActivity().sendBroadcast(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFinish() {
                // Runs after success or failure and ends the refresh or load-more state of the
                // list widget.
                refreshableRecyclerView.complete();
            }
        });
    }

    /**
     * Renders couponList plus one spacer row at the end: view type 1 is the spacer, and 0 is a
     * coupon.
     */
    class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // The spacer is a bare View; DividerViewHolder gives it full width and a 12dp height.
            if (viewType == 1) {
                viewHolder = new DividerViewHolder(new View(getActivity()));
            } else {
                // The layout depends on the fragment's state rather than on the coupon, so every
                // row in one list shares it; unused and any unexpected state fall to the enable
                // layout.
                switch (state) {
                    case STATE_EXPIRED:
                        viewHolder = new CouponViewHolder(layoutInflater.inflate(
                                R.layout.v300_item_my_coupon_out_date, null));
                        break;
                    case STATE_USED:
                        viewHolder = new CouponViewHolder(layoutInflater.inflate(
                                R.layout.v300_item_my_coupon_used, null));
                        break;
                    default:
                        viewHolder = new CouponViewHolder(layoutInflater.inflate(
                                R.layout.v300_item_my_coupon_enable, null));
                        break;
                }
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The last position is the spacer, which has nothing to bind.
            if (position != getItemCount() - 1) {
                CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
                ModelCoupon modelCoupon = couponList.get(position);
                // Type 1 gets the currency symbol and its voucher label, and type 2 gets the
                // discount mark and its label; other types set neither text.
                if (modelCoupon.getCouponType() == 1) {
                    couponViewHolder.typeView.setText("￥");
                    couponViewHolder.typeNameView.setText("抵用券");
                } else if (modelCoupon.getCouponType() == 2) {
                    couponViewHolder.typeView.setText("折");
                    couponViewHolder.typeNameView.setText("折扣券");
                }
                // CouponHelper builds the value, threshold, scope and overlap texts from the same
                // coupon.
                couponViewHolder.valueView.setText(CouponHelper.getValueText(modelCoupon));
                couponViewHolder.conditionView.setText(CouponHelper.getThresholdText(modelCoupon));
                couponViewHolder.providerView.setText(CouponHelper.getScopeText(modelCoupon));
                couponViewHolder.useTypeView.setText(CouponHelper.getOverlapText(modelCoupon));
                // getStartTime and getEndTime go to Date as millisecond timestamps.
                couponViewHolder.dateView.setText(dateFormat.format(new Date(modelCoupon.getStartTime()))
                        + "-" + dateFormat.format(new Date(modelCoupon.getEndTime())));
                couponViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads couponList at the position captured when the row was bound, then
                        // lets CouponHelper open that coupon's target.
                        CouponHelper.openCouponTarget(getActivity(), couponList.get(position));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // one extra spacer row after the coupons
            return couponList.isEmpty() ? 0 : couponList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position is a spacer; with an empty list getItemCount is 0, so the
            // spacer never appears on its own.
            if (position == getItemCount() - 1) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {

        private TextView typeView;
        private TextView valueView;
        private TextView conditionView;
        private TextView providerView;
        private TextView typeNameView;
        private TextView useTypeView;
        private TextView dateView;

        public CouponViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.coupon_type);
            valueView = (TextView) itemView.findViewById(R.id.coupon_value);
            conditionView = (TextView) itemView.findViewById(R.id.coupon_condition);
            providerView = (TextView) itemView.findViewById(R.id.coupon_provider);
            typeNameView = (TextView) itemView.findViewById(R.id.coupon_type_name);
            useTypeView = (TextView) itemView.findViewById(R.id.coupon_use_type);
            dateView = (TextView) itemView.findViewById(R.id.coupon_date);

            // Items are inflated with a null parent, so the layout params of the XML root are
            // dropped; these restore full width, wrap height and a 12dp top gap between cards.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DensityUtils.dpToPx(12.0F), 0, 0);
            itemView.setLayoutParams(layoutParams);
        }
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);
            // Full width and 12dp tall: the blank gap after the last coupon.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(12.0F));
            itemView.setLayoutParams(layoutParams);
        }
    }

}
