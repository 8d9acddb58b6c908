/*
 * Asks the server about the current user's shop application as soon as the view exists, and sends
 * the user to the screen that matches the answer. A reply with maker true opens ShopOpenedFragment
 * in a new container. Otherwise the numeric status picks OpenShopStateFragment with a tag, or the
 * application form for -1. Every handled or failed reply finishes this activity, so this screen
 * serves only as a router.
 */
package com.belvonor.app.user.openshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class ShopStatusFragment extends LoadingFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The query starts once per view creation, so recreating the view sends it again.
        checkShopStatus();
    }

    private void checkShopStatus() {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop-service.example/hapi/agency/mechanismManage/service/isServicestation");
        params.addParam("userPhone", User.getUser().getPhone());
        HttpClient.send(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage msg) {
                Notify.show("查询申请开店状态失败，请重试！");
                getActivity().finish();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage msg) {
                // An empty body, unparseable JSON, a non-success reply or a missing status all end
                // at the failure message and finish below.
                if (!TextUtils.isEmpty(msg.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(msg.getResult()));
                        if (responseResult.isSuccess()) {
                            if (responseResult.isSuccess()) {
                                JSONObject object = responseResult.getDataMap();
                                // optBoolean gives false when maker is absent, so such replies go
                                // on to the status check.
                                if (object.optBoolean("maker")) {
                                    ActivityLauncher.startContainer(getActivity(), ShopOpenedFragment.class.getName(), "开通成功");
                                    getActivity().finish();
                                } else {
                                    // Status 0 maps to tag 0; statuses 2, 4 and 5 map to tag 2
                                    // with the amount and id for payment; 3 maps to tag 1; and -1
                                    // opens the form. Any other value opens nothing, yet the
                                    // activity is still finished.
                                    int status = object.getInt("status");
                                    Bundle bundle = new Bundle();
                                    if (status == 0) {
                                        bundle.putInt("shop_state_tag", 0);
                                        jump(OpenShopStateFragment.class.getName(), "申请成功", bundle);
                                    } else if (status == 2 || status == 4 || status == 5) {
                                        bundle.putDouble("money", object.getDouble("amount"));
                                        bundle.putString("id", object.getString("id"));
                                        bundle.putInt("shop_state_tag", 2);
                                        jump(OpenShopStateFragment.class.getName(), "在线支付", bundle);
                                    } else if (status == 3) {
                                        bundle.putInt("shop_state_tag", 1);
                                        jump(OpenShopStateFragment.class.getName(), "申请失败", bundle);
                                    } else if (status == -1) {
                                        jump(ShopApplyFragment.class.getName(), "填写资料");
                                    }
                                    getActivity().finish();
                                }
                            }
                            // Returning keeps a handled reply from reaching the failure message
                            // below.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("查询申请开店状态失败，请重试！");
                getActivity().finish();
            }
        });
    }
}
