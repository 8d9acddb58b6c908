/*
 * Lets the user choose coupons for an order from two tabs, usable and unusable, and hands the
 * choice back to the calling activity. The arguments carry the order attribute, the current
 * selection as underscore-joined id lists, and whether that selection may be combined. On every
 * resume, all coupons for the store and member are fetched again and split by isUse. CouponAdapter
 * renders the selected tab. On the usable tab it toggles coupons, keeping two parallel id lists
 * and the superposable flag consistent with each coupon's overlap rule. Back joins the lists with
 * underscores and finishes the activity with result code 19.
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
import com.belvonor.app.coupon.CouponHelper;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.TabView;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

public class CartCouponFragment extends LoadingFragment {

    private TabView tabView;
    private RecyclerView couponList;

    /**
     * This is sent unchanged as the "attribute" request parameter, and is "" when no argument
     * supplies it.
     */
    private String attribute = "";

    /**
     * These are parallel selections: couponIds holds coupon ids and orderCouponIds the matching
     * couponIdeal values. Entries are added and removed in pairs, and only orderCouponIds decides
     * which rows show as checked.
     */
    private List<String> couponIds = new ArrayList<>();
    private List<String> orderCouponIds = new ArrayList<>();

    /**
     * loadCoupons fills these lists, and CouponAdapter shares them by reference, so they are
     * cleared in place and never replaced.
     */
    private List<ModelCoupon> usableCoupons = new ArrayList<>();
    private List<ModelCoupon> unusableCoupons = new ArrayList<>();

    /**
     * This uses the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    /**
     * This is false while the selection holds a coupon whose overlap type forbids combining. It
     * starts true unless an argument says otherwise.
     */
    private boolean superposable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shopping_cart_buy_coupon);
        // Arguments are parsed before findViews selects the first tab, so the first adapter
        // already sees the incoming selection.
        parseArguments();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the screen always fetches again instead of
        // reusing old results.
        reloadCoupons();
    }

    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("attribute")) {
                attribute = bundle.getString("attribute");
            }
            if (bundle.containsKey("superposable")) {
                superposable = bundle.getBoolean("superposable");
            }
            if (bundle.containsKey("couponId")) {
                // split("_") on "" returns a single empty string, so an empty argument adds one ""
                // entry; back() drops leading empty entries when it joins.
                for (String couponId : bundle.getString("couponId").split("_")) {
                    couponIds.add(couponId);
                }
            }
            if (bundle.containsKey("orderCouponId")) {
                for (String couponId : bundle.getString("orderCouponId").split("_")) {
                    orderCouponIds.add(couponId);
                }
            }
        }
    }

    @Override
    protected void findViews() {
        tabView = (TabView) findViewById(R.id.cart_buy_coupon_tab);
        couponList = (RecyclerView) findViewById(R.id.cart_buy_coupon_list);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        couponList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The listener is registered before the tabs are added, so the selectTab call below
        // already builds an adapter.
        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged() {
                couponList.setAdapter(new CouponAdapter(tabView.getSelectedTab().getOrderState()));
            }
        });
        // Tab numbers 1 and 2 match the couponType values CouponAdapter tells apart: 1 is usable,
        // 2 is unusable.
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
        setOnKeyDownListener(new KeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Every key returns true, so all key presses count as handled here, and only back
                // leads anywhere.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    back();
                }
                return true;
            }
        });
    }

    private void back() {
        Intent intent = new Intent();
        String couponId = "";
        // A separator is added only once the joined text is non-empty. Example: ["a","b"] gives
        // "a_b", and ["","7"] gives "7".
        for (int i = 0; i < couponIds.size(); i++) {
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
        intent.putExtra("superposable", superposable);
        // Result code 19 carries couponId, orderCouponId and superposable back, and the hosting
        // activity finishes right away.
        getActivity().setResult(19, intent);
        getActivity().finish();
    }

    private void reloadCoupons() {
        // Both lists are emptied and an empty adapter is shown first, so old coupons never sit
        // beside the new response.
        usableCoupons.clear();
        unusableCoupons.clear();
        couponList.setAdapter(new CouponAdapter(tabView.getSelectedTab().getOrderState()));
        loadCoupons();
    }

    private void loadCoupons() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.mall.example/hapi/promotion/couponManage/coupon/findAllcoupon");
        params.addParam("spId", Store.getStore().getStoreId());
        params.addParam("memberId", User.getUser().getId());
        params.addParam("attribute", attribute);
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        // A failed or empty response leaves both lists empty, so the adapter set
                        // in reloadCoupons shows nothing.
                        if (result.isSuccess() && result.getDataList().length() > 0) {
                            for (int i = 0; i < result.getDataList().length(); i++) {
                                ModelCoupon coupon = new ModelCoupon(result.getDataList().optJSONObject(i));
                                // Only isUse 1 counts as usable; every other value sends the
                                // coupon to the unusable tab.
                                if (coupon.getIsUse() == 1) {
                                    usableCoupons.add(coupon);
                                } else {
                                    unusableCoupons.add(coupon);
                                }
                            }
                            // The adapter is rebuilt for whichever tab is selected when the reply
                            // arrives.
                            couponList.setAdapter(new CouponAdapter(tabView.getSelectedTab().getOrderState()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // onFinish still hides the loading view after this message.
                Notify.show("获取数据失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Shows one tab's coupons plus a trailing spacer row. Selection changes write straight into
     * the fragment's lists and flag.
     */
    class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ModelCoupon> coupons = new ArrayList<>();

        private int couponType = 1;

        public CouponAdapter(int couponType) {
            // Any type other than 1 shows the unusable coupons.
            this.couponType = couponType;
            if (couponType == 1) {
                coupons = usableCoupons;
            } else {
                coupons = unusableCoupons;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType 1 is the spacer from getItemViewType. All other rows inflate the enabled or
            // disabled coupon layout, depending on the tab.
            if (viewType == 1) {
                return new FooterViewHolder(new View(getActivity()));
            } else if (couponType == 1) {
                return new CouponViewHolder(layoutInflater.inflate(R.layout.item_cart_buy_coupon, null));
            } else {
                return new CouponViewHolder(layoutInflater.inflate(R.layout.item_cart_buy_coupon_disable, null));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The last position is the spacer and is not bound.
            if (position != getItemCount() - 1) {
                CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
                final ModelCoupon coupon = coupons.get(position);
                // The checked state comes only from orderCouponIds, so only couponIdeal values
                // affect display.
                if (orderCouponIds.contains(coupon.getCouponIdeal())) {
                    couponViewHolder.selectIcon.setImageResource(R.mipmap.icon_check_true);
                } else {
                    couponViewHolder.selectIcon.setImageResource(R.mipmap.icon_check_false);
                }
                couponViewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the unusable tab change nothing.
                        if (couponType == 1) {
                            if (orderCouponIds.contains(coupon.getCouponIdeal())) {
                                // Deselecting removes the first matching entry from each list.
                                couponIds.remove(coupon.getId());
                                orderCouponIds.remove(coupon.getCouponIdeal());
                            } else {
                                // Overlap 1 joins the current selection, but first drops it if it
                                // holds a non-combinable coupon. Overlap 2 replaces the whole
                                // selection and sets superposable false. Example: holding A and B
                                // (type 1), choosing C (type 2) gives [C] and false; then D (type
                                // 1) gives [D] and true; then E (type 1) gives [D, E].
                                switch (coupon.getIsOverlap()) {
                                    case 1:
                                        if (!superposable) {
                                            couponIds.clear();
                                            orderCouponIds.clear();
                                            superposable = true;
                                        }
                                        break;
                                    case 2:
                                        couponIds.clear();
                                        orderCouponIds.clear();
                                        superposable = false;
                                        Notify.show("该优惠劵不能叠加使用");
                                        break;
                                }
                                // The tapped coupon is added after any clearing, so it always ends
                                // up selected; any other overlap value just adds it.
                                couponIds.add(coupon.getId());
                                orderCouponIds.add(coupon.getCouponIdeal());
                            }
                            // The whole list is refreshed, because clearing can uncheck rows
                            // anywhere in it.
                            notifyDataSetChanged();
                        }
                    }
                });
                // Type 1 gets the currency-sign labels and type 2 the discount labels; other types
                // set neither text.
                if (coupon.getCouponType() == 1) {
                    couponViewHolder.typeView.setText("￥");
                    couponViewHolder.typeNameView.setText("抵用券");
                } else if (coupon.getCouponType() == 2) {
                    couponViewHolder.typeView.setText("折");
                    couponViewHolder.typeNameView.setText("折扣券");
                }
                couponViewHolder.valueView.setText(CouponHelper.getValueText(coupon));
                couponViewHolder.conditionView.setText(CouponHelper.getThresholdText(coupon));
                couponViewHolder.providerView.setText(CouponHelper.getScopeText(coupon));
                couponViewHolder.useTypeView.setText(CouponHelper.getOverlapText(coupon));
                // Start and end times are read as epoch milliseconds and joined with "-".
                couponViewHolder.dateView.setText(dateFormat.format(new Date(coupon.getStartTime())) + "-" + dateFormat.format(new Date(coupon.getEndTime())));
            }
        }

        @Override
        public int getItemCount() {
            // An empty list has no rows at all, not even the spacer. Example: 3 coupons give 4
            // items, with position 3 as the spacer.
            return coupons.isEmpty() ? 0 : coupons.size() + 1;
        }

        // The last position is a blank spacer footer
        @Override
        public int getItemViewType(int position) {
            return position == getItemCount() - 1 ? 1 : 0;
        }
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {

        private ImageView selectIcon;
        private TextView typeView, valueView, conditionView, providerView, typeNameView, useTypeView, dateView;

        public CouponViewHolder(View itemView) {
            super(itemView);
            selectIcon = (ImageView) itemView.findViewById(R.id.coupon_select);
            typeView = (TextView) itemView.findViewById(R.id.coupon_type);
            valueView = (TextView) itemView.findViewById(R.id.coupon_value);
            conditionView = (TextView) itemView.findViewById(R.id.coupon_condition);
            providerView = (TextView) itemView.findViewById(R.id.coupon_provider);
            typeNameView = (TextView) itemView.findViewById(R.id.coupon_type_name);
            useTypeView = (TextView) itemView.findViewById(R.id.coupon_use_type);
            dateView = (TextView) itemView.findViewById(R.id.coupon_date);

            // Each coupon row gets LinearLayout params with a 12 dp top margin, which is the gap
            // between coupons.
            LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parentParams.setMargins(0, DensityUtils.dpToPx(12), 0, 0);
            itemView.setLayoutParams(parentParams);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            // A blank row 12 dp tall that keeps space below the last coupon.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(12)));
        }
    }
}
