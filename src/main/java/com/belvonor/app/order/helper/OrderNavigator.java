/*
 * Static helpers for service orders: a status code to label mapping, a validity-period string, and
 * launchers that pack arguments into a Bundle or a payment object and open a page through
 * ActivityLauncher. The methods are independent of each other and keep no state.
 */
package com.belvonor.app.order.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvonor.app.localService.LocalServiceRefundFragment;
import com.belvonor.app.localService.OrderEvaluationFragment;
import com.belvonor.app.localService.ServiceDetailsFragment;
import com.belvonor.app.order.service.ticket.OrderDetailFragment;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.tool.ActivityLauncher;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.util.DateUtils;

/**
 * 服务订单相关页面跳转
 */

public class OrderNavigator {

    /**
     * Only codes 1 to 4 have labels; any other code returns an empty string.
     */
    public static String statusText(int status) {
        String result = "";
        switch (status) {
            case 1:
                result = "待付款";
                break;
            case 2:
                result = "待使用";
                break;
            case 3:
                result = "待评价";
                break;
            case 4:
                result = "已退款";
                break;
        }
        return result;
    }

    /**
     * Builds a cashier request for one order and opens it, asking for a result only when
     * withResult is true.
     */
    public static void openPayment(Fragment fragment, String orderNumber, double price, String extra, boolean withResult) {
        ModelPayData paymentData = new ModelPayData();
        JSONObject jsonObject = new JSONObject();
        try {
            // The order number is stored under the key "10" in a one-entry JSON object, so order
            // "A1" becomes {"10":"A1"} before being passed as a string.
            jsonObject.put(String.valueOf(10), orderNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paymentData.setOrderNumberAndTypes(jsonObject.toString());
        paymentData.setPayDetail("支付订单" + orderNumber);
        paymentData.setTotalMoney(price);
        paymentData.setExtra(extra);
        ActivityLauncher.startCashierWithResult(fragment, paymentData, withResult);
    }

    public static void openReview(Fragment fragment, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("id", orderId);
        // Opened for a result with request code 18, so the calling fragment receives the outcome
        // in onActivityResult.
        ActivityLauncher.startContainerForResultWithArguments(fragment, OrderEvaluationFragment.class.getName(), "评价", bundle, 18);
    }

    public static void openRefund(Context context, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("service_order_id", orderId);
        ActivityLauncher.startContainerWithArguments(context, LocalServiceRefundFragment.class.getName(), "申请退款", bundle);
    }

    public static void openCoupon(Context context, String orderId, boolean isPaySuccess) {
        Bundle bundle = new Bundle();
        bundle.putString("id", orderId);
        // fromPay tells the opened detail page whether it was reached right after a successful
        // payment.
        bundle.putBoolean("fromPay", isPaySuccess);
        ActivityLauncher.startContainerWithArguments(context, OrderDetailFragment.class.getName(), "惠享券", bundle);
    }

    public static void openServiceDetail(Context context, String serviceId) {
        // A null id opens nothing and fails silently.
        if (serviceId != null) {
            //打开本地服务详情
            Bundle bundle = new Bundle();
            bundle.putString("serviceId", serviceId);
            ActivityLauncher.startContainerWithArguments(context, ServiceDetailsFragment.class.getName(), "服务详情", bundle);
        }
    }

    public static String validityText(long startTime, long expiredTime) {
        String validityText = "";
        // Both times must be positive; if either is zero or negative the result is an empty string
        // rather than a half-filled range.
        if (startTime > 0 && expiredTime > 0) {
            validityText = "有效期：" + DateUtils.formatDate(startTime) + "至" + DateUtils.formatDate(expiredTime);
        }
        return validityText;
    }

}
