/*
 * Routes a tapped ad to a screen chosen by its content type, reporting the click to the server
 * first. handleAdvertise calls countAdvertiseClick before the switch, so a click is counted even
 * for types that open nothing. The count request's callbacks are empty, so its outcome never
 * affects navigation. Types 0 to 5 open product detail, a web page, GoldenEggFragment,
 * NtgProductFragment, an outbound link or ShakeActivity; any other type is only counted.
 */
package com.belvonor.app.tool;

import android.content.Context;
import android.os.Bundle;

import com.belvonor.app.main.model.ModelAdvertise;
import com.belvonor.app.money.CouponFragment;
import com.belvonor.app.nongtechan.NtgProductFragment;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;

import obvara.consumer.activity.dialog.GoldenEggFragment;
import obvara.consumer.activity.shake.ui.ShakeActivity;
import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.model.User;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.view.Notify;

public class AdvertiseRouter {

    public static void handleAdvertise(Context context, ModelAdvertise advertise) {
        countAdvertiseClick(context, advertise.getId());
        // One bundle is shared by cases 2, 3 and 5; each case fills it just before its own launch,
        // so it stays empty for the others.
        Bundle bundle = new Bundle();
        switch (advertise.getContentType()) {
            case 0:
                //商品
                ActivityLauncher.startProductDetail(context, advertise.getAdverUrl());
                break;
            case 1:
                //WEB
                WebFragment.open(context, advertise.getAdverName(), "http://mall.example" + advertise.getAdverUrl() + "&spId=" + Store.getStore().getStoreId());
                break;
            case 2:
                //金蛋
                if (User.getUser().isLogin()) {
                    bundle.putString("activityId", advertise.getAdverUrl());
                    ActivityLauncher.startFullContainer(context, GoldenEggFragment.class.getName(), "砸金蛋", bundle);
                } else {
                    Notify.show("请先登录");
                    ActivityLauncher.startContainer(context, LoginFragment.class.getName(), "会员登录");
                }
                break;
            case 3:
                //农特馆
                bundle.putString(AppConstants.ntgStoreIdKey, advertise.getAdverUrl());
                ActivityLauncher.startContainerWithArguments(context, NtgProductFragment.class.getName(), "", bundle);
                break;
            case 4:
                //外部链接
                switch (advertise.getAdverUrl()) {
                    case "#":
                        break;
                    case "native/jiexinxianghua":
                        ActivityLauncher.startContainer(context, CouponFragment.class.getName(), "捷信想花优惠券");
                        break;
                    default:
                        WebFragment.open(context, advertise.getAdverName(), advertise.getAdverUrl());
                        break;
                }

                break;
            case 5:
                //摇摇乐（摇一摇）
                if (User.getUser().isLogin()) {
                    bundle.putString("activityId", advertise.getAdverUrl());
                    ActivityLauncher.startFullContainer(context, ShakeActivity.class.getName(), advertise.getAdverName(), bundle);
                } else {
                    Notify.show("请先登录");
                    ActivityLauncher.startContainer(context, LoginFragment.class.getName(), "会员登录");
                }
                break;
        }
    }

    /**
     * 统计广告点击
     *
     * @param context
     * @param adverId
     */
    public static void countAdvertiseClick(Context context, String adverId) {
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("adverId", adverId);
        // Guests send an empty memberId, so the click is still posted without a user.
        requestParams.addParam("memberId", User.getUser().isLogin() ? User.getUser().getId() : "");
        requestParams.setUrl("http://mall.example/hapi/advertiesment/adverManage/adver/addAdverClickCount");
        // All callbacks are empty: the request is fire-and-forget and its failure is ignored.
        HttpClient.request(context, requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
            }

            @Override
            protected void onSuccess(RequestMessage message) {

            }

            @Override
            protected void onFail(MissionMessage message) {

            }

            @Override
            protected void onFinish() {

            }
        });
    }
}
