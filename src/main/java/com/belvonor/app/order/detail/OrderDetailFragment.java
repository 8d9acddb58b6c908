/*
 * Shows one order's details and offers the actions its status allows. onCreate reads orderId and
 * position from the arguments and binds the views, and every onResume fetches the order again by
 * id. A successful fetch replaces the order field and calls bindOrderData. That fills the text
 * views, redraws the product list and then rebuilds the bottom action row through
 * bindActionButtons. The action row and each product row's return actions lead to payment, receipt
 * confirmation, deletion, logistics or return screens; a confirmed receipt reloads the order and a
 * deletion closes the screen. Leaving by either back path goes through finishWithResult, which
 * hands resultCode and position back to the caller.
 */
package com.belvonor.app.order.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.dialog.ChoiceListener;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.dialog.InstallDialog;
import com.belvonor.app.order.model.ModelOrder;
import com.belvonor.app.order.model.ModelOrder.ModelOrderItem;
import com.belvonor.app.order.model.OrderTool;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.suning.SuningProductDetailFragment;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.order.refund.RefundApplyFragment;
import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.suning.area.SuningCancelFragment;
import obvara.consumer.suning.area.SuningRefundFragment;
import obvara.consumer.util.DateUtils;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.InnerListView;
import obvara.consumer.view.Notify;

/**
 * Uses inherited helpers from LoadingFragment and its bases: decimalFormat, layoutInflater, jump,
 * payMoney, showProductDetail, showLoading and hideLoading, plus contentView, which holds the
 * inflated layout.
 */
public class OrderDetailFragment extends LoadingFragment {

    private TextView infoText, deliveryInfoText;
    private TextView consumerNameText, consumerPhoneText, consumerAddressText;
    private LinearLayout remarkLayout;
    private TextView remarkText;
    private TextView serviceNameText;
    private ImageView serviceCallButton;
    private InnerListView productList;
    private TextView freightText, totalMoneyText;
    private LinearLayout manageLayout;
    /**
     * The order currently shown. Each successful load replaces it with a new ModelOrder.
     * OrderItemAdapter and every click listener read this field when they run, so they always act
     * on the latest loaded order.
     */
    private ModelOrder order = new ModelOrder();
    private OrderItemAdapter adapter = new OrderItemAdapter();
    /**
     * Backs infoText. bindOrderData rebuilds it and bindActionButtons may append a delivery number
     * line to it, so the two must run in that order.
     */
    private StringBuilder infoBuilder = new StringBuilder();

