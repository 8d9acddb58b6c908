/*
 * Runs a two-step keypad flow and then a save request. inputPassword shows one dialog per step,
 * keeps the first entry and compares the second with it. submit makes sure a pay-server login
 * exists, and setPayPassword sends the request that saveRequest builds. Subclasses change the verb
 * in action, override inputPassword to add steps, and override saveRequest to change the address
 * and add fields. The activity result is written at creation and overwritten only on success.
 */
package com.belvonor.app.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.dialog.PasswordListener;
import com.belvonor.app.dialog.PayPasswordDialog;
import com.belvonor.app.money.model.MoneyAccount;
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
 * 设置支付密码: the new password is typed twice on the pay keypad and sent to the pay server.
 * The host activity always answers with result 22 and the boolean extra "setPassword", which the
 * cashier (MoneyPayFragment) reads: true after the password was set, false when the user left.
 */
public class PayPasswordSettingFragment extends LoadingFragment {

    public static final int RESULT_SET_PASSWORD = 22;

    private TextView setButton;

    /**
     * Holds the step-0 entry until step 1 is checked against it; cleared on a mismatch.
     */
    private String firstPassword = "";

    /** 设置 here, 修改 in PayPasswordChangeFragment: the verb of the dialogs and messages. */
    protected String action = "设置";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pay_password_setting);
        // Writing false now means that leaving the screen in any way before success still reports
        // 22 with setPassword false; the activity is not finished here.
        finishWith(false, false);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the keypad once on entry; the button opens it again after a cancel.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The post runs after view creation, and isAdded keeps a late run from showing a
                // dialog for a fragment that is already removed.
                if (isAdded()) {
                    inputPassword(0);
                }
            }
        });
    }

    @Override
    protected void findViews() {
        setButton = (TextView) findViewById(R.id.pay_password_setting_button);
        registerViews();
    }

    @Override
    protected void registerViews() {
        // The button restarts at step 0, so the whole entry is repeated, not just the step that
        // was cancelled.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPassword(0);
            }
        });
    }

    /**
     * Step 0 asks for the new password, step 1 for the same password again.
     */
    protected void inputPassword(final int step) {
        // step is final because the listener reads it later to tell the first entry from the
        // confirmation.
        PayPasswordDialog dialog = step == 0
                ? PayPasswordDialog.newInstance(action + "支付密码", "请输入6位数字支付密码", true)
                : PayPasswordDialog.newInstance("确认支付密码", "请再次输入支付密码", true);
        dialog.setListener(new PasswordListener() {
            @Override
            public void onPasswordInput(String password) {
                if (step == 0) {
                    firstPassword = password;
                    inputPassword(1);
                } else if (password.equals(firstPassword)) {
                    // A match starts the save. A mismatch clears the first entry, tells the user
                    // and starts again at step 0, which in a subclass may be a different first
                    // step.
                    submit(password);
                } else {
                    firstPassword = "";
                    Notify.show("两次输入的支付密码不一致，请重新" + action);
                    inputPassword(0);
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The pay account comes from the pay-server login, so the login is made first when this screen
     * was opened without one.
     */
    private void submit(final String password) {
        if (MoneyAccount.getMoneyAccount().isLogin()) {
            setPayPassword(password);
            return;
        }
        // This login sends only the sn session key and runs only while MoneyAccount reports no
        // login.
        RequestParams params = new RequestParams();
        params.setUrl("https://pay.shop.example/api/member/login");
        params.addParam("sn", User.getUser().getCacheKey());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("暂无法进入钱袋子，请稍候再试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            // The reply's databody initialises MoneyAccount, and the save follows
                            // only if that leaves it logged in; otherwise the generic notice below
                            // is shown.
                            MoneyAccount.init(jsonObject.optJSONObject("databody"));
                            if (MoneyAccount.getMoneyAccount().isLogin()) {
                                setPayPassword(password);
                                return;
                            }
                        } else {
                            // A non-success state shows the server's msg and returns, skipping the
                            // generic notice.
                            Notify.show(jsonObject.optString("msg"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("暂无法进入钱袋子，请稍候再试");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * The request that saves the new password.
     */
    protected RequestParams saveRequest() {
        RequestParams params = new RequestParams();
        params.setUrl("https://pay.shop.example/member/account/setpaypwd");
        return params;
    }

    private void setPayPassword(String password) {
        // saveRequest supplies the address and any subclass fields; the fields both screens share
        // are added here.
        RequestParams params = saveRequest();
        params.addParam("sn", User.getUser().getCacheKey());
        params.addParam("memberid", User.getUser().getUseraccount());
        params.addParam("payaccount", MoneyAccount.getMoneyAccount().getPayaccount());
        params.addParam("paypwd", password);
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Messages use action, so the change screen reads 修改 where this one reads 设置.
                Notify.show(action + "支付密码失败，请重试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            Notify.show("支付密码" + action + "成功");
                            // Only success writes true and finishes; after a failure the screen
                            // stays and the false result from creation remains.
                            finishWith(true, true);
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show(action + "支付密码失败，请重试");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Sets the result on the host activity and closes it only when finish is true, which only the
     * success path passes.
     */
    private void finishWith(boolean setPassword, boolean finish) {
        Intent intent = new Intent();
        intent.putExtra("setPassword", setPassword);
        // RESULT_SET_PASSWORD is the code in both outcomes, so callers must read the setPassword
        // extra.
        getActivity().setResult(RESULT_SET_PASSWORD, intent);
        if (finish) {
            getActivity().finish();
        }
    }
}
