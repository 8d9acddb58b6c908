/*
 * Shows the amount paid after a successful payment and offers two exits: the order list that
 * matches the order type, or the home page. The pay data arrives as a JSON string argument and is
 * parsed once in onCreate, before the views are filled.
 */
package com.belvonor.app.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.main.MainActivity;
import com.belvonor.app.order.detail.OrderMainFragment;
import com.belvonor.app.order.service2.ServiceOrderListFragment;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;

/**
 * 支付成功
 */
public class PaySuccessFragment extends LoadingFragment implements
        View.OnClickListener {

    /* 实付款 */
    private TextView moneyText;
    /* 查看订单 */
    private TextView orderText;
    /* 返回首页 */
    private TextView homeText;

    /* 支付信息 */
    private ModelPayData payData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_pay_success);
        readArguments();
        findViews();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("payData")) {
                try {
                    payData = new ModelPayData(new JSONObject(bundle.getString("payData")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Missing, absent or unparsable pay data falls back to ModelPayData(null), so initViews
        // and onClick can call its getters without a null check.
        if (payData == null) {
            payData = new ModelPayData(null);
        }
    }

    @Override
    protected void findViews() {
        moneyText = (TextView) findViewById(R.id.pay_success_money);
        orderText = (TextView) findViewById(R.id.pay_success_order);
        homeText = (TextView) findViewById(R.id.pay_success_home);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        moneyText.setText(AppUtils.formatMoney(payData.getTotalMoney()));
    }

    @Override
    protected void registerViews() {
        orderText.setOnClickListener(this);
        homeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_success_order:
                // Type 12 opens the service order list, and every other type opens the general
                // order screen with state 2 in its arguments; both go through jumpAfterLogin.
                switch (payData.getOrderType()) {
                    // 服务类订单
                    case 12:
                        jumpAfterLogin(ServiceOrderListFragment.class.getName(), "服务订单");
                        break;
                    default:
                        Bundle bundle = new Bundle();
                        bundle.putInt("state", 2);
                        jumpAfterLogin(OrderMainFragment.class.getName(), "我的订单", bundle);
                        break;
                }
                // The payment activity is finished after either jump, so going back does not
                // return to this page.
                getActivity().finish();
                break;
            case R.id.pay_success_home:
                // Unlike the order button, this starts MainActivity with page set to home and
                // leaves this activity running.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("page", "home");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

}
