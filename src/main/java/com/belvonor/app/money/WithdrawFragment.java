/*
 * Entry screen for a balance withdrawal, where the user types an amount and picks a 1-day or 3-day
 * payout. When the view is created it fetches the withdraw state and a free amount.
 * updateCommitState then uses both, on each text change, to enable or disable the commit button.
 * Commit passes the amount and the day count to TakeOutBankListFragment with request code 18.
 * Result 19 shows a success message with the day count and finishes the activity. A navigation bar
 * entry opens the withdrawal history.
 */
package com.belvonor.app.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvonor.app.money.model.MoneyAccount;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.library.ui.widget.NumberEditText;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.ContainerActivity;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

public class WithdrawFragment extends LoadingFragment implements View.OnClickListener {

    private NumberEditText amountInput;
    private RadioButton dayTwoRadio;
    private TextView commitButton;
    /**
     * Taken from databody's "state"; it stays null until the reply arrives, and updateCommitState
     * does nothing while it is empty.
     */
    private String withdrawState;
    /**
     * optDouble gives NaN when "freeAmount" is missing, and any comparison with NaN is false, so
     * the 1-day option would keep the button disabled.
     */
    private double freeAmount;
    private double amount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_take_out);
        setupViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.addNavigationBarText("提现记录", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jump(TakeOutHistoryFragment.class.getName(), "提现记录");
                }
            });
        }
        // Runs on every view creation, so returning to this screen fetches the state again.
        loadWithdrawAmount();
    }

    private void loadWithdrawAmount() {
        RequestParams params = new RequestParams();
        params.setUrl("https://pay.ytlive.cn/member/account/findWithdrawAmountByMember");
        // The request always asks for "1" day, whichever radio is checked.
        params.addParam("numOfDays", "1");
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                if (!TextUtils.isEmpty(message.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            // getJSONObject throws when databody is missing; the catch then falls
                            // through to the failure toast.
                            jsonObject = jsonObject.getJSONObject("databody");
                            if (jsonObject != null) {
                                withdrawState = jsonObject.optString("state");
                                freeAmount = jsonObject.optDouble("freeAmount");
                                amount = jsonObject.optDouble("amount");
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Shown for an empty reply, a non-success state or a parse error.
                Notify.show("余额提现失败！");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_out_commit:
                requestWithdraw();
                break;
        }
    }

    private void setupViews() {
        amountInput = (NumberEditText) findViewById(R.id.take_out_amount);
        // The hint shows the current account balance formatted with decimalFormat.
        amountInput.setHint("账户余额" + decimalFormat.format(MoneyAccount.getMoneyAccount().getBalance()) + "元");
        amountInput.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitState();
            }
        });
        ((RadioButton) findViewById(R.id.take_out_day_1)).setChecked(true);
        dayTwoRadio = (RadioButton) findViewById(R.id.take_out_day_2);
        commitButton = (TextView) findViewById(R.id.take_out_commit);
        // Only the commit button uses this fragment's onClick.
        commitButton.setOnClickListener(this);
    }

    /**
     * Does nothing while withdrawState is empty or "error", so the button keeps whatever state it
     * last had. The button is enabled only for an amount of at least 50 within the balance. For 1
     * day the check is typed amount plus freeAmount, e.g. 100 + 2 = 102 against a balance of 101,
     * which disables it. For 3 days the typed amount alone is compared.
     */
    private void updateCommitState() {
        if (!TextUtils.isEmpty(withdrawState) && !"error".equalsIgnoreCase(withdrawState)) {
            try {
                double amount = amountInput.getNumber();
                // The state is re-checked only when the text changes, so switching the day radio
                // alone does not update the button.
                commitButton.setEnabled(amount >= 50 && (dayTwoRadio.isChecked() ? amount : amount + freeAmount) <= MoneyAccount.getMoneyAccount().getBalance());
            } catch (Exception e) {
                e.printStackTrace();
                commitButton.setEnabled(false);
            }
        }
    }

    private void requestWithdraw() {
        Bundle bundle = new Bundle();
        // The amount is passed as formatted text under "amount", and the day count as an int under
        // "numOfDays".
        bundle.putString("amount", AppUtils.formatAmount(amountInput.getNumber()));
        // The second radio maps to 3 days and anything else to 1.
        bundle.putInt("numOfDays", dayTwoRadio.isChecked() ? 3 : 1);
        jumpForResult(TakeOutBankListFragment.class.getName(), "余额提现", bundle, 18);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 18 with result 19 is handled; other codes are ignored, and super is not
        // called.
        switch (requestCode) {
            case 18:
                switch (resultCode) {
                    case 19:
                        // The day count is read from the radio when the result arrives, e.g.
                        // "…将于3个工作日后到账…" when the second option is checked.
                        Notify.show("提现申请成功！提现金额将于" + (dayTwoRadio.isChecked() ? 3 : 1) + "个工作日后到账，请您耐心等待。");
                        getActivity().finish();
                        break;
                }
                break;
        }
    }

}
