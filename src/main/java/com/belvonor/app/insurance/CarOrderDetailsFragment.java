/*
 * Shows one car insurance order fetched from the server and lets the user act on it according to
 * its status. onCreate reads the order id and wires up the views; onViewCreated starts
 * loadOrderItems, whose successful response becomes the order field and is pushed into the text
 * views, the item list and the status buttons by bindOrder. The buttons lead to purchase, payment,
 * courier tracking or a receipt confirmation that posts a new status. Every path that changes the
 * order ends in reloadOrder, which repeats the load and bind. The shared resultChanged flag
 * decides whether leaving the screen reports a result to the caller.
 */
package com.belvonor.app.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.insurance.model.InsuranceDetail;
import com.belvonor.app.insurance.model.OrderInfo;
import com.belvonor.app.order.model.OrderTool;
import com.belvonor.app.order.detail.ExpressFragment;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.FullyLinearLayoutManager;
import com.belvonor.yitian.gogo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

/**
 * Calls such as showLoading, hideLoading, resetLoading, jump, jumpForResult, payMoney and
 * setResult are not defined in this class, so they come from LoadingFragment or its ancestors.
 */
public class CarOrderDetailsFragment extends LoadingFragment {

    /**
     * Order number taken from the arguments. It is shown in the header before the load and is the
     * orderNumber sent by loadOrderItems. It stays null when the bundle or key is absent.
     */
    private String orderId;

    private LinearLayout courierLayout, manageLayout, addressLayout, moneyLayout, cutLayout, ownerInfoLayout, carInfoLayout;

    /**
     * Null until a load succeeds and replaced on every reload. bindOrder, the adapter and the
     * button handlers all dereference it, so they must only run after a successful load.
     */
    private OrderInfo order;

    private TextView orderNumberText, courierText, orderStateText, orderDateText, companyText,
            carBrandText, carDateText, carEngineText, carCodeText, carNumberText,
            userNameText, userIdText, userPhoneText,
            consumerNameText, consumerPhoneText, consumerAddressText,
            moneyText, cutMoneyText, allMoneyText;

    private RecyclerView detailsList;

