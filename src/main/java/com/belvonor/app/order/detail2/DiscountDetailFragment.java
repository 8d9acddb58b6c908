/*
 * Shows a discount-buy order: the provider name, the amount spent and the amount paid, the order
 * number, the time, and whether it has been reviewed. It reuses DetailPresenter, reloading on
 * every resume and drawing the reply in showOrder. Its only action opens the review screen. Both
 * back paths return result code 20 with the state field but no list position.
 */
package com.belvonor.app.order.detail2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.order.helper.OrderNavigator;
import com.belvonor.app.order.model2.OrderDetail;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.DateUtils;

public class DiscountDetailFragment extends LoadingFragment implements View.OnClickListener, DetailView {

    private String orderId = "";
    /**
     * Sent back as "result"; only result 21 for request 18 changes it, to 2.
     */
    private int state = 0;

    private DetailPresenter presenter;

    private TextView titleView;
    private TextView stateView;
    private TextView infoView;
    private TextView actionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        setContentView(R.layout.fragment_local_service_order_detail_discount_buy);
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 21 is ignored here, while the full detail screen also handles
        // 19.
        if (requestCode == 18) {
            switch (resultCode) {
                case 21:
                    state = 2;
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching again on resume means the reviewed state comes from the server after returning
        // from the review screen.
        presenter.loadOrder(getActivity(), orderId);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                orderId = bundle.getString("id");
            }
        }
        // Created here, so it exists before onResume loads the order.
        presenter = new DetailPresenter(this);
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.provider_name);
        stateView = (TextView) findViewById(R.id.order_state);
        actionButton = (TextView) findViewById(R.id.order_action);
        infoView = (TextView) findViewById(R.id.order_info);

        // Hidden until showOrder knows whether the order has already been reviewed; the label is
        // fixed to the review text.
        actionButton.setVisibility(View.GONE);
        actionButton.setText("评价");

        registerViews();
    }

    @Override
    protected void registerViews() {
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        getContainerActivity().setKeyListener(new KeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                boolean result = false;
                // Consumes only the back key and routes it through finishWithResult, just like the
                // toolbar button.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    result = true;
                    finishWithResult();
                }
                return result;
            }
        });
        actionButton.setOnClickListener(this);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("result", state);
        getActivity().setResult(20, intent);
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_action:
                // Passes the fragment itself to the navigator, together with the order id from the
                // arguments.
                OrderNavigator.openReview(this, orderId);
                break;
        }
    }

    @Override
    public void onConfirm() {
        showLoading();
    }

    @Override
    public void onCancel() {
        hideLoading();
    }

    @Override
    public void showOrder(OrderDetail order) {
        // Total money is shown as the amount spent and pay money as the amount actually paid, both
        // through formatAmount with a yuan suffix.
        titleView.setText(order.getSupplierName());
        infoView.setText("消费金额：" + AppUtils.formatAmount(order.getTotalMoney()) + "元\n\n"
                + "实际支付：" + AppUtils.formatAmount(order.getPayMoney()) + "元\n\n"
                + "订单编号：" + order.getOrderNumber() + "\n\n"
                + "消费时间：" + DateUtils.formatDateTime(order.getPayTime()));
        // A reviewed order shows the reviewed label and hides the action; otherwise the pending
        // label shows and the review button appears.
        if (order.isEvaluated()) {
            stateView.setText("已评价");
            actionButton.setVisibility(View.GONE);
        } else {
            stateView.setText("待评价");
            actionButton.setVisibility(View.VISIBLE);
        }
    }

}
