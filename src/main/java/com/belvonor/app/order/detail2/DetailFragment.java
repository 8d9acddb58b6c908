/*
 * Shows one local-service order: the service, the provider and its distance from the user, the
 * order summary and, once paid, its tickets with a refund or review action. The presenter is
 * created while the arguments are read in onCreate and fetches the order again on every resume;
 * showOrder then fills the views. A one-shot location request runs alongside it, and whichever of
 * the order or the fix arrives second triggers updateDistance. Leaving through the toolbar back
 * button or the hardware back key always returns result code 20 with the state field and the list
 * position.
 */
package com.belvonor.app.order.detail2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvonor.app.adapter.OnItemClickListener;
import com.belvonor.app.localService.WebMapFragment;
import com.belvonor.app.order.helper.OrderNavigator;
import com.belvonor.app.order.model2.OrderDetail;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.DateUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.util.PhoneUtils;
import obvara.consumer.view.InnerListView;

public class DetailFragment extends LoadingFragment implements View.OnClickListener, DetailView {

    private String orderId = "";
    /**
     * Stays null until a usable fix arrives; until then the map screen gets empty coordinates.
     */
    private BDLocation location;
    /**
     * Sent back as the "result" extra; stays 0 unless onActivityResult sets it.
     */
    private int state = 0;
    /**
     * Read from the arguments and returned unchanged, so the caller can find the row it opened.
     */
    private int position = 0;

    private DetailPresenter presenter;

    private LinearLayout serviceLayout;
    private ImageView serviceImage;
    private TextView serviceNameView;
    private TextView servicePriceView;

    private TextView payButton;

    private LinearLayout ticketLayout;
    private TextView ticketDateView;
    private TextView actionButton;
    private InnerListView ticketList;

    private TextView providerNameView;
    private TextView providerAddressView;
    private TextView providerDistanceView;
    private ImageView callButton;

