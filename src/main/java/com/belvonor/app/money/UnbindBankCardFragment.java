/*
 * Unbinds one bound bank card after the member confirms it with the pay password. The card arrives
 * as JSON in the arguments and is parsed before the layout is built, because filling the views and
 * the click check both read it. A tap on the confirm button opens the password dialog, and the
 * entered password starts the unbind request. Only a reply whose state is success sets the
 * activity result and closes the screen; every other outcome shows a message and leaves the screen
 * open.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.dialog.PasswordListener;
import com.belvonor.app.dialog.PayPasswordDialog;
import com.belvonor.app.money.model.ModelBankCard;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * 解绑银行卡: unbinds the card passed as JSON under "bankCard" after the pay password is entered.
 * Answers result 20, on which BankCardFragment reloads its list.
 */
public class UnbindBankCardFragment extends LoadingFragment {

    /**
     * Set as the activity result only when the server replies with state "success", just before
     * the activity finishes.
     */
    public static final int RESULT_UNBOUND = 20;

    /**
     * Starts as an empty card, so the views and the click handler still work when the arguments
     * are missing or cannot be parsed.
     */
    private ModelBankCard bankCard = new ModelBankCard();

    private TextView bankText;
    private TextView typeText;
    private TextView numberText;
    private TextView confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, because initViews fills the text views from bankCard.
        loadArguments();
        setContentView(R.layout.fragment_unbind_bank_card);
        findViews();
    }

    /**
     * Replaces the empty card only when "bankCard" holds valid JSON; a parse failure is printed
     * and the empty card stays, so a later tap on confirm stops at the id check.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("bankCard")) {
            try {
                bankCard = new ModelBankCard(new JSONObject(bundle.getString("bankCard")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void findViews() {
        bankText = (TextView) findViewById(R.id.unbind_card_bank);
        typeText = (TextView) findViewById(R.id.unbind_card_type);
        numberText = (TextView) findViewById(R.id.unbind_card_number);
        confirmButton = (TextView) findViewById(R.id.unbind_card_confirm);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Without a bank object the bank name view keeps whatever the layout shows.
        if (bankCard.getBank() != null) {
            bankText.setText(bankCard.getBank().getName());
        }
        typeText.setText(bankCard.getCardType());
        // A missing card number is passed on as an empty string rather than null.
        numberText.setText(getSecretCardNuber(bankCard.getBanknumber() == null ? "" : bankCard.getBanknumber()));
    }

    @Override
    protected void registerViews() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null card id means no usable card was passed, so no password is
                // asked for and nothing is sent.
                if (TextUtils.isEmpty(bankCard.getId())) {
                    Notify.show("银行卡信息有误");
                    return;
                }
                // Nothing is sent until the dialog reports a password through the listener.
                PayPasswordDialog dialog = PayPasswordDialog.newInstance("输入密码", "解绑银行卡", false);
                dialog.setListener(new PasswordListener() {
                    @Override
                    public void onPasswordInput(String password) {
                        unbind(password);
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        });
    }

    /**
     * Sends the session key, the member account, the card id and the pay password. The loading
     * indicator is shown in onStart and hidden in onFinish, so it is cleared on both success and
     * failure.
     */
    private void unbind(String password) {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/member/bank/unbindbankcard");
        params.addParam("sn", User.getUser().getCacheKey());
        params.addParam("memberid", User.getUser().getUseraccount());
        params.addParam("bankcardid", bankCard.getId());
        params.addParam("paypassword", password);
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("解绑失败，请稍候再试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        // The state is compared ignoring case, so "SUCCESS" also counts; a missing
                        // state gives an empty string and falls to the message checks.
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            Notify.show("银行卡已解绑");
                            // The activity is finished right after its result is set, so the
                            // calling screen receives 20 as soon as this screen closes.
                            getActivity().setResult(RESULT_UNBOUND);
                            getActivity().finish();
                        } else if (jsonObject.optString("msg").contains("支付密码")) {
                            Notify.show("支付密码错误，请重试");
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                        }
                        // A parsed reply is fully handled here. Only an empty result or unparsable
                        // JSON reaches the generic failure message below.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("解绑失败，请稍候再试");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }
}
