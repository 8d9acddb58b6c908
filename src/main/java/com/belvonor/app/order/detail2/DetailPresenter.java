/*
 * Fetches one order's details by id and keeps the latest copy for the screens that show it.
 * getOrder starts out returning an empty OrderDetail built from null, so callers never see null. A
 * successful load replaces that object and passes the new one to showOrder. The start and end of
 * the request are reported through onConfirm and onCancel for the loading indicator.
 */
package com.belvonor.app.order.detail2;

import android.content.Context;
import android.text.TextUtils;

import com.belvonor.app.order.model2.OrderDetail;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.view.Notify;

public class DetailPresenter {

    private OrderDetail order;
    private DetailView view;

    public DetailPresenter(DetailView view) {
        this.view = view;
        // A placeholder, so getOrder is never null before the first reply.
        this.order = new OrderDetail(null);
    }

    public OrderDetail getOrder() {
        return order;
    }

    public void loadOrder(Context context, String orderId) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.shop.example/hapi/serviceOrder/order/localServiceOrder/findOrderInfo");
        requestParams.addParam("orderId", orderId);
        HttpClient.request(context, requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                view.onConfirm();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                String result = requestMessage.getResult();
                // Empty replies, server-side failures and unparsable bodies all keep the previous
                // order; only a server failure shows its message to the user.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                        if (responseResult.isSuccess()) {
                            // Replaced rather than updated, so anything holding the old object,
                            // such as an adapter, keeps the old data.
                            order = new OrderDetail(responseResult.getDataMap());
                            view.showOrder(order);
                        } else {
                            Notify.show(responseResult.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                view.onCancel();
            }
        });
    }

}
