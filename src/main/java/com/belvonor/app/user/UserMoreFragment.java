/*
 * Builds the settings screen with entries for the profile, an about page, an upgrade check and
 * sign-out. The sign-out row is shown only while User.getUser().isLogin() is true, checked again
 * on each resume. Signing out asks for confirmation, logs out of the EMClient chat session when
 * ChatHelper2 reports one, then clears the cached session data and the in-memory user, money
 * account and saved address before opening the login screen.
 */
package com.belvonor.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.belvonor.app.chat.ChatHelper2;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.money.model.MoneyAccount;
import com.belvonor.app.product.model.AddressManager;
import com.belvonor.app.user.address.model.ModelAddress;
import com.belvonor.library.ui.widget.IconLabelIndicatorView;
import com.belvonor.yitian.gogo.R;
import com.tencent.bugly.beta.Beta;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.PreferenceUtils;

public class UserMoreFragment extends LoadingFragment implements View.OnClickListener {

    private IconLabelIndicatorView infoItem;
    private IconLabelIndicatorView aboutItem;
    private IconLabelIndicatorView updateItem;
    private LinearLayout logoutLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v301_fragment_user_more);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked in onResume instead of once in onCreate so the row appears or disappears after
        // returning from login or logout.
        if (User.getUser().isLogin()) {
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            logoutLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void findViews() {
        infoItem = (IconLabelIndicatorView) findViewById(R.id.user_info);
        aboutItem = (IconLabelIndicatorView) findViewById(R.id.user_about);
        updateItem = (IconLabelIndicatorView) findViewById(R.id.user_update);
        logoutLayout = (LinearLayout) findViewById(R.id.user_logout);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void registerViews() {
        infoItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_logout:
                // A click does nothing when no user is signed in, even if the row is still
                // visible.
                if (User.getUser().isLogin()) {
                    confirmLogout();
                }
                break;
            case R.id.user_info:
                jumpAfterLogin(UserInfoFragment.class.getName(), "个人资料");
                break;
            case R.id.user_about:
                WebFragment.launch(getActivity(), "关于我们", "http://up.shop.example/aboutUs.html");
                break;
            case R.id.user_update:
                Beta.checkUpgrade(true, false);
                break;
        }
    }

    private void confirmLogout() {
        DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("确定要注销吗？");
        dialog.setListener(new ConfirmListener() {

            @Override
            public void onConfirm() {
                if (ChatHelper2.getInstance().isLoggedIn()) {
                    // The chat logout runs first; on success only the session is cleared, while
                    // the error path and the no-chat path also finish the activity.
                    EMClient.getInstance().logout(true, new EMCallBack() {

                        @Override
                        public void onSuccess() {
                            clearSession();
                        }

                        @Override
                        public void onError(int i, String s) {
                            clearSession();
                            getActivity().finish();
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }
                    });
                } else {
                    clearSession();
                    getActivity().finish();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void clearSession() {
        // CACHE_KEY_USER_JSON is the key that loadUserInfo in UserInfoFragment fills; all these
        // keys are removed before User.init() and MoneyAccount.init(null) run.
        PreferenceUtils.remove2("recommend_save");
        PreferenceUtils.remove2("CACHE_KEY_USER_JSON");
        PreferenceUtils.remove2("CACHE_KEY_USER_PASSWORD");
        PreferenceUtils.remove2("CACHE_KEY_COOKIE");
        PreferenceUtils.remove2("CACHE_KEY_MONEY_SN");
        User.init();
        MoneyAccount.init(null);
        AddressManager addressManager = new AddressManager();
        // An empty ModelAddress is saved in place of the stored delivery address.
        addressManager.setAddress(new ModelAddress());
        addressManager.save();
        jump(LoginFragment.class.getName(), "会员登录");
        // After the login screen is opened, the SET_ALIAS action is broadcast through the host
        // activity.
        getActivity().sendBroadcast(new Intent("com.belvonor.consumer.action.SET_ALIAS"));
    }

}
