/*
 * Shows the member and store saved in the "user_info" and "store_info" preferences, and opens the
 * login, order list and store choice screens through jump. showUser fills the views when they are
 * made, on every resume and whenever the tab is shown again, so values written by Login or the
 * store screen appear when the user comes back.
 */
package com.belvonor.yitian.gogo.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentFragment;
import com.belvonor.yitian.gogo.order.Orders;

/**
 * 个人中心, the fourth tab of the older main screen: the member from "user_info" (or a login link),
 * the member's orders, and the delivery store, which can be changed here.
 */
public class UserCenter extends ParentFragment {

    /**
     * Set in onCreateView and null before that, which showUser checks.
     */
    TextView accountText, nameText, loginText, ordersText, storeText;
    View storeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gogo_user_center, container, false);
        accountText = (TextView) view.findViewById(R.id.user_center_account);
        nameText = (TextView) view.findViewById(R.id.user_center_name);
        loginText = (TextView) view.findViewById(R.id.user_center_login);
        ordersText = (TextView) view.findViewById(R.id.user_center_orders);
        storeText = (TextView) view.findViewById(R.id.user_center_store);
        storeLayout = view.findViewById(R.id.user_center_store_layout);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(Login.class.getName(), "登录");
            }
        });
        ordersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order list needs a member; without one the user sees a short message and is
                // sent to the login screen instead.
                if (userInfo.getBoolean("login", false)) {
                    jump(Orders.class.getName(), Orders.TITLE);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    jump(Login.class.getName(), "登录");
                }
            }
        });
        storeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(SelectJMD.class.getName(), "设置配送点");
            }
        });
        showUser();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    /**
     * The tabs are shown and hidden rather than replaced, so coming back to this one refreshes it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        // Does nothing until onCreateView has set the views.
        if (accountText == null) {
            return;
        }
        // The "login" flag decides which form is shown; the account and name are the strings Login
        // copied, "" when they are absent.
        if (userInfo.getBoolean("login", false)) {
            accountText.setText(userInfo.getString("useraccount", ""));
            nameText.setText(userInfo.getString("realname", ""));
            nameText.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
        } else {
            accountText.setText("未登录");
            nameText.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
        }
        // jmdName is the chosen store's name in "store_info"; the placeholder text shows when no
        // store has been saved.
        storeText.setText(storeInfo.getString("jmdName", "未设置"));
    }
}
