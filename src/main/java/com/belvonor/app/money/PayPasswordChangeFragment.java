/*
 * Reuses the setting flow with one extra first step. The current password is taken on the keypad
 * and stored, then the parent's two new-password steps run, and the parent's save sends everything
 * through the request built here.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.widget.TextView;

import com.belvonor.app.dialog.PasswordListener;
import com.belvonor.app.dialog.PayPasswordDialog;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

/**
 * 修改支付密码 (opened from PayPasswordFragment when a password exists): the current password, then
 * the new one twice, all on the pay keypad; the pay server checks the current one.
 */
public class PayPasswordChangeFragment extends PayPasswordSettingFragment {

    private String oldPassword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        action = "修改";
        // The shared layout is loaded by super.onCreate, so the hint and button text below can
        // only be changed after it.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.pay_password_setting_hint)).setText("请先输入原支付密码，再输入两次新的6位数字支付密码。");
        ((TextView) findViewById(R.id.pay_password_setting_button)).setText("修改支付密码");
    }

    /**
     * Step 0 asks for the current password (with the forget link), then the new one follows as on
     * the setting screen.
     */
    @Override
    protected void inputPassword(int step) {
        if (step > 0) {
            super.inputPassword(step);
            return;
        }
        PayPasswordDialog dialog = PayPasswordDialog.newInstance("修改支付密码", "请输入原支付密码", false);
        dialog.setListener(new PasswordListener() {
            @Override
            public void onPasswordInput(String password) {
                oldPassword = password;
                // Calling super skips the old-password step. Later steps dispatch back through
                // this override, so a mismatch in the new passwords calls inputPassword(0) and
                // asks for the current password again as well.
                PayPasswordChangeFragment.super.inputPassword(0);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    protected RequestParams saveRequest() {
        RequestParams params = new RequestParams();
        params.setUrl("https://pay.shop.example/member/account/modpaypwd");
        // The parent adds sn, memberid, payaccount and paypwd to this request afterwards.
        params.addParam("oldpaypwd", oldPassword);
        return params;
    }
}
