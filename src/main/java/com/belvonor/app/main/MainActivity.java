/*
 * Hosts the main screen with its bottom tab menu. On creation it asks Bugly's Beta for an upgrade
 * check, starts the time and chat services on older Android versions, routes any advertise payload
 * carried by the launching intent, and picks one of two layouts from the "update" preference. Each
 * resume compares the logged-in user id and the current store id with cached copies and refreshes
 * the menu data when the store changed. Every resume path ends in registerNetworkReceiver, which
 * re-applies the cart tab's visibility and clears the STATION_SELECT flag. The back key opens a
 * confirm dialog instead of finishing at once.
 */
package com.belvonor.app.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.belvonor.app.chat.service.ChatService;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.main.model.ModelAdvertise;
import com.belvonor.app.service.TimeService;
import com.belvonor.app.tool.AdvertiseRouter;
import com.belvonor.yitian.gogo.R;
import com.tencent.bugly.beta.Beta;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseActivity;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.model.User;
import obvara.consumer.user.model.UserStore;
import obvara.consumer.util.PreferenceUtils;
import obvara.consumer.view.BottomMenuItemView;
import obvara.consumer.view.BottomMenuView;
import obvara.consumer.view.Notify;

public class MainActivity extends BaseActivity {

    private BottomMenuView menuView;
    /**
     * Store id seen at the last check; it starts null, so the first registerNetworkReceiver call
     * finds a mismatch for any non-null store id and refreshes the menu.
     */
    private String storeId;
    /**
     * Id of the last logged-in user handled in onResume, compared with the current user so that
     * switching accounts triggers the store check.
     */
    private String userId = "";
    boolean updateFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Beta.checkUpgrade(false, false);
        // Started only below API 26 (Android O), while onDestroy stops both services on every
        // version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, TimeService.class));
            startService(new Intent(this, ChatService.class));
        }
        String advertiseMessage = getIntent().getStringExtra("advertise");
        // A malformed advertise JSON is only logged, and the screen is still built.
        if (!TextUtils.isEmpty(advertiseMessage)) {
            try {
                AdvertiseRouter.handleAdvertise(this, new ModelAdvertise(new JSONObject(advertiseMessage)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both layouts need views with the ids main_tab and main_fragment, because initViews looks
        // them up and casts them without checks.
        updateFlag = PreferenceUtils.getBoolean("update", false);
        if (updateFlag) {
            setContentView(R.layout.timer_activity_main);
        } else {
            setContentView(R.layout.activity_main);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        stopService(new Intent(this, TimeService.class));
        stopService(new Intent(this, ChatService.class));
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        FragmentManager fm = getSupportFragmentManager();
        menuView = (BottomMenuView) findViewById(R.id.main_tab);
        menuView.setFragmentManager(fm, R.id.main_fragment);
        // Returns true, after showing a notice, only for the item labelled exactly "购物车" while
        // isAgencyMaker holds; every other selection returns false.
        menuView.setOnMenuItemSelectListener(new BottomMenuView.OnMenuItemSelectListener() {

            @Override
            public boolean onMenuItemSelected(BottomMenuItemView menuItemView) {
                boolean isHandled = false;
                if (menuItemView.getLabel().equals("购物车") && isAgencyMaker()) {
                    isHandled = true;
                    Notify.show("不能在创客机构中操作购物车");
                }
                return isHandled;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // "home" selects tab 0 and "yiMall" tab 1; any other page value is ignored.
        if (intent != null && intent.hasExtra("page")) {
            switch (intent.getStringExtra("page")) {
                case "home":
                    selectPage(0);
                    break;
                case "yiMall":
                    selectPage(1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The store check runs only when a logged-in user's id differs from the cached one;
        // otherwise it goes straight to the menu refresh logic.
        if (User.getUser().isLogin() && !userId.equals(User.getUser().getId())) {
            userId = User.getUser().getId();
            initDisconnectView();
        } else {
            registerNetworkReceiver();
        }
    }

    private void initDisconnectView() {
        int id = UserStore.newInstance().getSpid();
        // The spid is compared as a decimal string, so a spid of 12 matches only a store id of
        // "12"; both branches end in registerNetworkReceiver.
        if (id > 0 && !Store.getStore().getStoreId().equals(id + "")) {
            refreshMenuOnMismatch();
        } else {
            registerNetworkReceiver();
        }
    }

    private void registerNetworkReceiver() {
        // A changed store reloads the menu data; an unchanged store with STATION_SELECT set jumps
        // to the first tab instead.
        if (!Store.getStore().getStoreId().equals(storeId)) {
            storeId = Store.getStore().getStoreId();
            updateDisconnectView();
        } else {
            if (PreferenceUtils.getBoolean("STATION_SELECT", false)) {
                selectPage(0);
            }
        }
        if (isAgencyMaker()) {
            menuView.toggleVisble("购物车", View.GONE);
        } else {
            menuView.toggleVisble("购物车", View.VISIBLE);
        }
        // Cleared on every call, so a set STATION_SELECT flag causes at most one jump to the first
        // tab.
        PreferenceUtils.putBoolean("STATION_SELECT", false);
    }

    private void updateDisconnectView() {
        menuView.refreshData();
    }

    private boolean isAgencyMaker() {
        // True only for a logged-in maker whose current store is their recommended agency; this
        // hides the cart tab and blocks selecting it.
        return User.getUser().isLogin() && User.getUser().isMaker() && Store.getStore().getStoreId().equals(User.getUser().getRecommendAgency());
    }

    public void selectPage(int postion) {
        // Positions at or beyond the menu's child count are ignored.
        if (menuView.getChildCount() > postion) {
            menuView.selectMenuItem(postion);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Checks the event's key code rather than the keyCode parameter; the back key is always
        // consumed, and the activity finishes only on confirm.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            isHandled = true;
            DoubleButtonDialog doubleButtonDialog = DoubleButtonDialog.newInstance("确定要退出易田购购吗？");
            doubleButtonDialog.setListener(new ConfirmListener() {
                @Override
                public void onConfirm() {
                    MainActivity.this.finish();
                }

                @Override
                public void onCancel() {

                }
            });
            doubleButtonDialog.show(getSupportFragmentManager(), null);
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }


    private void refreshMenuOnMismatch() {
        registerNetworkReceiver();
    }

}
