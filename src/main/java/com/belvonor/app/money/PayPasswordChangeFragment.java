package com.belvonor.app.money;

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
 * 修改支付密码 (opened from PayPasswordFragment when a password exists): the current password, then
 * the new one twice, all on the pay keypad; the pay server checks the current one.
 */
public class PayPasswordChangeFragment extends LoadingFragment {

    private TextView changeButton;

    private String oldPassword = "";
    private String firstPassword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pay_password_change);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the keypad once on entry; the button opens it again after a cancel.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    inputPassword(0);
                }
            }
        });
    }

    @Override
    protected void findViews() {
        changeButton = (TextView) findViewById(R.id.pay_password_change_button);
        registerViews();
    }

    @Override
    protected void registerViews() {
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPassword(0);
            }
        });
    }

    /**
     * Step 0 asks for the current password (with the forget link), step 1 for the new one and
     * step 2 for the new one again.
     */
    private void inputPassword(final int step) {
        PayPasswordDialog dialog;
        switch (step) {
            case 0:
                dialog = PayPasswordDialog.newInstance("修改支付密码", "请输入原支付密码", false);
                break;
            case 1:
                dialog = PayPasswordDialog.newInstance("修改支付密码", "请输入新的6位数字支付密码", true);
                break;
            default:
                dialog = PayPasswordDialog.newInstance("确认支付密码", "请再次输入新的支付密码", true);
                break;
        }
        dialog.setListener(new PasswordListener() {
            @Override
            public void onPasswordInput(String password) {
                switch (step) {
                    case 0:
                        oldPassword = password;
                        inputPassword(1);
                        break;
                    case 1:
                        firstPassword = password;
                        inputPassword(2);
                        break;
                    default:
                        if (password.equals(firstPassword)) {
                            submit(password);
                        } else {
                            firstPassword = "";
                            Notify.show("两次输入的支付密码不一致，请重新输入");
                            inputPassword(1);
                        }
                        break;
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
            modifyPayPassword(password);
            return;
        }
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
                            MoneyAccount.init(jsonObject.optJSONObject("databody"));
                            if (MoneyAccount.getMoneyAccount().isLogin()) {
                                modifyPayPassword(password);
                                return;
                            }
                        } else {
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

    private void modifyPayPassword(String password) {
        RequestParams params = new RequestParams();
        params.setUrl("https://pay.shop.example/member/account/modpaypwd");
        params.addParam("sn", User.getUser().getCacheKey());
        params.addParam("memberid", User.getUser().getUseraccount());
        params.addParam("payaccount", MoneyAccount.getMoneyAccount().getPayaccount());
        params.addParam("oldpaypwd", oldPassword);
        params.addParam("paypwd", password);
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("修改支付密码失败，请重试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            Notify.show("支付密码修改成功");
                            getActivity().finish();
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("修改支付密码失败，请重试");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }
}
