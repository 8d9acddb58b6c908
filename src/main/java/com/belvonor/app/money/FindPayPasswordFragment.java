/*
 * Resets the pay password in two requests: sendSmsCode asks the server to text a code to the phone
 * stored on the user, and submit sends that code with a new six-digit password. Both read the
 * phone from User each time, so the shown, texted and submitted number are the same. Both share
 * one way of handling replies: a success state acts, another state shows the server's message, an
 * empty or unreadable reply shows a generic notice. The loading view wraps each call.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.app.money.model.MoneyAccount;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.PasswordTool;
import com.belvonor.library.ui.widget.GetTimeCodeButton;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * 找回支付密码: an SMS code goes to the member's phone, and the code together with a new password
 * resets the pay password. Opened from the pay keypad's forget link and from PayPasswordFragment.
 */
public class FindPayPasswordFragment extends LoadingFragment implements View.OnClickListener {

    private TextView phoneText;
    private EditText codeInput;
    private GetTimeCodeButton codeButton;
    private EditText passwordInput;
    private EditText confirmInput;
    private TextView submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_find_pay_password);
        findViews();
    }

    @Override
    protected void findViews() {
        phoneText = (TextView) findViewById(R.id.find_pay_password_phone);
        codeInput = (EditText) findViewById(R.id.find_pay_password_code);
        codeButton = (GetTimeCodeButton) findViewById(R.id.find_pay_password_get_code);
        passwordInput = (EditText) findViewById(R.id.find_pay_password_new);
        confirmInput = (EditText) findViewById(R.id.find_pay_password_confirm);
        submitButton = (TextView) findViewById(R.id.find_pay_password_submit);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Set once at creation; a later change to the user's phone shows only when the screen is
        // opened again.
        phoneText.setText("验证码将发送至您的手机：" + maskPhone(User.getUser().getPhone()));
    }

    @Override
    protected void registerViews() {
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_pay_password_get_code:
                sendSmsCode();
                break;
            case R.id.find_pay_password_submit:
                submit();
                break;
        }
    }

    /**
     * "13812345678" is shown as "138****5678"; anything that is not a phone number is shown as is.
     */
    private String maskPhone(String phone) {
        // Keeps the first three characters and everything from index 7, with four stars between;
        // for an 11-digit number that hides the middle four. A null phone shows as an empty
        // string.
        if (isPhoneNumber(phone)) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone == null ? "" : phone;
    }

    private void sendSmsCode() {
        // Stops before any request when the stored phone fails isPhoneNumber, so nothing is sent
        // for an account without a usable number.
        if (!isPhoneNumber(User.getUser().getPhone())) {
            Notify.show("您的账户没有绑定手机号");
            return;
        }
        RequestParams params = new RequestParams();
        params.setUrl("https://pay.shop.example/member/account/sendsms");
        params.addParam("sn", User.getUser().getCacheKey());
        params.addParam("phone", User.getUser().getPhone());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("验证码发送失败，请稍候再试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            Notify.show("验证码已发送");
                            // Only a confirmed send starts the button's countdown, so after a
                            // failure the user may ask again at once.
                            codeButton.disableIn(60);
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("验证码发送失败，请稍候再试");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void submit() {
        String code = codeInput.getText().toString().trim();
        // The password is not trimmed, unlike the code, so "12345 " is six characters but fails
        // the digits-only check. Validation runs code, password shape, then confirmation, and
        // stops at the first problem.
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Notify.show("请输入短信验证码");
            return;
        }
        // Both tests are needed: the length check rejects 5 or 7 digits, the digit check rejects
        // six characters with a letter such as "12a456".
        if (password.length() != 6 || !TextUtils.isDigitsOnly(password)) {
            Notify.show("支付密码为6位数字");
            return;
        }
        if (!password.equals(confirmInput.getText().toString())) {
            Notify.show("两次输入的支付密码不一致");
            return;
        }
        RequestParams params = new RequestParams();
        params.setUrl("https://pay.shop.example/member/account/retrievepaypwd");
        params.addParam("sn", User.getUser().getCacheKey());
        // memberid and payaccount identify the member on the pay server alongside the sn session
        // key from User.
        params.addParam("memberid", User.getUser().getUseraccount());
        // payaccount is taken from MoneyAccount as it stands; this screen makes no pay-server
        // login of its own.
        params.addParam("payaccount", MoneyAccount.getMoneyAccount().getPayaccount());
        params.addParam("phone", User.getUser().getPhone());
        params.addParam("smscode", code);
        // The new password is sent through PasswordTool.encode, not as typed.
        params.addParam("paypwd", PasswordTool.encode(password));
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("找回支付密码失败，请重试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            Notify.show("支付密码已重置");
                            // On success the screen closes; this fragment sets no activity result.
                            getActivity().finish();
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("找回支付密码失败，请重试");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }
}