    /**
     * Id sent with the detail request; it stays empty when the arguments carry no orderId.
     */
    private String orderId = "";
    /**
     * The caller's list position; this class never changes it and only hands it back in
     * finishWithResult.
     */
    private int position = 0;
    /**
     * Value returned as the result extra: 0 by default, 1 after onActivityResult sees request 18
     * with result 19, and 2 after a successful delete.
     */
    private int resultCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before any view work, so orderId is already set when onResume sends
        // the first detail request.
        loadArguments();
        setContentView(R.layout.fragment_order_yitian_detail);
        // findViews also runs initViews and registerViews, so the adapter and all listeners are
        // attached once per creation.
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume means the screen shows fresh server data each time it comes back
        // to the front, not just on first display.
        loadOrderDetail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter resultCode shadows the field, hence this.resultCode. Any other request and
        // result pair leaves the field as it was.
        if (requestCode == 18 && resultCode == 19) {
            this.resultCode = 1;
        }
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each key is read only if present, so a missing key keeps the field default: an empty
            // orderId or position 0.
            if (bundle.containsKey("orderId")) {
                orderId = bundle.getString("orderId");
            }
            if (bundle.containsKey("position")) {
                position = bundle.getInt("position");
            }
        }
    }

    @Override
    protected void findViews() {
        infoText = (TextView) contentView.findViewById(R.id.order_detail_info);
        deliveryInfoText = (TextView) contentView
                .findViewById(R.id.order_details_info);
        consumerNameText = (TextView) contentView
                .findViewById(R.id.order_detail_consumer_name);
        consumerPhoneText = (TextView) contentView
                .findViewById(R.id.order_detail_consumer_phone);
        consumerAddressText = (TextView) contentView
                .findViewById(R.id.order_detail_consumer_address);
        remarkLayout = (LinearLayout) findViewById(R.id.order_detail_remark_layout);
        remarkText = (TextView) findViewById(R.id.order_detail_remark);
        serviceNameText = (TextView) contentView
                .findViewById(R.id.order_detail_service_name);
        serviceCallButton = (ImageView) contentView
                .findViewById(R.id.order_detail_service_call);
        productList = (InnerListView) contentView
                .findViewById(R.id.order_detail_products);
        freightText = (TextView) contentView
                .findViewById(R.id.order_detail_freight);
        totalMoneyText = (TextView) contentView
                .findViewById(R.id.order_detail_total_money);
        manageLayout = (LinearLayout) contentView
                .findViewById(R.id.order_detail_manage);
        // Every view above must be assigned before these calls, since initViews sets the adapter
        // on productList and registerViews attaches a listener to serviceCallButton.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        productList.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        // The toolbar back button and the hardware back key both end in finishWithResult, so
        // leaving by back always returns the result extras.
        onBackButtonClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        getContainerActivity().setKeyListener(new KeyListener() {

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the default back handling does not also
                // run. Other keys return false and pass through untouched.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    finishWithResult();
                    return true;
                }
                return false;
            }
        });
        serviceCallButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone number is read at click time, so it dials the service phone of the
                // latest loaded order. bindOrderData hides this button when that phone is empty.
                AppUtils.callPhone(getActivity(),
                        order.getServicePhone());
            }
        });
    }

    /**
     * Opens the logistics screen with the order number and the first item's image. If the order
     * has no items, an empty string is sent as the image.
     */
    private void jumpToLogistics() {
        Bundle bundle = new Bundle();
        bundle.putString("orderNumber", order.getOrderNumber());
        bundle.putString("image", 0 < order.getOrderItems().size() ? order
                .getOrderItems().get(0).getImg() : "");
        jump(ExpressFragment.class.getName(), "物流信息", bundle);
    }

    private void confirmReceipt() {
        // Orders flagged for installation ask through InstallDialog, and its chosen value goes
        // straight to submitReceipt as isInstall. Other orders get a plain confirm dialog that
        // sends "2". Cancelling either dialog sends nothing.
        if (order.isInstallation()) {
            InstallDialog installDialog = InstallDialog
                    .newInstance("是否需要安装?");
            installDialog.setListener(new ChoiceListener() {

                @Override
                public void onSelect(String value) {
                    submitReceipt(value);
                }

                @Override
                public void onCancel() {
                }
            });
            installDialog.show(getFragmentManager(), null);
        } else {
            DoubleButtonDialog confirmDialog = DoubleButtonDialog
                    .newInstance("是否确认收货？");
            confirmDialog.setListener(new ConfirmListener() {

                @Override
                public void onConfirm() {
                    submitReceipt("2");
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Sums item quantities into count, except for order type 4, which keeps count at 0; for
     * example, items with quantities 2 and 3 give count 5. The order type, a label, the order
     * number, the pay amount and count are passed to the inherited payMoney with a fixed last
     * argument of 0.
     */
    private void payOrder() {
        int count = 0;
        if (order.getOrderType() != 4) {
            for (int i = 0; i < order.getOrderItems().size(); i++) {
                count += order.getOrderItems().get(i)
                        .getCommedityQuantity();
            }
        }
        payMoney(order.getOrderType(), "支付订单 "
                        + order.getOrderNumber(),
                order.getOrderNumber(), order.getPayAmount(), count, 0);
    }

    /**
     * The delete request is sent only after the user confirms; cancelling leaves the order as it
     * is.
     */
    private void confirmDelete() {
        DoubleButtonDialog dialog = DoubleButtonDialog
                .newInstance("是否删除该订单？");
        dialog.setListener(new ConfirmListener() {

            @Override
            public void onConfirm() {
                deleteOrder();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void bindOrderData() {
        // The delivery block shows only for distribution mode "2" when the status is neither 1 nor
        // 2. For example, mode "2" with status 3 shows it, while mode "2" with status 1, or mode
        // "1" with any status, hides it.
        if (order.getDistributionMode().equals("2")
                && (order.getOrderStatusId() != 1 && order
                .getOrderStatusId() != 2)) {
            deliveryInfoText.setVisibility(View.VISIBLE);
        } else {
            deliveryInfoText.setVisibility(View.GONE);
        }
        // A fresh builder on every bind stops a reload from keeping the delivery number line that
        // an earlier bindActionButtons appended.
        infoBuilder = new StringBuilder();
        infoBuilder.append("订单编号:" + order.getOrderNumber());
        infoBuilder.append("\n");
        infoBuilder.append("订单状态:"
                + OrderTool.getOrderStateName(order.getOrderStatusId()));
        infoBuilder.append("\n");
        infoBuilder.append("下单时间:" + order.getCreateTime());
        infoBuilder.append("\n");
        // The payment label is derived from both the status id and paymentThis, not from the
        // payment value alone.
        infoBuilder.append("支付方式:"
                + OrderTool.getPaymentName(order.getOrderStatusId(),
                order.getPaymentThis()));
        infoBuilder.append("\n");
        infoBuilder.append("配送方式:"
                + OrderTool.getSendTypeName(order.getDistributionMode()));
        infoText.setText(infoBuilder.toString());
        String statsLine = "配送联系人:" + order.getDistributionClerk();
        String statsLinePhone = "配送人联系电话:" + order.getDistributionClerkPhone();
        // The appointment time is a timestamp turned into a full date and time string by
        // DateUtils.
        String statsAppointTime = "预约配送时间:"
                + DateUtils.formatTimestamp(
                order.getDistributionAppointTime(),
                "yyyy-MM-dd HH:mm:ss");
        String statsMark = "配送备注:" + order.getLogisticsRemarks();
        // The delivery text is filled whatever visibility was chosen above.
        deliveryInfoText.setText(statsLine + "\n" + statsLinePhone + "\n"
                + statsAppointTime + "\n" + statsMark);

        consumerNameText.setText("收件人:" + order.getCustomerName());
        consumerPhoneText.setText(order.getMobile());
        consumerAddressText.setText(order.getAddress());
        // The remark row is made visible only when there is remark text. When the text is empty,
        // the row keeps the visibility it already had.
        if (!TextUtils.isEmpty(order.getRemarks())) {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkText.setText(order.getRemarks());
        }
        serviceNameText.setText(order.getServiceName());
        serviceCallButton
                .setVisibility(!TextUtils.isEmpty(order.getServicePhone()) ? View.VISIBLE
                        : View.GONE);
        // Freight and total are formatted with the inherited decimalFormat. The total shows
        // getPayAmount, the same amount payOrder charges.
        freightText.setText("￥" + decimalFormat.format(order.getFreight()));
        totalMoneyText.setText("￥"
                + decimalFormat.format(order.getPayAmount()));
        // The adapter reads the replaced order directly, so this redraw shows the new item list.
        adapter.notifyDataSetChanged();
        // Must come after infoText is filled above, because bindActionButtons may append to
        // infoBuilder and set infoText again.
        bindActionButtons();
    }

    private void bindActionButtons() {
        // Cleared first because every load rebinds; without this, each resume would add another
        // set of buttons.
        manageLayout.removeAllViews();
        switch (order.getOrderStatusId()) {
            // Status 1 offers only payment.
            case 1:
                manageLayout.addView(createActionButton("去支付", R.drawable.button_buy,
                        R.color.white, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                payOrder();
                            }
                        }));
                break;
            // Status 3 always offers receipt confirmation and may add a logistics entry.
            case 3:
                manageLayout.addView(createActionButton("确认收货", R.drawable.button_buy,
                        R.color.white, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                confirmReceipt();
                            }
                        }));
                // The delivery number line and logistics button are added only for order types
                // other than 4. Within those, they appear when the order is not a distribution
                // order, or when it is and its distribution mode is "1". A distribution order with
                // mode "2" gets neither.
                if (order.getOrderType() != 4) {
                    if (order.isDistribution()) {
                        if (order.getDistributionMode().equals("1")) {
                            infoBuilder.append("\n");
                            infoBuilder.append("物流编号:" + order.getDeliveryNumber());
                            infoText.setText(infoBuilder.toString());
                            manageLayout.addView(createActionButton("查看物流",
                                    R.drawable.button_rec_round, R.color.black_80,
                                    new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            jumpToLogistics();
                                        }
                                    }));
                        }
                    } else {
                        infoBuilder.append("\n");
                        infoBuilder.append("物流编号:" + order.getDeliveryNumber());
                        infoText.setText(infoBuilder.toString());
                        manageLayout.addView(createActionButton("查看物流",
                                R.drawable.button_rec_round, R.color.black_80,
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        jumpToLogistics();
                                    }
                                }));
                    }
                }
                break;
            // Status 4 follows the same logistics rule as status 3, but with no receipt button. A
            // delete button is always added after it.
            case 4:
                if (order.getOrderType() != 4) {
                    if (order.isDistribution()) {
                        if (order.getDistributionMode().equals("1")) {
                            infoBuilder.append("\n");
                            infoBuilder.append("物流编号:" + order.getDeliveryNumber());
                            infoText.setText(infoBuilder.toString());
                            manageLayout.addView(createActionButton("查看物流",
                                    R.drawable.button_rec_round, R.color.black_80,
                                    new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            jumpToLogistics();
                                        }
                                    }));
                        }
                    } else {
                        infoBuilder.append("\n");
                        infoBuilder.append("物流编号:" + order.getDeliveryNumber());
                        infoText.setText(infoBuilder.toString());
                        manageLayout.addView(createActionButton("查看物流",
                                R.drawable.button_rec_round, R.color.black_80,
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        jumpToLogistics();
                                    }
                                }));
                    }
                }
                manageLayout.addView(createActionButton("删除订单",
                        R.drawable.button_rec_round, R.color.black_80,
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                confirmDelete();
                            }
                        }));
                break;
            // Status 5 offers deletion only.
            case 5:
                manageLayout.addView(createActionButton("删除订单",
                        R.drawable.button_rec_round, R.color.black_80,
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                confirmDelete();
                            }
                        }));
                break;
        }
        // Statuses with no case, such as 2, leave the row empty, so it is hidden instead of taking
        // up space.
        if (manageLayout.getChildCount() == 0) {
            manageLayout.setVisibility(View.GONE);
        } else {
            manageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a bottom row button: width fits the text but is at least 72dp, height fills the row,
     * with 4dp margins, 8dp side padding and 12dip text. The background and text color come from
     * the given resource ids.
     */
    private TextView createActionButton(String text, int backgroundResId,
                                        int textColorResId, OnClickListener onClickListener) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(DensityUtils.dpToPx(4f), DensityUtils.dpToPx(4f),
                DensityUtils.dpToPx(4f), DensityUtils.dpToPx(4f));
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(layoutParams);
        textView.setPadding(DensityUtils.dpToPx(8f), 0,
                DensityUtils.dpToPx(8f), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMinWidth(DensityUtils.dpToPx(72f));
        textView.setBackgroundResource(backgroundResId);
        textView.setTextColor(getResources().getColor(textColorResId));
        textView.setOnClickListener(onClickListener);
        textView.setText(text);
        return textView;
    }

    /**
     * The caller receives result code 20 with the extras result and position. This is the only
     * setResult call in the class, so any other way of closing the screen returns none of these
     * extras.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("result", resultCode);
        intent.putExtra("position", position);
        getActivity().setResult(20, intent);
        getActivity().finish();
    }

    /**
     * Fetches the order by orderId and shows the loading state from start to finish of the
     * request. Only a successful response changes the screen.
     */
    private void loadOrderDetail() {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/order/orderManage/action/findOrdersById");
        params.addParam("id", orderId);
        HttpClient.request(getActivity(), params,
                new RequestCallback() {

                    @Override
                    protected void onStart() {
                        showLoading();
                    }

                    @Override
                    protected void onFail(MissionMessage missionMessage) {
                    }

                    @Override
                    protected void onSuccess(RequestMessage requestMessage) {
                        // An empty body or a non-success response leaves the current order and
                        // views unchanged; malformed JSON is only printed.
                        if (!TextUtils.isEmpty(requestMessage.getResult())) {
                            try {
                                ResponseResult responseResult = new ResponseResult(
                                        new JSONObject(
                                                requestMessage.getResult()));
                                if (responseResult.isSuccess()) {
                                    order = new ModelOrder(
                                            responseResult.getObject());
                                    bindOrderData();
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
                });
    }

    /**
     * Builds a 28dp-high button for a product row, with an 8dp left margin so buttons placed side
     * by side are spaced apart, and white text on the given background.
     */
    private TextView createOutlineButton(String text, int resourceBackground,
                                         OnClickListener onClickListener) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(28f));
        layoutParams.setMargins(DensityUtils.dpToPx(8f), 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(DensityUtils.dpToPx(8f), 0,
                DensityUtils.dpToPx(8f), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setBackgroundResource(resourceBackground);
        textView.setOnClickListener(onClickListener);
        return textView;
    }

    /**
     * A plain 28dp-high text view with no background or margin. In product rows it is given a null
     * listener and serves as a return status label.
     */
    private TextView createTextLink(String text, int textColorResId,
                                    OnClickListener onClickListener) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(28f));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(textColorResId));
        textView.setOnClickListener(onClickListener);
        return textView;
    }

    /**
     * A 28dp square image button with the drawable scaled to fit inside it.
     */
    private ImageView createIconButton(int resourceDrawable,
                                       OnClickListener onClickListener) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(28f), DensityUtils.dpToPx(28f)));
        imageView.setScaleType(ScaleType.FIT_CENTER);
        imageView.setImageResource(resourceDrawable);
        imageView.setOnClickListener(onClickListener);
        return imageView;
    }

    /**
     * Sends status "4" for this order together with isInstall, which holds the install dialog's
     * choice or the "2" sent by the plain confirm dialog.
     */
    private void submitReceipt(String isInstall) {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/order/orderManage/action/updateOrderState");
        params.addParam("orderNumber", order.getOrderNumber());
        params.addParam("orderStatusId", "4");// 确认收货
        params.addParam("isInstall", isInstall);
        HttpClient.request(getActivity(), params,
                new RequestCallback() {

                    @Override
                    protected void onStart() {
                        showLoading();
                    }

                    @Override
                    protected void onFail(MissionMessage missionMessage) {
                    }

                    @Override
                    protected void onSuccess(RequestMessage requestMessage) {
                        if (!TextUtils.isEmpty(requestMessage.getResult())) {
                            try {
                                ResponseResult responseResult = new ResponseResult(
                                        new JSONObject(
                                                requestMessage.getResult()));
                                if (responseResult.isSuccess()) {
                                    // On success the order is fetched again, so status and buttons
                                    // follow the server. If the server now reports status 4, the
                                    // row shows status 4's logistics and delete buttons instead of
                                    // the receipt button.
                                    loadOrderDetail();
                                } else {
                                    // When the server rejects the change, its message is shown and
                                    // the order stays as it was.
                                    Notify.show(responseResult.getMessage());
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
                });
    }

    /**
     * Sends the delete request by order number. Success closes the screen; a rejection shows the
     * server's message.
     */
    private void deleteOrder() {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/order/unified/orderManage/updateOrderIsDelete");
        params.addParam("orderNumber", order.getOrderNumber());
        HttpClient.request(getActivity(), params,
                new RequestCallback() {

                    @Override
                    protected void onStart() {
                        showLoading();
                    }

                    @Override
                    protected void onFail(MissionMessage missionMessage) {
                    }

                    @Override
                    protected void onSuccess(RequestMessage requestMessage) {
                        if (!TextUtils.isEmpty(requestMessage.getResult())) {
                            try {
                                ResponseResult responseResult = new ResponseResult(
                                        new JSONObject(
                                                requestMessage.getResult()));
                                if (responseResult.isSuccess()) {
                                    // resultCode is set before finishing, so the caller receives 2
                                    // as the result extra once the delete request succeeds.
                                    resultCode = 2;
                                    finishWithResult();
                                } else {
                                    Notify.show(responseResult.getMessage());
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
                });
    }

    /**
     * Keeps no list of its own. The count, the items and every row read the outer order field, so
     * replacing order and calling notifyDataSetChanged is how the list updates.
     */
    class OrderItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return order.getOrderItems().size();
        }

        @Override
        public Object getItem(int position) {
            return order.getOrderItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when the item list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ItemViewHolder holder;
            // Standard view holder pattern: a new row is inflated and its child views are looked
            // up once; a recycled row reuses the holder stored in its tag.
            if (view == null) {
                view = layoutInflater.inflate(
                        R.layout.item_order_detail_yitian_product, null);
                holder = new ItemViewHolder();
                holder.productImage = (ImageView) view
                        .findViewById(R.id.list_product_img);
                holder.productName = (TextView) view
                        .findViewById(R.id.list_product_name);
                holder.productAttr = (TextView) view
                        .findViewById(R.id.list_product_attr);
                holder.productPrice = (TextView) view
                        .findViewById(R.id.list_product_price);
                holder.productCount = (TextView) view
                        .findViewById(R.id.list_product_count);
                holder.actionLayout = (LinearLayout) view
                        .findViewById(R.id.list_product_action);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            // The item is final so the listeners created below capture this row's item. Binding a
            // recycled view replaces those listeners, so a row never acts on an item it showed
            // before.
            final ModelOrderItem item = order.getOrderItems().get(position);
            ImageLoader.loadImage(getActivity(),
                    getSmallImageUrl(item.getImg()), holder.productImage);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // City type 4 items open the Suning detail screen, with the item's spuId
                    // passed as skuId. All other items go to the inherited showProductDetail with
                    // the same spuId.
                    switch (item.getCityType()) {
                        case 4://苏宁
                            Bundle bundle = new Bundle();
                            bundle.putString("skuId", item.getSpuId());
                            jump(SuningProductDetailFragment.class.getName(),
                                    "商品详情", bundle);
                            break;
                        default:
                            showProductDetail(item.getSpuId());
                            break;
                    }
                }
            });
            holder.productName.setText(item.getName());
            holder.productAttr.setText(item.getAttr());
            holder.productPrice.setText("¥"
                    + decimalFormat.format(item.getSalesPrice()));
            holder.productCount.setText("数量:"
                    + item.getCommedityQuantity());

            // Row actions are rebuilt on every bind, because both the item and the order status
            // can differ between binds.
            bindItemActions(holder.actionLayout, item);
            return view;
        }

        class ItemViewHolder {

            ImageView productImage;
            TextView productName;
            TextView productAttr;
            TextView productPrice;
            TextView productCount;
            LinearLayout actionLayout;
        }

        /**
         * Chooses return actions from the item's city type. Type 1 depends on the item's return
         * state; type 4 depends on the order's status. Any other city type gets no actions.
         */
        private void bindItemActions(LinearLayout actionLayout,
                                     final ModelOrderItem item) {
            // Recycled rows still hold the previous item's actions, so the layout is emptied
            // before anything is added.
            actionLayout.removeAllViews();
            switch (item.getCityType()) {
                case 1:
                    switch (item.getReturnState()) {
                        case 0:
                        case 3:
                            // A return is offered for return state 0 or 3 only when three things
                            // hold: the order's inSevenDay check passes, the status is 4, and it
                            // is not a distribution order. With status 3, for example, the row
                            // stays empty.
                            if (order.inSevenDay()
                                    && order.getOrderStatusId() == 4
                                    && !order.isDistribution()) {
                                actionLayout
                                        .addView(createOutlineButton("申请退货",
                                                R.drawable.button_buy, new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(
                                                                "productName",
                                                                item.getName());
                                                        // The return screen gets the item's name, price, id
                                                        // and quantity, plus the order's sales id, service
                                                        // id and number.
                                                        bundle.putDouble("productPrice", item.getSalesPrice());
                                                        bundle.putString("saleId", order.getSalesId());
                                                        bundle.putString("supplierId", order.getServiceId());
                                                        bundle.putString("orderNumber", order.getOrderNumber());
                                                        bundle.putString("productInfo", item.getId());
                                                        bundle.putInt("buyCount", item.getCommedityQuantity());
                                                        jump(RefundApplyFragment.class.getName(),
                                                                "申请退货", bundle);
                                                    }
                                                }));
                            }
                            break;
                        // Return states 1 and 2 share one in-progress label, and state 4 shows a
                        // completed label. Neither label responds to clicks.
                        case 1:
                        case 2:
                            actionLayout
                                    .addView(createTextLink("退货处理中",
                                            R.color.common_main, null));
                            break;
                        case 4:
                            actionLayout
                                    .addView(createTextLink("已退款(完成)",
                                            R.color.common_main, null));
                            break;
                    }
                    break;
                // Suning items are matched on the order's status, not the item's return state, so
                // every Suning item in an order gets the same action.
                case 4:// 苏宁
                    switch (order.getOrderStatusId()) {
                        case 2:
                        case 3:
                            actionLayout
                                    .addView(createOutlineButton("申请退货",
                                            R.drawable.button_buy, new OnClickListener() {

                                                @Override
                                                public void onClick(View arg0) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString(
                                                            "productName",
                                                            item.getName());
                                                    bundle.putDouble("productPrice", item.getSalesPrice());
                                                    bundle.putInt("buyCount", item.getCommedityQuantity());
                                                    bundle.putString("tradeNo", order.getOrderNumber());
                                                    bundle.putString("produNo", item.getSpuId());
                                                    // The refund screen receives the order number as
                                                    // tradeNo, the item's spuId as produNo and a type of
                                                    // 4, in addition to name, price and quantity.
                                                    bundle.putInt("type", 4);
                                                    jump(SuningRefundFragment.class.getName(),
                                                            "申请退货", bundle);
                                                    // Finishes the host activity right after the jump,
                                                    // without the result extras that finishWithResult
                                                    // would set.
                                                    getActivity().finish();
                                                }
                                            }));
                            break;
                        case 4:
                            actionLayout
                                    .addView(createOutlineButton("申请退货",
                                            R.drawable.button_buy, new OnClickListener() {

                                                @Override
                                                public void onClick(View arg0) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString(
                                                            "productName",
                                                            item.getName());
                                                    bundle.putDouble("productPrice", item.getSalesPrice());
                                                    // Status 4 opens SuningCancelFragment and passes
                                                    // only the item's name and price, unlike the status
                                                    // 2 and 3 path; this screen stays open.
                                                    jump(SuningCancelFragment.class.getName(),
                                                            "申请退货", bundle);
                                                }
                                            }));
                            break;
                    }
                    break;
            }
        }

    }
}
