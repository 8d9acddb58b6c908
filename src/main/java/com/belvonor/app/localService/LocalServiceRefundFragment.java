/*
 * Refund screen for a local service order. It loads the order named in the arguments, lists that
 * order's tickets in item state 2 with a checkbox each, and updates the refund amount as the
 * selection changes. The selection lives in selectedTickets, keyed by list position with the
 * verification code as value. Tapping the confirm button copies those codes into selectedCodes and
 * submits them as one comma separated parameter. A successful refund opens the return success
 * screen, and requests tied to the activity are cancelled in onStop.
 */
package com.belvonor.app.localService;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvonor.app.order.service.ReturnSuccessFragment;
import com.belvonor.app.order.model2.OrderDetail;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.widget.SmartListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

public class LocalServiceRefundFragment extends LoadingFragment implements View.OnClickListener {

    private Button sureButton;
    private TextView realMoneyView;
    private TextView moneyView;
    private TextView timesView;
    private ScrollView scrollView;
    private SmartListView listView;
    /**
     * Tickets listed for selection, filled by onOrderLoaded; their count is the divisor in
     * updateMoney.
     */
    List<OrderDetail.ServiceTicket> tickets;
    private String serviceOrderId;
    private OrderDetail orderDetail;
    /**
     * Maps the position of a checked row to its verification code; each tap toggles the row in or
     * out.
     */
    private HashMap<Integer, String> selectedTickets;
    /**
     * Snapshot of the codes in selectedTickets, rebuilt by collectSelection just before
     * submitting.
     */
    private List<String> selectedCodes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_apply_for_refund);
        // Arguments are read in onCreate so serviceOrderId is set before onActivityCreated loads
        // the order.
        loadArguments();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("service_order_id")) {
                // Without this key, serviceOrderId stays null.
                serviceOrderId = bundle.getString("service_order_id");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created only once, so later resumes keep the current selection.
        if (selectedTickets == null) {
            selectedCodes = new ArrayList<>();
            selectedTickets = new HashMap<>();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews also finds the views, so they exist before the order loads in
        // onActivityCreated.
        initViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadOrder();
    }

    private void loadOrder() {
        // Each load starts a fresh list, so tickets from an earlier load are not kept.
        tickets = new ArrayList<>();
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/hapi/serviceOrder/order/localServiceOrder/findOrderInfo");
        params.addParam("orderId", serviceOrderId);
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoadingWithBackground();
            }

            @Override
            protected void onFail(MissionMessage message) {
                // On failure, the whole form is hidden and the empty state is shown.
                scrollView.setVisibility(View.GONE);
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                onOrderLoaded(response.getResult());
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void submitRefund() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.shop.example/hapi/serviceOrder/order/localServiceOrder/refundOrder");
        // For example, [A1, B2] becomes A1, B2, with a space after each comma as List.toString
        // produces it.
        String strCode = selectedCodes.toString();
        // strip the brackets of the list's string form, leaving comma separated codes
        String code = strCode.substring(1, strCode.length() - 1);
        params.addParam("code", code);
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
                // Falls back to a fixed connection error text when the failure carries no message.
                Notify.show(TextUtils.isEmpty(message.getMessage()) ? "服务器连接异常" : message.getMessage());
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                onRefundResult(response.getResult());
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * A successful reply opens the return success screen; otherwise the server's message is shown.
     * Empty or unparsable replies do nothing.
     */
    private void onRefundResult(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                ResponseResult responseResult = new ResponseResult(new JSONObject(string));
                if (responseResult.isSuccess()) {
                    ActivityLauncher.startContainer(getContext(), ReturnSuccessFragment.class.getName(), "申请退款");
                } else {
                    Notify.show(responseResult.getMessage());
                    hideLoading();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps orderDetail for updateMoney and copies only tickets in item state 2 into tickets. An
     * empty services list means the list adapter is never set.
     */
    private void onOrderLoaded(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                ResponseResult responseResult = new ResponseResult(new JSONObject(string));
                if (responseResult.isSuccess()) {
                    JSONObject jsonObject = responseResult.getDataMap();
                    orderDetail = new OrderDetail(jsonObject);
                    List<OrderDetail.ServiceTicket> services = orderDetail.getServices();
                    int size = services.size();
                    if (!services.isEmpty()) {
                        for (int i = 0; i < size; i++) {
                            OrderDetail.ServiceTicket ticket = services.get(i);
                            // Only tickets in item state 2 are listed; for example, of three
                            // tickets in states 2, 3 and 2, two are listed.
                            if (2 == ticket.getOrderItemState()) {
                                tickets.add(ticket);
                            }
                        }
                        showTickets();
                    }
                } else {
                    Notify.show(responseResult.getMessage());
                    scrollView.setVisibility(View.GONE);
                    loadingEmpty();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void showTickets() {
        com.stx.xhb.mylibrary.adapter.listview.CommonAdapter<OrderDetail.ServiceTicket> adapter = new com.stx.xhb.mylibrary.adapter.listview.CommonAdapter<OrderDetail.ServiceTicket>(getActivity(),
                R.layout.item_apply_for_refund_order, tickets) {
            @Override
            protected void convert(com.stx.xhb.mylibrary.adapter.listview.ViewHolder viewHolder, final OrderDetail.ServiceTicket item, final int position) {
                // Rows are numbered from 1, so position 0 shows as code 1, followed by its
                // verification code.
                viewHolder.setText(R.id.tv_apply_for_refund_order_code, "券码" + (position + 1) + "：" + item.getVerificationCode());
                final ImageView checkView = (ImageView) viewHolder.getView(R.id.iv_apply_for_refund_check);
                // A tap toggles both the check image and the map entry, then recalculates the
                // amounts.
                viewHolder.setOnClickListener(R.id.rl_apply_for_refund_order, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the key, so each row can be selected only once, and a
                        // second tap removes it.
                        if (selectedTickets.containsKey(position)) {
                            checkView.setImageResource(R.mipmap.icon_check_false);
                            selectedTickets.remove(position);
                        } else {
                            checkView.setImageResource(R.mipmap.icon_check_true);
                            selectedTickets.put(position, item.getVerificationCode());
                        }
                        updateMoney();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void findViews() {
        listView = (SmartListView) findViewById(R.id.lv_apply_for_refund);
        realMoneyView = (TextView) findViewById(R.id.tv_apply_for_refund_real_money);
        sureButton = (Button) findViewById(R.id.btn_apply_for_refund_sure);
        moneyView = (TextView) findViewById(R.id.tv_apply_for_refund_money);
        timesView = (TextView) findViewById(R.id.tv_apply_for_refund_times);
        scrollView = (ScrollView) findViewById(R.id.sl_service_apply);
    }

    @Override
    protected void initViews() {
        findViews();
        registerViews();
    }

    @Override
    protected void registerViews() {
        // Only the confirm button is wired here; ticket rows get their listeners in showTickets.
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply_for_refund_sure:
                // The selection is copied right before the empty check, so the submitted codes
                // match what is checked now.
                collectSelection();
                if (selectedCodes.size() == 0) {
                    Notify.show("请选择您要退款的券码！");
                } else {
                    submitRefund();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Splits the order total evenly over the listed tickets and multiplies by the number checked.
     * For example, a total of 90 over 3 tickets with 2 checked gives 60.
     */
    private void updateMoney() {
        double money = orderDetail.getTotalMoney()/tickets.size()*selectedTickets.size();
        // The refund total decides whether the deduction applies; above 3, the deduction line is
        // made visible.
        int times = orderDetail.getRefundTotal();
        moneyView.setText("申请退款金额:" + "¥" + decimalFormat.format(money));
        // more than three refunds: 0.5% is deducted from the refunded amount
        if (times > 3){
            timesView.setVisibility(View.VISIBLE);
            // For example, 60 becomes 60 - 0.3 = 59.7 before formatting.
            realMoneyView.setText("退款金额:" + "¥" + decimalFormat.format(money - money*0.005));
        } else {
            realMoneyView.setText("退款金额:" + "¥" + decimalFormat.format(money));
        }
    }

    private void collectSelection() {
        // Codes come in the map's iteration order, which is not necessarily the order in which
        // rows were checked.
        selectedCodes = new ArrayList<>(selectedTickets.values());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels requests sent under this activity when the fragment stops.
        HttpClient.cancel(getActivity());
    }
}
