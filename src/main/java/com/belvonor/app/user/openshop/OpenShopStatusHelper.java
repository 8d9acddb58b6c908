/*
 * Turns the response to a shop-status query into navigation: it parses the body, reads the status
 * from the data map, and opens the matching screen or shows a notice. Status -1 opens the
 * application form, 0 the approved state, 2, 4 and 5 the payment state with amount and id, 3 the
 * rejected state, and 1 a notice asking the user to complete the details on a computer. An unknown
 * status, an unsuccessful result, an empty body or a parse error each end in the same retry
 * notice.
 */
package com.belvonor.app.user.openshop;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.JsonWrapper;
import com.belvonor.app.tool.ResponseResult;

import obvara.consumer.view.Notify;

public class OpenShopStatusHelper {

    /**
     * 根据查询到的开店状态跳转到对应页面或提示
     */
    public static void showShopStatus(final Activity activity, RequestMessage requestMessage) {
        // An empty body skips parsing and falls through to the retry notice at the end.
        if (!TextUtils.isEmpty(requestMessage.getResult())) {
            try {
                ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                if (result.isSuccess()) {
                    ShopStatusModel shopStatusModel = new ShopStatusModel(result.getDataMap());
                    Bundle bundle = new Bundle();
                    // One Bundle is filled per case; its keys match what the opened fragment
                    // reads, such as "shop_state_tag", "money" and "id" for OpenShopStateFragment.
                    switch (shopStatusModel.getStatus()) {
                        case -1:
                            // The form screen receives "type" set to 1 along with the "填写资料"
                            // title.
                            bundle.putInt("type", 1);
                            ActivityLauncher.startContainerWithArguments(activity, ShopApplyFragment.class.getName(), "填写资料", bundle);
                            break;
                        case 0:
                            bundle.putInt("shop_state_tag", 0);
                            ActivityLauncher.startContainerWithArguments(activity, OpenShopStateFragment.class.getName(), "申请成功", bundle);
                            break;
                        case 1:
                            Notify.show("资料未完善，请到电脑后台完善！");
                            break;
                        case 2:
                        case 4:
                        case 5:
                            bundle.putDouble("money", shopStatusModel.getAmount());
                            bundle.putString("id", shopStatusModel.getId());
                            bundle.putInt("shop_state_tag", 2);
                            ActivityLauncher.startContainerWithArguments(activity, OpenShopStateFragment.class.getName(), "在线支付", bundle);
                            break;
                        case 3:
                            bundle.putInt("shop_state_tag", 1);
                            ActivityLauncher.startContainerWithArguments(activity, OpenShopStateFragment.class.getName(), "申请失败", bundle);
                            break;
                        default:
                            Notify.show("查询申请开店状态失败，请重试！");
                            break;
                    }
                    // Returning here stops a handled status from also reaching the notice below;
                    // an unknown status has already shown that same notice through default.
                    return;
                }
            } catch (JSONException e) {
                // A parse failure falls through to the retry notice below.
                e.printStackTrace();
            }
        }
        Notify.show("查询申请开店状态失败，请重试！");
    }

    /**
     * Reads status, amount, id, the explanation and the maker flag from the data object once, in
     * the constructor; what a missing key yields depends on JsonWrapper's getters.
     */
    private static class ShopStatusModel extends JsonWrapper {

        private int status;
        private String statusExplain;
        private double amount;
        private String id;
        private boolean maker;

        public ShopStatusModel(JSONObject jsonObject) {
            super(jsonObject);
            status = getInt("status");
            statusExplain = getString("statusExplain");
            amount = getDouble("amount");
            id = getString("id");
            maker = getBoolean("maker");
        }

        public int getStatus() {
            return status;
        }

        public String getStatusExplain() {
            return statusExplain;
        }

        public double getAmount() {
            return amount;
        }

        public String getId() {
            return id;
        }

        public boolean getMaker() {
            return maker;
        }
    }
}
