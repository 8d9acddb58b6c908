/*
 * Routes a tapped local-service ad by its content type and, like AdvertiseRouter, first counts the
 * click through the same endpoint with a fire-and-forget request. Types 1 to 4 open a service
 * detail, a shop page, a web page built from the ad's path, or an outbound link. Any other type
 * only records the click.
 */
package com.belvonor.app.tool;

import android.content.Context;
import android.os.Bundle;

import com.belvonor.app.localService.ServiceShopFragment;
import com.belvonor.app.localService.model.AdvertiseModel;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;

import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.user.model.User;

public class LocalAdvertiseRouter {
    public static void handleAdvertise(Context context, AdvertiseModel model) {
        countAdvertiseClick(context, model.getId());
        Bundle bundle = new Bundle();
        switch (model.getContentType()) {
            case 1:
                //服务类
                ActivityLauncher.startServiceDetail(context, model.getTarget());
                break;
            case 2:
                //店铺类
                bundle.putString("id", model.getTarget());
                ActivityLauncher.startContainerWithArguments(context, ServiceShopFragment.class.getName(), "店铺首页", bundle);
                break;
            case 3:
                //web类
                WebFragment.open(context, model.getAdverName(), "http://zb.mall.example" + model.getPath());
                break;
            case 4:
                //外部链接
                if (!model.getTarget().equals("#")) {
                    WebFragment.open(context, model.getAdverName(), model.getTarget());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 统计广告点击
     *
     * @param context
     */
    public static void countAdvertiseClick(Context context, String adverId) {
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("adverId", adverId);
        // Guests send an empty memberId, so the click is still posted; the empty callbacks ignore
        // the result.
        requestParams.addParam("memberId", User.getUser().isLogin() ? User.getUser().getId() : "");
        requestParams.setUrl("http://mall.example/hapi/advertiesment/adverManage/adver/addAdverClickCount");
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
