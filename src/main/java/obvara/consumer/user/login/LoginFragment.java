/*
 * Runs a password login. onCreate reads the arguments before inflating, so the views can be filled
 * from them. findViews prefills the account and wires the buttons and text watchers; a confirm tap
 * validates the form and posts it. A successful reply goes to onLoggedIn, which stores the
 * session, rebuilds the member and store data, broadcasts ACTION_SET_ALIAS, optionally opens the
 * requested screen and closes. Any other reply, or a network failure, shows a toast and leaves the
 * form as it was.
 */
package obvara.consumer.user.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import obvara.consumer.user.model.User;
import obvara.consumer.user.model.UserStore;
import obvara.consumer.util.PreferenceUtils;
import obvara.consumer.util.ServiceUrls;
import obvara.consumer.view.Notify;

/**
 * 会员登录: account (phone or member account) and password.
 * <p>
 * Arguments: "phone" fills in the account (after registering); "jumpAfterLogin" with
 * "className", "title" and "arguments" (a Bundle) names the screen to open once the login
 * succeeds, as BaseFragment.jumpAfterLogin and ActivityLauncher.startContainerIfLoggedIn pass it.
 * After a login this screen closes with RESULT_OK.
 */
public class LoginFragment extends LoadingFragment implements View.OnClickListener, TextWatcher {

    /**
     * Preference key of the last account that logged in, read back to prefill the form.
     */
    public static final String KEY_USER_ACCOUNT = "userAccount";
    public static final String ACTION_SET_ALIAS = "com.belvonor.consumer.action.SET_ALIAS";

    private EditText accountEdit, passwordEdit;
    private TextView confirmButton;

    /**
     * Jump target read from the arguments; className stays "" when absent, which turns the jump
     * off.
     */
    private boolean jumpAfterLogin = false;
    private String className = "";
    private String title = "";
    /**
     * May be null when the caller passed no nested Bundle; it is handed to jump unchanged.
     */
    private Bundle arguments;
    private String phone = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        setContentView(R.layout.fragment_user_login);
        findViews();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            jumpAfterLogin = bundle.getBoolean("jumpAfterLogin", false);
            // The null checks keep the "" defaults when a key is absent.
            if (bundle.getString("className") != null) {
                className = bundle.getString("className");
            }
            if (bundle.getString("title") != null) {
                title = bundle.getString("title");
            }
            arguments = bundle.getBundle("arguments");
            if (bundle.getString("phone") != null) {
                phone = bundle.getString("phone");
            }
        }
    }

    @Override
    protected void findViews() {
        accountEdit = (EditText) findViewById(R.id.login_account);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        confirmButton = (TextView) findViewById(R.id.login_confirm);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // A phone number handed over by the register screen wins over the last account used.
        String account = TextUtils.isEmpty(phone) ? PreferenceUtils.getString(KEY_USER_ACCOUNT, "") : phone;
        accountEdit.setText(account);
        // Colours the button for the prefilled account and the still-empty password.
        updateConfirmButton();
    }

    @Override
    protected void registerViews() {
        // New members register from here (RegisterFragment hands the phone back to this screen).
        addTextButton("注册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen's activity is finished right after the jump, so login is not left
                // open under registration.
                jump(RegisterFragment.class.getName(), "会员注册");
                getActivity().finish();
            }
        });
        // One listener object serves the button and both fields: onClick handles the confirm tap,
        // and afterTextChanged recolours the button.
        confirmButton.setOnClickListener(this);
        accountEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_confirm) {
            validateAndLogin();
        }
    }

    private void validateAndLogin() {
        // The account is trimmed, but the password is used exactly as typed, spaces included.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // The checks run in order, so with both fields empty only the account prompt shows.
        if (TextUtils.isEmpty(account)) {
            Notify.show("请输入手机号或账号");
        } else if (TextUtils.isEmpty(password)) {
            Notify.show("请输入密码");
        } else {
            hideSoftKeyBoard();
            login(account, password);
        }
    }

    /**
     * Posts the account and the encoded password to loginMember. The reply is the mall envelope:
     * state, message, cacheKey (the pay session key) and object (the member).
     */
    private void login(final String account, String password) {
        RequestParams params = new RequestParams();
        params.setUrl(ServiceUrls.loginMemberUrl);
        params.addParam("useraccount", account);
        // Only the encoded form from the inherited getEncodedPassWord goes into the request.
        params.addParam("password", getEncodedPassWord(password));
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading("正在登录");
            }

            @Override
            protected void onFail(MissionMessage message) {
                // A transport failure gives a network hint. Replies that arrive but do not report
                // success are handled in onSuccess.
                Notify.show("登录失败，请检查网络");
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResult());
                        // state is compared without regard to case. A success reply without an
                        // object falls through to the generic failure toast below.
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            JSONObject object = jsonObject.optJSONObject("object");
                            if (object != null) {
                                onLoggedIn(account, jsonObject.optString("cacheKey"), object);
                                return;
                            }
                        } else if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                            Notify.show(jsonObject.optString("message"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("登录失败");
            }

            @Override
            protected void onFinish() {
                // Hides the loading view that onStart showed.
                hideLoading();
            }
        });
    }

    /**
     * Saves the session where the rest of the app reads it (as after a WeChat binding), tells the
     * push service to set the alias, then opens the screen asked for and closes.
     */
    private void onLoggedIn(String account, String cacheKey, JSONObject member) {
        // The reply can arrive after the screen is gone; with no activity, nothing is saved.
        if (getActivity() == null) {
            return;
        }
        // Account, pay session key and member JSON are stored before User.init, the store rebuild
        // and the broadcast run.
        PreferenceUtils.put(KEY_USER_ACCOUNT, account);
        PreferenceUtils.put(User.CACHE_KEY_MONEY_SN, cacheKey);
        PreferenceUtils.put(User.CACHE_KEY_USER_JSON, member.toString());
        try {
            // Rebuilds the store binding from the member JSON; Store.getStore falls back to it
            // while no store was picked.
            UserStore.newInstance().init(member);
        } catch (JSONException e) {
            // A member without a bound store keeps the store saved before.
            e.printStackTrace();
        }
        User.init();
        Notify.show("登录成功");
        getActivity().sendBroadcast(new Intent(ACTION_SET_ALIAS));
        // Without jumpAfterLogin or a className the screen just closes; arguments may be null
        // here.
        if (jumpAfterLogin && !TextUtils.isEmpty(className)) {
            jump(className, title, arguments);
        }
        // Set on every successful login before finishing, so a caller that started this screen for
        // a result gets RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void updateConfirmButton() {
        // Raw lengths are used, so an account of only spaces makes the button look ready yet fails
        // validation after trimming.
        boolean ready = accountEdit.length() > 0 && passwordEdit.length() > 0;
        // A strong colour when both fields have text and a paler one otherwise. Only the look
        // changes; the button stays clickable.
        confirmButton.setBackgroundColor(Color.parseColor(ready ? "#ff5722" : "#ff9b7a"));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in either field recolours the button; the other two watcher callbacks do
        // nothing.
        updateConfirmButton();
    }
}
