/*
 * Keeps the quantity for a service order and posts the order to the server. Every change to the
 * count is pushed to the view through setCount. submitOrder builds the request from that count,
 * the given unit price and the logged-in user's account, name and phone. The request callbacks
 * wrap the call in onConfirm and onCancel, and a successful reply is handed to onCommitSuccess as
 * an OrderPayInfo.
 */
package com.belvonor.app.order.commit;

import android.content.Context;
import android.text.TextUtils;

import com.belvonor.app.order.model2.OrderPayInfo;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class CommitPresenter {

    private CommitView view;
    /**
     * Starts at 1 and never drops below 1 through decrease; increase has no upper bound of its
     * own.
     */
    private int count = 1;

    public CommitPresenter(CommitView view) {
        this.view = view;
        // Draws the starting count at once, so the view must have its widgets bound before this
        // constructor runs.
        view.setCount(count);
    }

    public void decrease() {
        // At a count of 1 nothing changes and the view is not redrawn.
        if (count > 1) {
            count--;
            view.setCount(count);
        }
    }

    public void increase() {
        count++;
        view.setCount(count);
    }

    public int getCount() {
        return count;
    }

    public void submitOrder(Context context, String serviceId, double price) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.shop.example/hapi/serviceOrder/order/localServiceOrder/addServiceOrder");
        requestParams.addParam("memberAccount", User.getUser().getUseraccount());
        requestParams.addParam("serviceId", serviceId);
        // The total is count times unit price, worked out here rather than passed in; count 3 at
        // price 9.9 sends formatAmount of that product.
        requestParams.addParam("totalMoney", AppUtils.formatAmount(count * price));
        requestParams.addParam("price", AppUtils.formatAmount(price));
        requestParams.addParam("num", count + "");
        // The discount is always sent as zero.
        requestParams.addParam("discountMoney", "0");
        requestParams.addParam("ConsumerName", User.getUser().getRealname());
        requestParams.addParam("ConsumerPhone", User.getUser().getPhone());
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
                // An empty reply body is dropped without any message.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(result));
                        if (responseResult.isSuccess()) {
                            // The reply's data map becomes the pay info the view uses to open
                            // payment.
                            view.onCommitSuccess(new OrderPayInfo(responseResult.getDataMap()));
                        } else {
                            Notify.show(responseResult.getMessage());
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only logged; the user sees no message.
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
