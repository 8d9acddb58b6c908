/*
 * Collects a top-up amount and starts payment for it. A TextWatcher limits input to two decimal
 * places and clears a leading dot. updateConfirmState then parses the text into amount and
 * switches the confirm button between an inert and an active state. The active button checks that
 * the amount lies between 1 and 3500, then builds a ModelPayData for the inherited payMoney. A
 * toolbar text button opens the charge history screen.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

public class ChargeFragment extends LoadingFragment {

    private EditText amountInput;
    private TextView chargeConfirmButton;

    /**
     * Last parsed input; updated only when the text is non-empty and does not start with a dot,
     * which is also the only state in which the button can read it.
     */
    private double amount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(50);
        setContentView(R.layout.v228_fragment_money_charge);
        findViews();
    }

    @Override
    protected void findViews() {
        amountInput = (EditText) contentView.findViewById(R.id.charge_amount);
        chargeConfirmButton = (TextView) contentView.findViewById(R.id.charge_confirm);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        addTextButton("充值记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(ChargeHistoryFragment.class.getName(), "充值记录");
            }
        });
        // Run once at start so the button begins in the disabled state for the empty input.
        updateConfirmState();
    }

    @Override
    protected void registerViews() {
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isTooManyDecimals(s.toString())) {
                    // setText fires afterTextChanged again with the trimmed text, which passes the
                    // check, so this nests only once; the cursor is then moved to the end.
                    amountInput.setText(trimDecimals(s.toString()));
                    amountInput.setSelection(amountInput.length());
                }
                updateConfirmState();
            }
        });
    }

    private boolean isTooManyDecimals(String value) {
        if (value.startsWith(".")) {
            return true;
        } else {
            if (value.contains(".")) {
                int index = value.indexOf(".");
                // length minus index exceeds 3 when more than two digits follow the dot; e.g.
                // 12.345 gives 6 minus 2, which is 4, so true, while 12.34 gives 3, so false.
                if (value.length() - index > 3) {
                    return true;
                }
            }
            return false;
        }
    }

    private String trimDecimals(String value) {
        if (value.startsWith(".")) {
            // A leading dot clears the whole input.
            return "";
        } else {
            if (value.contains(".")) {
                int index = value.indexOf(".");
                if (value.length() - index > 3) {
                    // Keeps the dot and two digits; e.g. 12.345 becomes substring(0, 5), which is
                    // 12.34.
                    return value.substring(0, index + 3);
                } else {
                    return value;
                }
            } else {
                return value;
            }
        }
    }

    private void updateConfirmState() {
        if (TextUtils.isEmpty(amountInput.getText().toString())) {
            disableConfirm();
        } else if (amountInput.getText().toString().startsWith(".")) {
            disableConfirm();
        } else {
            // A trailing dot still parses, e.g. 12. becomes 12.0 and enables the button.
            amount = Double.parseDouble(amountInput.getText().toString());
            enableConfirm();
        }
    }

    private void disableConfirm() {
        chargeConfirmButton.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_unclickable_4dp);
        // Swapping in an empty listener makes taps do nothing while the background shows the
        // unclickable style.
        chargeConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void enableConfirm() {
        chargeConfirmButton.setBackgroundResource(R.drawable.v227_shape_rec_round_orange_border_4dp);
        chargeConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAmountAndPay();
            }
        });
    }

    private void checkAmountAndPay() {
        // Both bounds are inclusive: 1 and 3500 pass, 0.99 and 3500.01 are rejected.
        if (amount < 1) {
            Notify.show("充值金额不能低于1元");
        } else if (amount > 3500) {
            Notify.show("单笔充值金额不能高于3500元");
        } else {
            payCharge();
        }
    }

    private void payCharge() {
        try {
            JSONObject ids = new JSONObject();
            // The order-types JSON is the single pair {"8":""}, passed as a string.
            ids.put(String.valueOf(8), "");
            ModelPayData data = new ModelPayData();
            data.setTotalMoney(amount);
            // The description embeds the amount formatted by the inherited decimalFormat.
            data.setPayDetail("充值" + decimalFormat.format(amount) + "元");
            data.setOrderNumberAndTypes(ids.toString());
            payMoney(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
