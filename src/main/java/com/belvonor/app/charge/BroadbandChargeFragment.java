/*
 * Tops up a landline or broadband account. The screen shows a grid of fixed face values and an
 * input for the number. Any edit or any change of face value clears the shown price, and a valid
 * number is then priced again through fixtelquery. Confirming needs a logged-in member, a valid
 * number and a priced lookup. It then places the order, and a positive order amount is handed to
 * payMoney. A paid result from the cashier closes the activity.
 */
package com.belvonor.app.charge;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.bianmin.ModelChargeInfo;
import obvara.consumer.bianmin.PayOrder;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * 固话·宽带 top-up: the same steps as the phone top-up (ChargeMobileFragment) for a landline
 * number with its area code or a broadband account: price lookup for the chosen face value, order,
 * then payment as a recharge order (type 6).
 */
public class BroadbandChargeFragment extends LoadingFragment {

    /**
     * Face values in yuan; the selection is kept by value.
     */
    private int[] amounts = {50, 100, 200, 300, 500};
    /**
     * 0 matches no face value, so the first selectAmount(0) from onViewCreated always counts as a
     * change.
     */
    private int selectedAmount = 0;
    /**
     * The trimmed number as last read by refreshPrice; the query, the confirm check and the order
     * all use this copy rather than the live input.
     */
    private String number = "";
    /**
     * Price for the current number and face value. It is replaced by an empty instance whenever
     * either one changes, so a sellprice of 0 means not priced yet, and that blocks confirm.
     */
    private ModelChargeInfo chargeInfo = new ModelChargeInfo();

    private EditText numberInput;
    private TextView areaText;
    private GridView amountGrid;
    private TextView totalText;
    private TextView confirmButton;

    private AmountAdapter amountAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_broadband_charge);
        amountAdapter = new AmountAdapter();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Selects 50 yuan; with an empty input this only highlights the cell and clears the
        // labels, with no query sent.
        selectAmount(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18/19 is the cashier's answer; a paid order closes the screen.
        if (requestCode == 18 && resultCode == 19 && data != null && data.getBooleanExtra("paySuccess", false)) {
            getActivity().finish();
        }
    }

    @Override
    protected void findViews() {
        numberInput = (EditText) findViewById(R.id.broadband_charge_number);
        areaText = (TextView) findViewById(R.id.broadband_charge_area);
        amountGrid = (GridView) findViewById(R.id.broadband_charge_amount);
        totalText = (TextView) findViewById(R.id.broadband_charge_total);
        confirmButton = (TextView) findViewById(R.id.broadband_charge_confirm);
        // Views must be found before the adapter is set and the listeners are attached.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        amountGrid.setAdapter(amountAdapter);
    }

    @Override
    protected void registerViews() {
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit clears the shown price and, once the number is valid, asks the server
                // again.
                refreshPrice();
            }
        });
        amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAmount(position);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    /**
     * Tapping the value that is already selected does nothing, so no repeat query is sent.
     */
    private void selectAmount(int position) {
        if (amounts[position] != selectedAmount) {
            selectedAmount = amounts[position];
            amountAdapter.notifyDataSetChanged();
            refreshPrice();
        }
    }

    /**
     * A landline with its area code has at least 10 digits, e.g. 02088886666; shorter input is not
     * looked up.
     */
    private boolean isValidNumber(String value) {
        // There is no upper length bound: 0208888666 (10 digits) passes, 020888866 (9 digits) does
        // not, and any non-digit fails.
        return !TextUtils.isEmpty(value) && value.length() >= 10 && TextUtils.isDigitsOnly(value);
    }

    /**
     * Clearing before the query means a failed or slow lookup never leaves an old price or area on
     * screen.
     */
    private void refreshPrice() {
        number = numberInput.getText().toString().trim();
        chargeInfo = new ModelChargeInfo();
        areaText.setText("");
        totalText.setText("");
        if (isValidNumber(number)) {
            queryInfo();
        }
    }

    private void onConfirm() {
        if (!User.getUser().isLogin()) {
            Notify.show("请先登录");
            jump(LoginFragment.class.getName(), "会员登录");
        } else if (!isValidNumber(number)) {
            Notify.show("请输入带区号的固话号码或宽带账号");
        } else if (chargeInfo.getSellprice() > 0) {
            submitOrder();
        }
    }

    private void queryInfo() {
        // Captured so that onSuccess can tell whether the input changed while the request was in
        // flight.
        final String queried = number;
        RequestParams params = new RequestParams();
        params.setUrl("https://shop.example/api/facilitate/recharge/fixtelquery");
        params.addParam("phoneno", number);
        params.addParam("pervalue", String.valueOf(selectedAmount));
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                // A reply for a number that has been edited since is dropped.
                if (!queried.equals(number) || TextUtils.isEmpty(message.getResult())) {
                    return;
                }
                try {
                    JSONObject resultObject = new JSONObject(message.getResult());
                    // Only a SUCCESS state with a positive sellprice counts as priced; any other
                    // reply clears the total and shows the server's message.
                    if (resultObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                        chargeInfo = new ModelChargeInfo(resultObject.optJSONObject("object"));
                        if (chargeInfo.getSellprice() > 0) {
                            areaText.setText(chargeInfo.getArea());
                            totalText.setText("￥" + decimalFormat.format(chargeInfo.getSellprice()));
                            return;
                        }
                    }
                    totalText.setText("");
                    Notify.show(resultObject.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void submitOrder() {
        RequestParams params = new RequestParams();
        // The face value is sent again with the number; the server prices the order itself, so
        // chargeInfo serves only as a gate here.
        params.setUrl("https://shop.example/api/facilitate/recharge/addOrder/addFixtelOrder");
        params.addParam("phoneno", number);
        params.addParam("pervalue", String.valueOf(selectedAmount));
        params.addParam("memberAccount", User.getUser().getUseraccount());
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage message) {
                Notify.show("下单失败，请稍候再试");
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject resultObject = new JSONObject(message.getResult());
                        if (resultObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            PayOrder payOrder = new PayOrder(resultObject.optJSONObject("dataMap"));
                            // A zero amount does not go to payment and falls through to show the
                            // server message.
                            if (payOrder.getAmount() > 0) {
                                // The order number is used both in the payment title and as the
                                // order reference, e.g. "支付订单 " followed by the number.
                                payMoney(6, "支付订单 " + payOrder.getOrderNumber(), payOrder.getOrderNumber(), payOrder.getAmount());
                                return;
                            }
                        }
                        // Reached for a non-SUCCESS state or a zero amount.
                        Notify.show(resultObject.optString("message"));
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
     * Grid of the fixed face values. The cell whose value equals selectedAmount is drawn orange,
     * so every selection change needs notifyDataSetChanged to redraw.
     */
    class AmountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return amounts.length;
        }

        @Override
        public Object getItem(int position) {
            return amounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells are restyled below, so both the selected and the unselected
                // branch must set the colour and the background.
                convertView = layoutInflater.inflate(R.layout.v227_item_charge_amount, null);
            }
            TextView valueText = (TextView) convertView.findViewById(R.id.charge_amount_value);
            if (selectedAmount == amounts[position]) {
                valueText.setTextColor(getResources().getColor(R.color.white));
                valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
            } else {
                valueText.setTextColor(getResources().getColor(R.color.black_c0));
                valueText.setBackgroundResource(R.drawable.v227_shape_rec_round_white_border_4dp);
            }
            // Shows the value in yuan, e.g. "100元".
            valueText.setText(amounts[position] + "元");
            return convertView;
        }
    }
}
