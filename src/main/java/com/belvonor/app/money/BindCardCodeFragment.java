/*
 * Requests a voice-call verification code for binding a bank card and returns the code the user
 * types. The card details arrive as arguments and are posted to the bindBankcardValiTTS endpoint
 * as soon as the view exists, and again on resend. A successful request shows the server's text
 * and starts a 60-second countdown driven by countdownHandler, which relabels the send button
 * every second and blocks resending until it reaches zero. Confirming a six-character code hands
 * it back as the activity result with result code 19; the code is not checked against the server
 * here.
 */
package com.belvonor.app.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import obvara.consumer.view.Notify;

public class BindCardCodeFragment extends LoadingFragment {

    private TextView smsContent;
    private EditText codeInput;
    private TextView sendCodeButton;
    private TextView confirmButton;

    /**
     * Filled from the arguments and sent unchanged as request parameters.
     */
    private String bankId = "", bankCardType = "", bankNumber = "", cardName = "", cardId = "", bankNameAdds = "";

    /**
     * Set in onDestroy so countdown messages still pending afterwards neither touch views nor
     * schedule another tick.
     */
    private boolean destroyed = false;
    /**
     * Seconds left before a resend is allowed; while above zero the send button ignores taps.
     */
    private int countdown = 0;

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!destroyed) {
                switch (msg.what) {
                    case 1:
                        // Trace: onCodeSent sets 60 and posts a message at once, which shows 60s
                        // and drops the count to 59; ticks repeat each second until 1s is shown
                        // and the count hits 0, and the next tick sets the retry label.
                        if (countdown > 0) {
                            sendCodeButton.setText(countdown + "s");
                            countdown--;
                            countdownHandler.sendEmptyMessageDelayed(1, 1000);
                        } else {
                            sendCodeButton.setText("重新获取");
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v228_fragment_money_bind_card_code);
        readArguments();
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestCode();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // Arguments must be present; a missing key leaves its field null, and that null is what
        // gets posted.
        bankId = bundle.getString("bankid");
        bankCardType = bundle.getString("bankcardtype");
        bankNumber = bundle.getString("banknumber");
        cardName = bundle.getString("cardname");
        cardId = bundle.getString("cardid");
        bankNameAdds = bundle.getString("banknameadds");
    }

    @Override
    protected void findViews() {
        smsContent = (TextView) contentView.findViewById(R.id.pay_sms_content);
        codeInput = (EditText) contentView.findViewById(R.id.pay_sms_code);
        sendCodeButton = (TextView) contentView.findViewById(R.id.pay_sms_send_code);
        confirmButton = (TextView) contentView.findViewById(R.id.pay_sms_confirm);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void registerViews() {
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countdown <= 0) {
                    requestCode();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, exactly six characters; the content is returned as
                // typed.
                if (codeInput.length() != 6) {
                    Notify.show("请输入正确的验证码");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("code", codeInput.getText().toString());
                    // The typed code goes back under code with result code 19, and the host
                    // activity closes.
                    getActivity().setResult(19, intent);
                    getActivity().finish();
                }
            }
        });
    }

    private void requestCode() {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/member/bank/bindBankcardValiTTS");
        params.addParam("bankid", bankId);
        params.addParam("bankcardtype", bankCardType);
        params.addParam("banknumber", bankNumber);
        params.addParam("cardname", cardName);
        params.addParam("cardid", cardId);
        params.addParam("banknameadds", bankNameAdds);
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                // The request is wrapped in showLoading here and hideLoading in onFinish.
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage failMessage) {
                onCodeFailed("拨打语音验证电话失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject result = new JSONObject(requestMessage.getResult());
                        if (result.optString("state").equalsIgnoreCase("success")) {
                            JSONObject databody = result.optJSONObject("databody");
                            // Success needs a databody holding ok, whose text is then shown; any
                            // other reply falls through to onCodeFailed with the server's msg.
                            if (databody.has("ok")) {
                                onCodeSent(databody.optString("ok"));
                                return;
                            }
                        }
                        onCodeFailed(result.optString("msg"));
                    } catch (JSONException e) {
                        // A JSON error, like an empty body, leaves the screen unchanged without
                        // any toast.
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

    private void onCodeFailed(String content) {
        // The toast is always the fixed failure text; the content passed in, either the server's
        // msg or the fixed text from onFail, goes into smsContent.
        Notify.show("拨打语音验证电话失败");
        smsContent.setText(content);
        // countdown is left as is, so a resend tap is accepted right away when no countdown is
        // running.
        sendCodeButton.setText("重新获取");
    }

    private void onCodeSent(String content) {
        Notify.show("拨打语音验证电话成功");
        smsContent.setText(content);
        countdown = 60;
        // Sent without delay so the label changes to the countdown immediately.
        countdownHandler.sendEmptyMessage(1);
    }

}