    private TextView infoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArguments also creates the presenter, which onResume and the location callback rely
        // on.
        readArguments();
        setContentView(R.layout.fragment_local_service_order_detail);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started once the views exist, because the callback may write to the distance view.
        startLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the order is fetched again after coming back from the payment,
        // refund or review screens opened below.
        presenter.loadOrder(getActivity(), orderId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 18 is handled: result 19 sets state to 1, result 21 sets it to 2, and
        // any other result leaves it unchanged.
        if (requestCode == 18) {
            switch (resultCode) {
                case 19:
                    state = 1;
                    break;
                case 21:
                    state = 2;
                    break;
            }
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                orderId = bundle.getString("id");
            }
            if (bundle.containsKey("position")) {
                position = bundle.getInt("position");
            }
        }
        // Always created here, even without arguments, in which case the order id stays empty.
        presenter = new DetailPresenter(this);
    }

    private void startLocation() {
        LocationClient locationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null fix or an unusable type still reaches stop below, so no second attempt is
                // made.
                if (bdLocation != null) {
                    // only GPS, cached and network fixes are usable
                    switch (bdLocation.getLocType()) {
                        case 61:
                        case 65:
                        case 161:
                            location = bdLocation;
                            // The presenter's order starts as an empty OrderDetail and is never
                            // null, so this branch can run before loading ends; updateDistance
                            // then falls into its catch until showOrder runs it again.
                            if (presenter.getOrder() != null) {
                                updateDistance();
                            }
                            break;
                    }
                }
                // Stopping after the first callback makes this a one-time request; the distance
                // does not follow the user as they move.
                locationClient.stop();
            }
        });
        locationClient.start();
        locationClient.requestLocation();
    }

    @Override
    protected void findViews() {
        serviceLayout = (LinearLayout) findViewById(R.id.order_detail_service);
        serviceImage = (ImageView) findViewById(R.id.order_detail_service_image);
        serviceNameView = (TextView) findViewById(R.id.order_detail_service_name);
        servicePriceView = (TextView) findViewById(R.id.order_detail_service_price);

        payButton = (TextView) findViewById(R.id.order_detail_pay);

        ticketLayout = (LinearLayout) findViewById(R.id.order_detail_ticket);
        ticketDateView = (TextView) findViewById(R.id.order_detail_ticket_date);
        actionButton = (TextView) findViewById(R.id.order_detail_action);
        ticketList = (InnerListView) findViewById(R.id.order_detail_ticket_tickets);

        providerNameView = (TextView) findViewById(R.id.order_detail_provider_name);
        providerAddressView = (TextView) findViewById(R.id.order_detail_provider_address);
        providerDistanceView = (TextView) findViewById(R.id.order_detail_provider_distance);
        callButton = (ImageView) findViewById(R.id.order_detail_provider_call);

        infoView = (TextView) findViewById(R.id.order_detail_info_info);

        // There is no initViews call here: every value is filled in by showOrder once the order
        // arrives.
        registerViews();
    }

    @Override
    protected void registerViews() {
        // Both back paths go through finishWithResult, so the caller always receives the result.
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
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key; any other key returns false and is
                    // left to the activity.
                    result = true;
                    finishWithResult();
                }
                return result;
            }
        });
        serviceLayout.setOnClickListener(this);
        callButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        findViewById(R.id.order_detail_provider_info).setOnClickListener(this);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("result", state);
        intent.putExtra("position", position);
        // Result code 20 carries the state and position extras.
        getActivity().setResult(20, intent);
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_detail_service:
                // Uses the loaded order; before the first load this is the empty OrderDetail.
                OrderNavigator.openServiceDetail(getActivity(), presenter.getOrder().getServiceId());
                break;
            case R.id.order_detail_provider_call:
                String phone = presenter.getOrder().getSupplierPhone();
                // With no phone number the click does nothing.
                if (!TextUtils.isEmpty(phone)) {
                    AppUtils.callPhone(getActivity(), phone);
                }
                break;
            case R.id.order_detail_pay:
                // Pays for an existing order by its number and total money, passing an empty order
                // id and false; the commit screen passes the id and true.
                OrderNavigator.openPayment(this, presenter.getOrder().getOrderNumber(), presenter.getOrder().getTotalMoney(), "", false);
                break;
            case R.id.order_detail_action:
                // Order state 2 opens the refund screen and state 3 the review screen; other
                // states do nothing, and updateActionButton disables the button for state 4.
                switch (presenter.getOrder().getOrderState()) {
                    case 2:
                        OrderNavigator.openRefund(getActivity(), orderId);
                        break;
                    case 3:
                        OrderNavigator.openReview(this, orderId);
                        break;
                }
                break;
            case R.id.order_detail_provider_info:
                // The user's position is sent as {longitude, latitude} strings, or two empty
                // strings without a fix, together with the provider's coordinates, name and
                // address.
                WebMapFragment.start(getActivity(),
                        location == null
                                ? new String[]{"", ""}
                                : new String[]{String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude())},
                        presenter.getOrder().getDistance(), presenter.getOrder().getSupplierName(), presenter.getOrder().getSupplierAddress());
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
        // A null order leaves the screen as it was.
        if (order != null) {
            int orderState = order.getOrderState();
            ImageLoader.loadImage(getActivity(), getSmallImageUrl(order.getFirstImage()), serviceImage);
            serviceNameView.setText(order.getServiceName());
            servicePriceView.setText(AppUtils.formatPrice(order.getYtPrice()));
            providerNameView.setText(order.getSupplierName());
            providerAddressView.setText(order.getSupplierAddress());
            // If no fix has arrived yet, the location callback works out the distance when it
            // does.
            if (location != null) {
                updateDistance();
            }
            // For an unpaid order (state 1) the pay-time line shows a fixed not-paid label instead
            // of a formatted time.
            infoView.setText("订单号：" + order.getOrderNumber() + "\n\n"
                    + "付款时间：" + (orderState == 1 ? "未付款" : DateUtils.formatDateTime(order.getPayTime())) + "\n\n"
                    + "数量：" + order.getServiceNum() + "\n\n"
                    + "总价：" + AppUtils.formatPrice(order.getTotalMoney()));
            // States 2 to 4 hide the pay button and show the tickets, state 1 shows only the pay
            // button, and any other state hides both.
            switch (orderState) {
                case 2:
                case 3:
                case 4:
                    payButton.setVisibility(View.GONE);
                    ticketLayout.setVisibility(View.VISIBLE);
                    updateActionButton(orderState);
                    ticketDateView.setText(OrderNavigator.validityText(order.getBeginTime(), order.getEndTime()));
                    // A new adapter is built on every load because the presenter replaces the
                    // order object rather than updating it.
                    TicketAdapter ticketAdapter = new TicketAdapter(getActivity(), order);
                    ticketAdapter.setListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Every ticket opens the same coupon screen for the whole order; the
                            // clicked position is not used.
                            OrderNavigator.openCoupon(getActivity(), orderId, false);
                        }
                    });
                    ticketList.setAdapter(ticketAdapter);
                    break;
                case 1:
                    payButton.setVisibility(View.VISIBLE);
                    ticketLayout.setVisibility(View.GONE);
                    break;
                default:
                    payButton.setVisibility(View.GONE);
                    ticketLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Only called from showOrder for states 2 to 4, after the ticket area has been made visible.
     */
    private void updateActionButton(int orderState) {
        switch (orderState) {
            case 2:
                actionButton.setEnabled(true);
                actionButton.setBackgroundResource(R.drawable.selector_order_list_action);
                actionButton.setText("申请退款");
                break;
            case 3:
                // Reads the evaluated flag from the presenter's order, the same object showOrder
                // has just received.
                if (presenter.getOrder().isEvaluated()) {
                    actionButton.setEnabled(false);
                    // A fully transparent background replaces the button style, so the disabled
                    // state reads as plain text.
                    actionButton.setBackgroundColor(Color.parseColor("#00000000"));
                    actionButton.setText("已评价");
                } else {
                    actionButton.setEnabled(true);
                    actionButton.setBackgroundResource(R.drawable.selector_order_list_action);
                    actionButton.setText("评价");
                }
                break;
            case 4:
                actionButton.setEnabled(false);
                actionButton.setBackgroundColor(Color.parseColor("#00000000"));
                // The label comes from OrderNavigator's status text for the state.
                actionButton.setText(OrderNavigator.statusText(orderState));
                break;
        }
    }

    private void updateDistance() {
        // The arguments run user latitude and longitude, then provider latitude (index 1) and
        // longitude (index 0); for {"116.40", "39.90"} the provider sits at latitude 39.90,
        // longitude 116.40.
        try {
            // the provider's coordinates are stored as {longitude, latitude}
            double distance = PhoneUtils.calculateDistanceKm(location.getLatitude(), location.getLongitude(),
                    Double.parseDouble(presenter.getOrder().getDistance()[1]), Double.parseDouble(presenter.getOrder().getDistance()[0]));
            // Shown with formatAmount and a km suffix, so 2.5 becomes formatAmount(2.5) plus "km".
            providerDistanceView.setText(AppUtils.formatAmount(distance) + "km");
        } catch (Exception e) {
            providerDistanceView.setText("距离未知");
        }
    }

}
