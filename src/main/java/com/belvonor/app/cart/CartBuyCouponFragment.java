/*
 * Lets the user pick coupons for a cart checkout and hands the picks back to the calling activity.
 * Preselected ids arrive in the arguments as underscore-joined strings and are split into two
 * lists. Each resume reloads the store's coupons for the current user and sorts them into usable
 * and unusable lists. A two-tab RecyclerView shows one list at a time, and only the usable tab
 * toggles selections. Back joins both lists again, sets result code 19 and finishes the host
 * activity.
 */
package com.belvonor.app.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.coupon.CouponTool;
import com.belvonor.app.tool.JsonResponse;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.library.ui.widget.TabView;
import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.base.OnKeyDownListener;
import obvara.consumer.store.model.Store;
import obvara.consumer.tools.ScreenUtil;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class CartBuyCouponFragment extends BaseNotifyFragment {

    /**
     * Sent unchanged as the attribute request parameter; stays empty when the argument is absent.
     */
    private String attribute = "";

    /**
     * Ids from ModelCoupon.getId of the selected coupons; they decide which check icon each row
     * shows.
     */
    private List<String> couponIds = new ArrayList<>();

    /**
     * Values from getCouponIdeal, toggled in the same click as couponIds but looked up on their
     * own, not kept index-paired with it.
     */
    private List<String> orderCouponIds = new ArrayList<>();

    /**
     * The adapter holds this list and disableCoupons by reference, so refresh clears and refills
     * the same objects it displays.
     */
    private List<ModelCoupon> enableCoupons = new ArrayList<>();

    private List<ModelCoupon> disableCoupons = new ArrayList<>();

    private TabView tabView;

    private RecyclerView recyclerView;

    /**
     * Formats each end of a coupon's validity range shown in the row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    private DecimalFormat couponFormat = new DecimalFormat("0.0");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, because it looks views up with findViewById.
        setContentView(R.layout.fragment_shopping_cart_buy_coupon);
        init();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to the fragment shows fresh server data.
        refresh();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("attribute")) {
                attribute = bundle.getString("attribute");
            }
            if (bundle.containsKey("couponId")) {
                // For example "12_34" becomes "12" and "34"; an empty string yields one empty id.
                String[] couponId = bundle.getString("couponId").split("_");
                for (int i = 0; i < couponId.length; i++) {
                    couponIds.add(couponId[i]);
                }
            }
            if (bundle.containsKey("orderCouponId")) {
                String[] orderCouponId = bundle.getString("orderCouponId").split("_");
                for (int i = 0; i < orderCouponId.length; i++) {
                    orderCouponIds.add(orderCouponId[i]);
                }
            }
        }
    }

    @Override
    protected void findViews() {
        tabView = (TabView) findViewById(R.id.cart_buy_coupon_tab);
        recyclerView = (RecyclerView) findViewById(R.id.cart_buy_coupon_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The listener is registered before the tabs are added so that selecting tab 1 can build
        // the first adapter; refresh later calls getAdapter() with no null check.
        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged() {
                recyclerView.setAdapter(new CouponAdapter(tabView.getSelectedTab().getOrderState()));
            }
        });
        // The second argument comes back from getOrderState: 1 selects the usable list, 2 the
        // unusable one.
        tabView.addTab("可用优惠券", 1);
        tabView.addTab("不可用优惠券", 2);
        tabView.selectTab(1);
    }

    @Override
    protected void registerViews() {
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Returns true for every key code, so all key events are consumed, not just Back.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    back();
                }
                return true;
            }
        });
    }

    /**
     * Joins each list with "_", so ["12","34"] becomes "12_34" and an empty list gives "". Both
     * strings go into the result intent under the same keys init reads, which lets the caller pass
     * them back in unchanged.
     */
    private void back() {
        Intent intent = new Intent();
        String couponId = "";
        for (int i = 0; i < couponIds.size(); i++) {
            // The separator goes in only once the string is non-empty, so it never leads the
            // result.
            if (!TextUtils.isEmpty(couponId)) {
                couponId += "_";
            }
            couponId += couponIds.get(i);
        }
        String orderCouponId = "";
        for (int i = 0; i < orderCouponIds.size(); i++) {
            if (!TextUtils.isEmpty(orderCouponId)) {
                orderCouponId += "_";
            }
            orderCouponId += orderCouponIds.get(i);
        }
        intent.putExtra("couponId", couponId);
        intent.putExtra("orderCouponId", orderCouponId);
        getActivity().setResult(19, intent);
        getActivity().finish();
    }

    private void refresh() {
        // Clearing and notifying first removes stale rows while the request is in flight.
        enableCoupons.clear();
        disableCoupons.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        getUsableCoupon();
    }

    private void getUsableCoupon() {
        Request request = new Request();
        request.setUrl("http://shop.example/hapi/promotion/couponManage/coupon/findAllcoupon");
        request.addRequestParam("spId", Store.getStore().getStoreId());
        request.addRequestParam("memberId", User.getUser().getId());
        request.addRequestParam("attribute", attribute);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage fail) {
                Notify.show("获取数据失败");
            }

            @Override
            protected void onSuccess(RequestMessage result) {
                // An empty body is ignored. onFinish still hides the loading view.
                if (!TextUtils.isEmpty(result.getResult())) {
                    try {
                        JsonResponse response = new JsonResponse(new JSONObject(result.getResult()));
                        // A failed response or an empty data list leaves both lists empty after
                        // refresh, so nothing is shown.
                        if (response.isSuccess() && response.getDataList().length() > 0) {
                            for (int i = 0; i < response.getDataList().length(); i++) {
                                ModelCoupon coupon = new ModelCoupon(response.getDataList().optJSONObject(i));
                                // isUse 1 means usable and 2 unusable; any other value is dropped
                                // from both lists.
                                if (coupon.getIsUse() == 1) {
                                    enableCoupons.add(coupon);
                                } else if (coupon.getIsUse() == 2) {
                                    disableCoupons.add(coupon);
                                }
                            }
                            // A new adapter for the currently selected tab picks up the refilled
                            // lists.
                            recyclerView.setAdapter(new CouponAdapter(tabView.getSelectedTab().getOrderState()));
                        }
                    } catch (JSONException e) {
                        // A parse error is only logged; coupons added before the bad entry stay in
                        // the lists.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Shows enableCoupons when state is 1, otherwise disableCoupons, plus a trailing footer row.
     * Selection state lives in the fragment's couponIds and orderCouponIds, not in the adapter.
     */
    class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ModelCoupon> coupons = new ArrayList<>();

        private int state = 1;

        public CouponAdapter(int state) {
            this.state = state;
            if (state == 1) {
                coupons = enableCoupons;
            } else {
                coupons = disableCoupons;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 marks the footer position, as getItemViewType decides.
            if (viewType == 1) {
                return new FooterViewHolder(new View(getActivity()));
            }
            // The state chooses the row layout: the usable or the disabled style.
            if (state == 1) {
                return new CouponViewHolder(layoutInflater.inflate(R.layout.item_cart_buy_coupon, null));
            } else {
                return new CouponViewHolder(layoutInflater.inflate(R.layout.item_cart_buy_coupon_disable, null));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The last position is the footer, which has no data to bind.
            if (position != getItemCount() - 1) {
                CouponViewHolder viewHolder = (CouponViewHolder) holder;
                final ModelCoupon coupon = coupons.get(position);
                // The check icon reflects couponIds, so a coupon preselected through the arguments
                // shows as checked.
                if (couponIds.contains(coupon.getId())) {
                    viewHolder.selectImageView.setImageResource(R.mipmap.icon_check_true);
                } else {
                    viewHolder.selectImageView.setImageResource(R.mipmap.icon_check_false);
                }
                viewHolder.selectImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks in the unusable tab do nothing. In the usable tab each click adds
                        // a missing value to both lists or removes a present one.
                        if (state == 1) {
                            if (couponIds.contains(coupon.getId())) {
                                couponIds.remove(coupon.getId());
                            } else {
                                couponIds.add(coupon.getId());
                            }
                            if (orderCouponIds.contains(coupon.getCouponIdeal())) {
                                orderCouponIds.remove(coupon.getCouponIdeal());
                            } else {
                                orderCouponIds.add(coupon.getCouponIdeal());
                            }
                            // Rebinds every row so the check icons match the updated lists.
                            notifyDataSetChanged();
                        }
                    }
                });
                // Type 1 shows the yuan sign with the voucher label, type 2 the discount mark with
                // the discount label; other types set neither text.
                if (coupon.getCouponType() == 1) {
                    viewHolder.typeTextView.setText("￥");
                    viewHolder.typeNameTextView.setText("抵用券");
                } else if (coupon.getCouponType() == 2) {
                    viewHolder.typeTextView.setText("折");
                    viewHolder.typeNameTextView.setText("折扣券");
                }
                viewHolder.valueTextView.setText(CouponTool.getValue(coupon));
                viewHolder.conditionTextView.setText(CouponTool.getUseCondition(coupon));
                viewHolder.providerTextView.setText(CouponTool.getUseRange(coupon));
                // Each timestamp is passed to new Date(long), which reads it as epoch
                // milliseconds. The two formatted ends are joined with "-".
                viewHolder.dateTextView.setText(dateFormat.format(new Date(coupon
                        .getStartTime())) + "-" + dateFormat.format(new Date(coupon.getEndTime())));

            }
        }

        /**
         * One extra item at the end serves as footer spacing.
         */
        @Override
        public int getItemCount() {
            // An empty list gives 0, so no footer appears; three coupons give 4 rows.
            return coupons.isEmpty() ? 0 : coupons.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With three coupons, positions 0 to 2 return type 0 and position 3 returns the footer
            // type 1.
            if (position == getItemCount() - 1) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    /**
     * The footer is a plain empty View, 12dp tall and full width, that spaces the end of the list.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(12)));
        }
    }

    /**
     * Caches each row's child views so binding skips repeated lookups.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {

        private ImageView selectImageView;

        private TextView typeTextView;

        private TextView valueTextView;

        private TextView conditionTextView;

        private TextView providerTextView;

        private TextView typeNameTextView;

        private TextView dateTextView;

        public CouponViewHolder(View itemView) {
            super(itemView);
            selectImageView = (ImageView) itemView.findViewById(R.id.coupon_select);
            typeTextView = (TextView) itemView.findViewById(R.id.coupon_type);
            valueTextView = (TextView) itemView.findViewById(R.id.coupon_value);
            conditionTextView = (TextView) itemView.findViewById(R.id.coupon_condition);
            providerTextView = (TextView) itemView.findViewById(R.id.coupon_provider);
            typeNameTextView = (TextView) itemView.findViewById(R.id.coupon_type_name);
            dateTextView = (TextView) itemView.findViewById(R.id.coupon_date);
            // The row is inflated with a null parent, so its layout params are set here: full
            // width, wrapped height and a 12dp top margin that spaces the rows.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, ScreenUtil.dip2px(12), 0, 0);
            itemView.setLayoutParams(layoutParams);
        }
    }
}
