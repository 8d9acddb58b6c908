/*
 * Turns a push notification the user opened into a screen. The receiver reads the JSON extra from
 * the broadcast and picks a fragment from its "type" and "state" fields. It then hands that
 * fragment to openContainer, which starts ContainerActivity with the fragment's class name, a
 * title and optional arguments. Other broadcast actions, and any type or state not matched below,
 * open nothing.
 */
package com.belvonor.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.belvonor.app.coupon.MyCouponFragment;
import com.belvonor.app.order.detail.OrderMainFragment;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.ContainerActivity;

public class OrderPushService extends BroadcastReceiver {


    /* 入口 */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            try {
                JSONObject data = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                // optInt yields 0 for a missing or non-numeric field, so a payload without "type"
                // matches no case and is ignored.
                int type = data.optInt("type");
                int state = data.optInt("state");
                switch (type) {
                    case 1:
                        openContainer(context, MyCouponFragment.class.getName(), "我的优惠券");
                        break;
                    case 2:
                        Bundle arguments = new Bundle();
                        // Within type 2, push state 2 is passed on as state 3 in the arguments,
                        // and state 4 opens the same fragment with no arguments. Any other state
                        // opens nothing.
                        switch (state) {
                            case 2:
                                arguments.putInt("state", 3);
                                openContainer(context, OrderMainFragment.class.getName(), "我的订单", arguments);
                                break;
                            case 4:
                                openContainer(context, OrderMainFragment.class.getName(), "我的订单");
                                break;
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    protected void openContainer(Context context, String className, String title) {
        // Delegates with null arguments, so no "arguments" extra is put on the intent.
        openContainer(context, className, title, null);
    }

    protected void openContainer(Context context, String className, String title, Bundle arguments) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("title", title);
        if (arguments != null) {
            intent.putExtra("arguments", arguments);
        }
        // The context here belongs to a receiver, not an Activity, and starting an activity from
        // such a context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
