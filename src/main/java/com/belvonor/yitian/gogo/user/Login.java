/*
 * Extends the member login so that, when the screen is destroyed with a member logged in, User's
 * fields are copied into the "user_info" preferences that the ParentFragment screens such as
 * UserCenter read.
 */
package com.belvonor.yitian.gogo.user;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;

/**
 * 登录 of the older screens: the member login (LoginFragment). These screens read the member from
 * the preferences "user_info" (login, useraccount, realname, sex, age, address, phone), so once a
 * member is logged in it is copied there when this screen closes.
 */
public class Login extends LoginFragment {

    @Override
    public void onDestroy() {
        FragmentActivity activity = getActivity();
        User user = User.getUser();
        // Nothing is written unless a member is logged in, so an earlier "login" flag stays as it
        // is; commit() writes synchronously, so the screen shown next already reads the new
        // values.
        if (activity != null && user.isLogin()) {
            activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                    .putBoolean("login", true)
                    .putString("useraccount", user.getUseraccount())
                    .putString("realname", user.getRealname())
                    .putString("sex", user.getSex())
                    .putString("age", user.getAge())
                    .putString("address", user.getAddress())
                    .putString("phone", user.getPhone())
                    .commit();
        }
        super.onDestroy();
    }
}
