/*
 * Loads the order once its view exists, binds it, and enables the confirm button by the order's
 * state. A tap either accepts the quote and goes straight on to payment, or pays an accepted
 * order. orderState is shared by all steps: it is read from the loaded order, advanced to 4 after
 * a successful accept, and returned as "result" by both the on-screen back button and the back
 * key. payMoney and decimalFormat are inherited from the base fragment.
 */
package com.belvonor.app.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.insurance.model.InsuranceDetail;
import com.belvonor.app.insurance.model.OrderInfo;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * 确认购买: the quote of an insurance order (argument "id", the order number) with its cover items
 * and premium. Confirming accepts the quote (the order goes to state 4, 待付款) and opens the cashier
 * with order type 13. The caller (request code 18) gets result code 19 with "paySuccess" from the
 * cashier, or, when the member leaves without paying, 20 with the order's state in "result".
 */
public class InsuranceOrderBuyFragment extends LoadingFragment {

    /**
     * The two server states this screen acts on; in any other state the confirm button stays
     * disabled.
     */
    static final int STATE_QUOTED = 3;
    static final int STATE_UNPAID = 4;

    /**
     * Stays empty when no "id" argument was given, and the requests are still sent with it.
     */
    private String orderNumber = "";
    private OrderInfo order;
    /**
     * 0 until the order is loaded, so backing out before then reports 0.
     */
    private int orderState = 0;

    private TextView orderNumberText;
    private TextView carText;
    private TextView ownerText;
    private LinearLayout itemsLayout;
    private TextView premiumText;
    private TextView discountText;
    private TextView payAmountText;
    private TextView confirmText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("id")) {
            orderNumber = bundle.getString("id");
        }
        // The content view must be set before findViews, which looks its views up and then calls
        // registerViews.
        setContentView(R.layout.fragment_insurance_order_buy);
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order is requested each time the view is created, so a recreated view reloads it.
        loadOrder();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18: the cashier; its result goes back to the screen that opened this one
        if (requestCode == 18 && resultCode == 19) {
            // Any other result, such as the member leaving the cashier, keeps this screen open so
            // the order can still be paid.
            getActivity().setResult(19, data);
            getActivity().finish();
        }
    }

    @Override
    protected void findViews() {
        orderNumberText = (TextView) findViewById(R.id.insurance_buy_order_number);
        carText = (TextView) findViewById(R.id.insurance_buy_car);
        ownerText = (TextView) findViewById(R.id.insurance_buy_owner);
        itemsLayout = (LinearLayout) findViewById(R.id.insurance_buy_items);
        premiumText = (TextView) findViewById(R.id.insurance_buy_premium);
        discountText = (TextView) findViewById(R.id.insurance_buy_discount);
        payAmountText = (TextView) findViewById(R.id.insurance_buy_pay_amount);
        confirmText = (TextView) findViewById(R.id.insurance_buy_confirm);
        registerViews();
    }

    @Override
    protected void registerViews() {
        // Disabled until bindOrder knows the state, so a tap cannot act before the order has
        // loaded.
        confirmText.setEnabled(false);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap acts on the current state. After a successful accept the state is 4, so
                // a later tap, for example after leaving the cashier, goes straight to payment.
                if (orderState == STATE_QUOTED) {
                    acceptQuote();
                } else if (orderState == STATE_UNPAID) {
                    pay();
                }
            }
        });
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithState();
            }
        });
        // The back key is intercepted on the container activity so both ways back report the
        // state. Returning true consumes it, while other keys pass on.
        getContainerActivity().setKeyListener(new KeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    finishWithState();
                    return true;
                }
                return false;
            }
        });
    }

    private void finishWithState() {
        Intent intent = new Intent();
        // For example, a member who accepted the quote and then leaves without paying returns code
        // 20 with result 4.
        intent.putExtra("result", orderState);
        getActivity().setResult(20, intent);
        getActivity().finish();
    }

    private void loadOrder() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/hapi/insurance/insuranceOrder/action/findOrderItemList");
        params.addParam("orderNumber", orderNumber);
        // The logged-in member's account is sent along with the order number.
        params.addParam("customerAccount", User.getUser().getUseraccount());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadingEmpty("加载失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // Three outcomes: a successful answer binds the order, a refusal shows the
                // server's message, and an empty body or unparsable JSON falls through to the
                // generic failure. The return skips that fallback.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            order = new OrderInfo(result.getDataMap());
                            bindOrder();
                        } else {
                            loadingEmpty(result.getMessage());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                loadingEmpty("加载失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void bindOrder() {
        // The server's state decides the button below and what going back reports.
        orderState = order.getOrderStatusId();
        orderNumberText.setText("订单编号:" + order.getOrderNumber());
        carText.setText("车牌号:" + order.getCarLicenseNumber() + "  " + order.getBrand());
        ownerText.setText("车主:" + order.getOwnerName());
        // Cleared first so a repeated bind does not add the cover items twice.
        itemsLayout.removeAllViews();
        for (InsuranceDetail item : order.getInsuranceItems()) {
            TextView itemText = new TextView(getActivity());
            itemText.setPadding(0, 4, 0, 4);
            // One line per cover item: its description and premium, formatted with the inherited
            // decimalFormat.
            itemText.setText(item.getInsuranceInfo() + "  ¥" + decimalFormat.format(item.getPremium()));
            itemsLayout.addView(itemText);
        }
        premiumText.setText("保费合计:¥" + decimalFormat.format(order.getTotalPremium()));
        discountText.setText("优惠:¥" + decimalFormat.format(order.getDiscountAmount()));
        payAmountText.setText("实付:¥" + decimalFormat.format(order.getPayAmount()));
        // a quote can be accepted, an accepted one paid; other states only show the order
        confirmText.setEnabled(orderState == STATE_QUOTED || orderState == STATE_UNPAID);
        // State 4 reads as payment; every other state shows the confirm label, disabled unless the
        // state is 3.
        confirmText.setText(orderState == STATE_UNPAID ? "去支付" : "确认购买");
    }

    private void acceptQuote() {
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/insurance/insuranceOrder/action/updateOrderState");
        params.addParam("orderNumber", orderNumber);
        // Asks the server to move the order to state 4, which is what accepting the quote means
        // here.
        params.addParam("orderStatusId", String.valueOf(STATE_UNPAID));
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("提交失败，请稍候再试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            // Updated locally without reloading, so the button, a later tap and
                            // what going back reports all match the accepted order.
                            orderState = STATE_UNPAID;
                            confirmText.setText("去支付");
                            // Goes straight on to the cashier, so accepting and paying take one
                            // tap.
                            pay();
                        } else {
                            Notify.show(result.getMessage());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("提交失败，请稍候再试");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void pay() {
        // Order type 13 with the amount from the loaded order; the cashier's answer comes back
        // through onActivityResult.
        payMoney(13, "支付订单 " + orderNumber, orderNumber, order.getPayAmount());
    }
}
