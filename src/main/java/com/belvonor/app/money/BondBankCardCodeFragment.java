/*
 * Runs the voice-call verification step of binding a bank card. The card details arrive as
 * fragment arguments and are posted to a server, which places a call carrying a code. When the
 * view is created, one request goes out at once. Each success starts a 60-second countdown on the
 * resend button through a self-reposting Handler message, and resending is only allowed once it
 * reaches zero. A six-character code typed by the user is returned to the host activity as its
 * result.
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

import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.view.Notify;

public class BondBankCardCodeFragment extends BaseNotifyFragment {

    /**
     * The empty defaults are replaced in init(); a key missing from the arguments leaves null
     * here, and that null is then sent as a request parameter.
     */
    private String bankid = "", bankcardtype = "", banknumber = "", cardname = "", cardid = "", banknameadds = "";
    private TextView contentTextView, sendCodeButton, confirmButton;
    private EditText codeEditText;

    /**
     * Set in onDestroy so that a pending countdown message neither touches destroyed views nor
     * re-posts itself, which ends the chain.
     */
    private boolean isFinish = false;

    // Counts the resend button down once a second
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the remaining seconds and re-posts itself. Starting from 60, the
            // button reads "60s" down to "1s", and the tick about 60 seconds later shows the
            // resend label.
            if (!isFinish) {
                if (msg.what == 1) {
                    if (smsTimes > 0) {
                        sendCodeButton.setText(smsTimes + "s");
                        smsTimes--;
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        sendCodeButton.setText("重新获取");
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v228_fragment_money_bind_card_code);

        init();
        findViews();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BondBankCardCodeFragment.class
                .getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(BondBankCardCodeFragment.class
                .getName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first call request is sent here, without a click, as soon as the view exists.
        getValiTTS();
    }

    @Override
    public void onDestroy() {
        // Set before super so that any message handled later sees the fragment as finished.
        isFinish = true;
        super.onDestroy();
    }

    private void init() {
        // Assumes arguments were supplied; a fragment created without them fails here with a
        // NullPointerException.
        Bundle bundle = getArguments();
        bankid = bundle.getString("bankid");
        bankcardtype = bundle.getString("bankcardtype");
        banknumber = bundle.getString("banknumber");
        cardname = bundle.getString("cardname");
        cardid = bundle.getString("cardid");
        banknameadds = bundle.getString("banknameadds");

    }

    @Override
    protected void findViews() {
        contentTextView = (TextView) contentView.findViewById(R.id.pay_sms_content);
        codeEditText = (EditText) contentView.findViewById(R.id.pay_sms_code);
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
                // smsTimes is above zero while a countdown runs, so clicks during the countdown
                // are ignored. After a failure it is still zero, so retrying is allowed.
                if (smsTimes <= 0) {
                    getValiTTS();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, not whether the characters are digits.
                if (codeEditText.length() != 6) {
                    Notify.show("请输入正确的验证码");
                } else {
                    Intent result = new Intent();
                    result.putExtra("code", codeEditText.getText().toString());
                    // Result code 19 with the "code" extra is what the calling activity receives.
                    getActivity().setResult(19, result);
                    getActivity().finish();
                }
            }
        });
    }

    private void getValiTTS() {
        final Request request = new Request();
        request.setUrl("http://pay.example/member/bank/bindBankcardValiTTS");
        request.addRequestParam("bankid", bankid);
        request.addRequestParam("bankcardtype", bankcardtype);
        request.addRequestParam("banknumber", banknumber);
        request.addRequestParam("cardname", cardname);
        request.addRequestParam("cardid", cardid);
        request.addRequestParam("banknameadds", banknameadds);
        // Cookies are attached, which presumably carries the signed-in session with the request.
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                sendCodeFailed("拨打语音验证电话失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty body or malformed JSON gives no message and starts no countdown. Only
                // the loading indicator is hidden, in onFinish.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject object = new JSONObject(requestMessage.getResult());
                        // Success needs state equal to "success" (any case) and a databody holding
                        // "ok". Every other outcome shows the server's msg as a failure.
                        if (object.optString("state").equalsIgnoreCase("success")) {
                            JSONObject databody = object.optJSONObject("databody");
                            if (databody != null && databody.has("ok")) {
                                sendCodeSuccess(databody.optString("ok"));
                            } else {
                                sendCodeFailed(object.optString("msg"));
                            }
                        } else {
                            sendCodeFailed(object.optString("msg"));
                        }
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
     * Shared between the Handler countdown and the resend click guard; zero means no countdown is
     * running.
     */
    private int smsTimes = 0;

    private void sendCodeFailed(String msg) {
        // The toast text is fixed, while the varying server message goes into the content view.
        Notify.show("拨打语音验证电话失败");
        contentTextView.setText(msg);
        sendCodeButton.setText("重新获取");
    }

    private void sendCodeSuccess(String msg) {
        Notify.show("拨打语音验证电话成功");
        contentTextView.setText(msg);
        // Resetting to 60 and sending the first tick immediately starts the countdown with no
        // initial delay.
        smsTimes = 60;
        handler.sendEmptyMessage(1);
    }
}