    /**
     * Set when this screen changes the order's status or when request 18 returns result 19. It is
     * never reset, so once true every back press goes through setResult.
     */
    private boolean resultChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before readArguments, because readArguments calls findViews, which looks up ids
        // in this layout.
        setContentView(R.layout.v304_fragment_carorder_details);
        // Besides reading the id, this triggers findViews, which in turn runs initViews and
        // registerViews, so all view setup happens inside onCreate.
        readArguments();
    }

    private void readArguments() {
        Bundle data = getArguments();
        if (data != null) {
            // Without a bundle or without the key, orderId keeps its default null.
            if (data.containsKey("orderId")) {
                orderId = data.getString("orderId");
            }
        }
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        orderNumberText = (TextView) findViewById(R.id.carorder_details_ordernumber);
        orderDateText = (TextView) findViewById(R.id.carorder_details_orderdate);
        orderStateText = (TextView) findViewById(R.id.carorder_details_orderstate);
        courierText = (TextView) findViewById(R.id.carorder_details_ordercourier);
        carNumberText = (TextView) findViewById(R.id.carorder_details_carnumber);
        carCodeText = (TextView) findViewById(R.id.carorder_details_carcode);
        carDateText = (TextView) findViewById(R.id.carorder_details_cardate);
        carEngineText = (TextView) findViewById(R.id.carorder_details_carengine);
        carBrandText = (TextView) findViewById(R.id.carorder_details_carbrand);
        userNameText = (TextView) findViewById(R.id.carorder_details_username);
        userIdText = (TextView) findViewById(R.id.carorder_details_userid);
        userPhoneText = (TextView) findViewById(R.id.carorder_details_userphone);
        consumerNameText = (TextView) findViewById(R.id.order_detail_consumer_name);
        consumerPhoneText = (TextView) findViewById(R.id.order_detail_consumer_phone);
        consumerAddressText = (TextView) findViewById(R.id.order_detail_consumer_address);
        courierLayout = (LinearLayout) findViewById(R.id.carorder_details_courierlayout);
        manageLayout = (LinearLayout) findViewById(R.id.caroder_details_manage);
        addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        moneyText = (TextView) findViewById(R.id.caroder_money);
        cutMoneyText = (TextView) findViewById(R.id.caroder_cutmoney);
        allMoneyText = (TextView) findViewById(R.id.caroder_allmoney);
        companyText = (TextView) findViewById(R.id.carorder_details_company);
        detailsList = (RecyclerView) findViewById(R.id.carorder_details_list);
        carInfoLayout = (LinearLayout) findViewById(R.id.carinfo_layout);
        ownerInfoLayout = (LinearLayout) findViewById(R.id.ownerinfo_layout);
        cutLayout = (LinearLayout) findViewById(R.id.caroder_cutlayout);
        moneyLayout = (LinearLayout) findViewById(R.id.caroder_moneylayout);

        // Called only after every lookup, because initViews writes to orderNumberText and
        // detailsList.
        initViews();
        registerViews();

    }

    @Override
    protected void initViews() {
        super.initViews();
        // Shows the passed id straight away. bindOrder later overwrites it with the order number
        // from the server.
        orderNumberText.setText(orderId);

        // Only the layout manager is set here; the adapter is attached in bindOrder once order
        // exists.
        detailsList.setLayoutManager(new FullyLinearLayoutManager(
                getActivity()));
    }

    @Override
    protected void registerViews() {
        super.registerViews();

        onBackButtonClick(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        setOnKeyDownListener(new KeyListener() {

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Routes the hardware back key to the same back() as the toolbar button.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    back();
                }
                return true;
            }
        });
    }

    /**
     * Runs after every successful load. It first hides the address and courier sections so that
     * updateActionButtons can show them again for statuses 5, 6 and 7 only. Any JSONException
     * propagates to the catch in loadOrderItems.
     */
    private void bindOrder() throws JSONException {
        addressLayout.setVisibility(View.GONE);
        courierLayout.setVisibility(View.GONE);

        updateActionButtons();

        companyText.setText(order.getInsuranceCompany());

        // A fresh adapter on each bind makes the list pick up the reloaded order's insurance
        // items.
        detailsList.setAdapter(new OrderItemAdapter());

        orderNumberText.setText(order.getOrderNumber());
        courierText.setText(order.getDeliveryNumber());
        orderStateText.setText(OrderTool.getCarOrderStateName(order
                .getOrderStatusId()));
        // Timestamps are treated as epoch milliseconds and reduced to a date by formatDate.
        orderDateText.setText(formatDate(order.getCreateTime()));
        carDateText.setText(formatDate(order.getCarRegisterTime()));
        carBrandText.setText(order.getBrand());
        carCodeText.setText(order.getFrameNumber());
        carEngineText.setText(order.getEngineNumber());
        carNumberText.setText(order.getCarLicenseNumber());
        userNameText.setText(order.getOwnerName());
        userIdText.setText(order.getIdentityId());
        userPhoneText.setText(order.getTelephone());

        consumerAddressText.setText(order.getAddress());
        consumerNameText.setText(order.getConsignee());
        consumerPhoneText.setText(order.getConsigneeTelephone());


        // A zero pay amount leaves the status name in moneyText. A nonzero amount replaces it with
        // the amount behind a yuan sign; for example, payAmount 0.0 shows the status name.
        moneyText.setText(OrderTool.getCarOrderStateName(order.getOrderStatusId()));
        if (order.getPayAmount() != 0.0) {
            moneyText.setText("￥ " + decimalFormat.format(order.getPayAmount()));
        }
        // A nonzero discount is shown with a minus sign after the currency sign, and a zero
        // discount hides the whole discount row.
        if (order.getDiscountAmount() != 0.0) {
            cutMoneyText.setText("￥ -" + decimalFormat.format(order.getDiscountAmount()));
        } else {
            cutLayout.setVisibility(View.GONE);
        }
        // A zero total premium hides moneyLayout instead of showing a value.
        if (order.getTotalPremium() != 0.0) {
            allMoneyText.setText("￥ " + decimalFormat.format(order.getTotalPremium()));
        } else {
            moneyLayout.setVisibility(View.GONE);
        }

        // Hide the car and owner sections when any of their values is missing
        if (TextUtils.isEmpty(order.getFrameNumber()) || order.getFrameNumber().equalsIgnoreCase("null")
                || TextUtils.isEmpty(order.getCarLicenseNumber()) || order.getCarLicenseNumber().equalsIgnoreCase("null")
                || TextUtils.isEmpty(order.getEngineNumber()) || order.getEngineNumber().equalsIgnoreCase("null")
                || TextUtils.isEmpty(order.getBrand()) || order.getBrand().equalsIgnoreCase("null")) {
            carInfoLayout.setVisibility(View.GONE);
        }
        // Counts as missing here: a null or empty value, or the literal text "null" in any letter
        // case, as a server may send. The same rule is used for the car section above.
        if (TextUtils.isEmpty(order.getOwnerName()) || order.getOwnerName().equalsIgnoreCase("null")
                || TextUtils.isEmpty(order.getIdentityId()) || order.getIdentityId().equalsIgnoreCase("null")
                || TextUtils.isEmpty(order.getTelephone()) || order.getTelephone().equalsIgnoreCase("null")) {
            ownerInfoLayout.setVisibility(View.GONE);
        }

    }

    /**
     * After a change, an empty Bundle is handed to setResult instead of finishing the activity
     * here. Otherwise the host activity is finished directly.
     */
    private void back() {
        if (resultChanged) {
            setResult(new Bundle());
        } else {
            getActivity().finish();
        }
    }

    /**
     * A new SimpleDateFormat is built on each call and uses the device's default time zone. For
     * example, 0 ms gives 1970-01-01 in a UTC+8 zone but 1969-12-31 in a UTC-5 zone.
     */
    private String formatDate(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here, after the views looked up in onCreate exist.
        loadOrderItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request/result pair marks the order as changed. The reload happens without
        // checking for RESULT_OK.
        if (requestCode == 18 && resultCode == 19) {
            resultChanged = true;
            reloadOrder();
        }
        // RESULT_OK is the Activity constant, reached through the instance. 546 is the request
        // code that confirmPurchase passes to jumpForResult, so a successful purchase reloads the
        // order.
        if (getActivity().RESULT_OK == resultCode) {
            if (requestCode == 546) {
                reloadOrder();
            }
        }
    }

    /**
     * Reads order.getInsuranceItems() on every call, so the count and each row always come from
     * the current order.
     */
    class OrderItemAdapter extends Adapter<ViewHolder> {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem((OrderItemHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public OrderItemHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, which is why the holder's constructor sets its own layout
            // params.
            return new OrderItemHolder(layoutInflater.inflate(
                    R.layout.v304_fragment_orderdetails_item, null));
        }

        public void bindItem(OrderItemHolder holder, int position) {
            // The adapter position indexes straight into the order's item list.
            InsuranceDetail item = order.getInsuranceItems().get(position);
            holder.titleText.setText(item.getInsuranceInfo());
            // Only a nonzero premium is written into the money text.
            if (item.getPremium() != 0.0) {
                holder.moneyText.setText("¥" + decimalFormat.format(item.getPremium()));
            }
            // The deduction row is shown only for flagged items and set to GONE otherwise. This
            // keeps a recycled holder from keeping a row left over from another item.
            if (item.getIfNotDeduction()) {
                holder.dudeLayout.setVisibility(View.VISIBLE);
                if (item.getPremium() != 0.0) {
                    holder.dudeMoneyText.setText("¥" + decimalFormat.format(item.getDeductionMoney()));
                }
                holder.dudeTitleText.setText(item.getDeductionInfo());
            } else {
                holder.dudeLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return order.getInsuranceItems().size();
        }

    }

    class OrderItemHolder extends ViewHolder {
        TextView titleText, moneyText, dudeTitleText, dudeMoneyText;
        LinearLayout dudeLayout;

        public OrderItemHolder(View v) {
            super(v);
            moneyText = (TextView) v.findViewById(R.id.details_item_money);
            titleText = (TextView) v.findViewById(R.id.details_item_title);
            dudeMoneyText = (TextView) v.findViewById(R.id.details_item_dudemoney);
            dudeTitleText = (TextView) v.findViewById(R.id.details_item_dudetitle);
            dudeLayout = (LinearLayout) v.findViewById(R.id.details_item_dedulayout);
            // Width is set to MATCH_PARENT here because the row was inflated with no parent to
            // supply params.
            v.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Posts the order number and the target status. A parsed success shows a notice, sets
     * resultChanged and reloads the order. A parsed failure shows the server's message. The only
     * caller passes 7.
     */
    private void updateOrderState(final int orderStateId) {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/hapi/insurance/insuranceOrder/action/updateOrderState");
        params.addParam("orderNumber", order.getOrderNumber());
        // The status is turned into a decimal string by concatenation, so 7 is sent as "7".
        params.addParam("orderStatusId", orderStateId + "");
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage result) {
                // Any parsed response returns early. An empty body or a JSON parse error falls
                // through to the generic failure notice below.
                if (!TextUtils.isEmpty(result.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(
                                new JSONObject(result.getResult()));
                        if (responseResult.isSuccess()) {
                            Notify.show("已确认收货");
                            resultChanged = true;
                            reloadOrder();
                        } else {
                            Notify.show(responseResult.getMessage());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("修改订单状态失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onFail(MissionMessage e) {
                Notify.show("修改订单状态失败");
            }
        });
    }

    /**
     * Cancels the activity's outstanding requests before starting a fresh load, so an earlier
     * response cannot bind after the newer one. resetLoading runs before the new request calls
     * showLoading.
     */
    private void reloadOrder() {
        HttpClient.cancelRequests(getActivity());
        resetLoading();
        loadOrderItems();
    }

    /**
     * Sends the order id and the logged-in user's account. Only a successful response replaces
     * order and rebinds; on any other outcome the screen keeps what it showed before.
     */
    private void loadOrderItems() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/hapi/insurance/insuranceOrder/action/findOrderItemList");
        params.addParam("orderNumber", orderId);
        params.addParam("customerAccount", User.getUser().getUseraccount());
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage result) {
                if (!TextUtils.isEmpty(result.getResult())) {
                    try {

                        ResponseResult responseResult = new ResponseResult(
                                new JSONObject(result.getResult()));
                        if (responseResult.isSuccess()) {
                            // Builds OrderInfo from the response's data map and rebinds every view
                            // with it.
                            order = new OrderInfo(responseResult.getDataMap());
                            bindOrder();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onFail(MissionMessage e) {

            }
        });
    }

    private void openCourierInfo() {
        Bundle data = new Bundle();
        // The delivery number is passed to ExpressFragment under the key "courier".
        data.putString("courier", order.getDeliveryNumber());
        jump(ExpressFragment.class.getName(), "物流信息", data);
    }

    /**
     * Asks for confirmation first. Confirming posts status 7 through updateOrderState, and
     * cancelling does nothing.
     */
    private void confirmReceipt() {
        DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("是否确认收货？");
        dialog.setListener(new ConfirmListener() {

            @Override
            public void onConfirm() {
                updateOrderState(7);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Confirming opens InsuranceOrderBuyFragment with the order number under "id". The request
     * code 546 makes onActivityResult reload the order when that screen returns RESULT_OK.
     */
    private void confirmPurchase() {
        DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("是否确认购买？");
        dialog.setListener(new ConfirmListener() {

            @Override
            public void onConfirm() {
                Bundle data = new Bundle();
                data.putString("id", order.getOrderNumber());
                jumpForResult(InsuranceOrderBuyFragment.class.getName(), "确认购买", data, 546);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Pays the order's pay amount, labelled with the order number. The result of the payment is
     * not handled in this method.
     */
    private void payOrder() {
        payMoney(13, "支付订单 " + order.getOrderNumber(), order.getOrderNumber(),
                order.getPayAmount());
    }

    /**
     * Rebuilds the button bar from the status id. Statuses 1 and 2 get a disabled purchase button,
     * 3 a purchase button, and 4 a pay button. Status 5 only shows the address. Status 6 adds
     * courier and receipt buttons and shows address and courier. Status 7 adds only the courier
     * button but shows both sections. Any other id gets nothing. For example, status 6 gives two
     * buttons and both sections visible.
     */
    private void updateActionButtons() {
        // bindOrder runs on every reload, so the previous buttons must be cleared or they would
        // pile up.
        manageLayout.removeAllViews();
        switch (order.getOrderStatusId()) {
            case 1:
                manageLayout.addView(createStateButton("立即购买", R.drawable.button_orangegray_buy, R.color.white));
                break;
            case 2:
                manageLayout.addView(createStateButton("立即购买", R.drawable.button_orangegray_buy, R.color.white));
                break;
            case 3:
                manageLayout.addView(createActionButton("立即购买", R.drawable.button_orange_buy,
                        R.color.white, new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                confirmPurchase();
                            }
                        }));
                break;
            case 4:
                manageLayout.addView(createActionButton("立即支付", R.drawable.button_orange_buy,
                        R.color.white, new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                payOrder();
                            }
                        }));
                break;
            case 5:
                addressLayout.setVisibility(View.VISIBLE);
                break;
            case 6:
                manageLayout.addView(createActionButton("保单物流", R.drawable.button_rec_round,
                        R.color.common_title, new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openCourierInfo();
                            }
                        }));

                manageLayout.addView(createActionButton("确认收货", R.drawable.button_orange_buy,
                        R.color.white, new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                confirmReceipt();
                            }
                        }));
                addressLayout.setVisibility(View.VISIBLE);
                courierLayout.setVisibility(View.VISIBLE);
                break;
            case 7:
                manageLayout.addView(createActionButton("保单物流", R.drawable.button_rec_round,
                        R.color.common_title, new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openCourierInfo();
                            }
                        }));
                addressLayout.setVisibility(View.VISIBLE);
                courierLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a tappable button sized for manageLayout. It fills the bar's height, has 4dp margins
     * and 8dp side padding, uses 12dp text and is at least 72dp wide. All pixel sizes are
     * converted from dp by DensityUtils.
     */
    private TextView createActionButton(String text, int backgroundResource,
                                        int textColorResource, android.view.View.OnClickListener listener) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4),
                DensityUtils.dpToPx(4), DensityUtils.dpToPx(4));
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(params);
        textView.setPadding(DensityUtils.dpToPx(8), 0, DensityUtils.dpToPx(8), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMinWidth(DensityUtils.dpToPx(72));
        textView.setBackgroundResource(backgroundResource);
        textView.setTextColor(getResources().getColor(textColorResource));
        textView.setOnClickListener(listener);
        textView.setText(text);
        return textView;
    }

    /**
     * Same styling as createActionButton, but with no listener, used only to display a status.
     */
    private TextView createStateButton(String text, int backgroundResource,
                                       int textColorResource) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        params.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4),
                DensityUtils.dpToPx(4), DensityUtils.dpToPx(4));
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(params);
        textView.setPadding(DensityUtils.dpToPx(8), 0, DensityUtils.dpToPx(8), 0);
        textView.setGravity(Gravity.CENTER);
        // Disabled, so it takes no taps.
        textView.setEnabled(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMinWidth(DensityUtils.dpToPx(72));
        textView.setBackgroundResource(backgroundResource);
        textView.setTextColor(getResources().getColor(textColorResource));
        textView.setText(text);
        return textView;

    }
}
