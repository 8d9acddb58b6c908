/*
 * Collects a quantity for one local service and submits it as an order. The arguments give the
 * service id, name, unit price and an optional purchase limit. Views are bound in onCreate, and
 * the presenter is created later in onViewCreated. Its constructor calls setCount at once, so the
 * count and total views must already exist by then. Plus, minus and confirm clicks go to the
 * presenter, which keeps the count and calls back through setCount, onConfirm/onCancel and
 * onCommitSuccess.
 */
package com.belvonor.app.order.commit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.order.helper.OrderNavigator;
import com.belvonor.app.order.model2.OrderPayInfo;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

public class CommitFragment extends LoadingFragment implements View.OnClickListener, CommitView {

    /**
     * Each default stays when its argument key is missing; a limitCount of 0 leaves purchases
     * unlimited in onClick.
     */
    private String serviceId = "";
    private String serviceName = "";
    private double price = 0;
    private int limitCount = 0;

    private TextView nameView;
    private TextView priceView;
    private ImageView deleteButton;
    private TextView countView;
    private ImageView addButton;
    private TextView totalView;
    private TextView confirmButton;

    private CommitPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before findViews so that initViews can draw the name and unit price.
        readArguments();
        setContentView(R.layout.fragment_local_service_order_commit);
        findViews();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                serviceId = bundle.getString("id");
            }
            if (bundle.containsKey("name")) {
                serviceName = bundle.getString("name");
            }
            if (bundle.containsKey("price")) {
                price = bundle.getDouble("price");
            }
            if (bundle.containsKey("limitCount")) {
                limitCount = bundle.getInt("limitCount");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, after findViews has bound the widgets, because the constructor's first
        // setCount draws count 1 and a total equal to the unit price.
        presenter = new CommitPresenter(this);
    }

    @Override
    protected void findViews() {
        nameView = (TextView) findViewById(R.id.service_order_commit_name);
        priceView = (TextView) findViewById(R.id.service_order_commit_price);
        deleteButton = (ImageView) findViewById(R.id.product_count_delete);
        countView = (TextView) findViewById(R.id.product_count);
        addButton = (ImageView) findViewById(R.id.product_count_add);
        totalView = (TextView) findViewById(R.id.service_order_commit_total);
        confirmButton = (TextView) findViewById(R.id.service_order_commit_confirm);

        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        nameView.setText(serviceName);
        priceView.setText("￥" + AppUtils.formatAmount(price));
    }

    @Override
    protected void registerViews() {
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.product_count_delete:
                presenter.decrease();
                break;
            case R.id.product_count_add:
                // a limit of 0 means unlimited purchases
                if (limitCount > 0 && presenter.getCount() >= limitCount) {
                    Notify.show("购买次数已达上限");
                } else {
                    presenter.increase();
                }
                break;
            case R.id.service_order_commit_confirm:
                // Price is the unit price from the arguments; the presenter multiplies it by its
                // own count.
                presenter.submitOrder(getActivity(), serviceId, price);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws both the count and the line total; for price 12.5 and count 2 the total reads "￥"
     * plus formatAmount(25.0).
     */
    @Override
    public void setCount(int count) {
        countView.setText(count + "");
        totalView.setText("￥" + AppUtils.formatAmount(price * count));
    }

    @Override
    public void onCommitSuccess(OrderPayInfo payInfo) {
        // The commit screen's activity is finished right after payment opens, so going back from
        // payment does not land on this form again.
        OrderNavigator.openPayment(this, payInfo.getOrderNumber(), payInfo.getPayMoney(), payInfo.getOrderId(), true);
        getActivity().finish();
    }

    /**
     * Called by the presenter when the order request starts; onCancel is called when it finishes,
     * whatever the outcome.
     */
    @Override
    public void onConfirm() {
        showLoading();
    }

    @Override
    public void onCancel() {
        hideLoading();
    }
}
