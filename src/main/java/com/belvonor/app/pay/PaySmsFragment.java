/*
 * Collects the SMS verification code for a card payment and hands it back to the host activity
 * with the backend's token. The card, the order serial number and the total arrive as fragment
 * arguments. They are parsed before findViews, because initViews reads bankCard and totalMoney. A
 * code request fires as soon as the view exists. The send button, the request callback and
 * countdownHandler share countdownSeconds: a successful request starts a countdown, and a resend
 * is accepted only once the countdown reaches zero.
 */
package com.belvonor.app.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import obvara.consumer.view.Notify;

/**
 * 手机验证码支付短信验证
 */
public class PaySmsFragment extends LoadingFragment {

    /* 支付金额 */
    private TextView amountText;
    /* 银行卡 */
    private TextView bankCardText;
    /* 验证码 */
    private EditText codeInput;
    /* 发送验证码 */
    private TextView sendCodeView;
    /* 确认 */
    private TextView confirmView;

    /* 银行卡信息 */
    private ModelBankCard bankCard = new ModelBankCard();
    /* 订单流水号 */
    private String serialNumber = "";
    /* 合计金额 */
    private double totalMoney = 0;

    /* 验证token */
    private String token = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_money_pay_sms);
        readArguments();
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first code is requested automatically; the send button only handles resends.
        requestSmsCode();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        try {
            // bankCard arrives as a JSON string. If it fails to parse, the serial number and total
            // below are skipped too, so all three keep their defaults: an empty card, an empty
            // serial and 0.
            bankCard = new ModelBankCard(new JSONObject(bundle.getString("bankCard")));
            serialNumber = bundle.getString("serialNumber");
            totalMoney = bundle.getDouble("totalMoney");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void findViews() {
        amountText = (TextView) contentView.findViewById(R.id.pay_sms_amount);
        bankCardText = (TextView) contentView.findViewById(R.id.pay_sms_bank_card);
        codeInput = (EditText) contentView.findViewById(R.id.pay_sms_code);
        sendCodeView = (TextView) contentView.findViewById(R.id.pay_sms_send_code);
        confirmView = (TextView) contentView.findViewById(R.id.pay_sms_confirm);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        amountText.setText(decimalFormat.format(totalMoney));
        bankCardText.setText(buildMaskedCardText());
    }

    /* 卡号显示成前四位********后四位的样式，后接银行名 */
    private String buildMaskedCardText() {
        // For 6222021234567890 this gives 6222********7890 followed by a space and the bank name,
        // and a three-digit number such as 123 gives ********123. A four-digit number such as 1234
        // shows 1234********1234, because the prefix and the suffix overlap.
        StringBuilder cardBuilder = new StringBuilder();
        if (bankCard.getBanknumber().length() < 4) {
            cardBuilder.append("********").append(bankCard.getBanknumber());
        } else {
            cardBuilder.append(bankCard.getBanknumber().substring(0, 4));
            cardBuilder.append("********");
            cardBuilder.append(bankCard.getBanknumber().substring(bankCard.getBanknumber().length() - 4));
        }
        cardBuilder.append(" ").append(bankCard.getBank().getName());
        return cardBuilder.toString();
    }

    @Override
    protected void registerViews() {
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the countdown is still above zero.
                if (countdownSeconds <= 0) {
                    requestSmsCode();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditText.length() counts the typed characters, and only exactly six are
                // accepted.
                if (codeInput.length() != 6) {
                    Notify.show("请输入正确的验证码");
                } else {
                    Intent data = new Intent();
                    data.putExtra("smsCode", codeInput.getText().toString());
                    data.putExtra("token", token);
                    // The code and the token from the last successful send go back under result
                    // code 19; token is still empty if no send has succeeded.
                    getActivity().setResult(19, data);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Set in onDestroy and checked by countdownHandler, so ticks still queued after destruction no
     * longer update views.
     */
    private boolean destroyed = false;
    /* 验证码倒计时 */
    private int countdownSeconds = 0;

    /**
     * Sends the card's number, expiry, CVV2, holder name and ID, phone and bank data, together
     * with the formatted amount and the order serial as externalRefNumber. Only a full success
     * stores the token and starts the countdown; every other outcome goes through
     * showMessageAndReset.
     */
    private void requestSmsCode() {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mallhost.example/api/settlement/kuaiqian/getAuthCodeApi");
        params.addParam("pan", bankCard.getBanknumber());
        params.addParam("expiredDate", bankCard.getExpiredDate());
        params.addParam("cvv2", bankCard.getCvv2());
        params.addParam("amount", decimalFormat.format(totalMoney));
        params.addParam("externalRefNumber", serialNumber);
        params.addParam("customerId", bankCard.getOrg());
        params.addParam("cardHolderName", bankCard.getCradname());
        params.addParam("cardHolderId", bankCard.getIdCard());
        params.addParam("phoneNO", bankCard.getMobile());
        params.addParam("bankid", bankCard.getBank().getId());
        params.addParam("bankType", bankCard.getCardType());
        HttpClient.execute(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                showMessageAndReset("发送验证码失败，请重试。");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // Success needs, in order, a non-empty body, valid JSON, a state of success in any
                // case, a databody object and a responseCode of exactly 00.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject resultObject = new JSONObject(requestMessage.getResult());
                        if (resultObject.optString("state").equalsIgnoreCase("success")) {
                            JSONObject databodyObject = resultObject.optJSONObject("databody");
                            if (databodyObject != null) {
                                if (databodyObject.optString("responseCode").equals("00")) {
                                    token = databodyObject.optString("token");
                                    startCountdown();
                                } else {
                                    String msg = databodyObject.optString("responseTextMessage");
                                    // optString yields the text null for a JSON null, so that text
                                    // is treated like an empty message and the generic prompt is
                                    // shown.
                                    if (!TextUtils.isEmpty(msg) && !msg.equals("null")) {
                                        showMessageAndReset(msg + "，发送验证码失败，请重试。");
                                    } else {
                                        showMessageAndReset("发送验证码失败，请重试。");
                                    }
                                }
                            } else {
                                showMessageAndReset("发送验证码失败，请重试。");
                            }
                        } else {
                            showMessageAndReset(resultObject.optString("msg") + "，发送验证码失败，请重试。");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMessageAndReset("发送验证码失败，请重试。");
                    }
                } else {
                    showMessageAndReset("发送验证码失败，请重试。");
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Failures leave countdownSeconds at 0, so after the resend label appears the next tap is
     * accepted at once.
     */
    private void showMessageAndReset(String msg) {
        Notify.show(msg);
        sendCodeView.setText("重新获取");
    }

    private void startCountdown() {
        Notify.show("已将验证码发送至手机" + bankCard.getMobile() + "，请注意查收短信，并输入验证码。");
        countdownSeconds = 60;
        countdownHandler.sendEmptyMessage(1);
    }

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace from 60: each tick shows the value, decrements it and reposts after 1000 ms,
            // so the label runs from 60s down to 1s. The tick that shows 1s leaves the count at 0,
            // so taps are accepted about a second before the next tick shows the resend label and
            // stops reposting.
            if (!destroyed) {
                if (msg.what == 1) {
                    if (countdownSeconds > 0) {
                        sendCodeView.setText(countdownSeconds + "s");
                        countdownSeconds--;
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        sendCodeView.setText("重新获取");
                    }
                }
            }
        }
    };

}
