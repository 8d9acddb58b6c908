/*
 * Lists return applications with the stage each has reached. onCreate takes an optional order
 * number from the arguments and builds the views. onViewCreated then asks getResult for the
 * member's applications, filtered by order when a number was given. A successful answer is drawn
 * row by row into a LinearLayout. Failures, refusals and an empty list all end in loadingEmpty
 * with a message.
 */
package obvara.consumer.order.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;

/**
 * 平台订单->退货结果: the member's return applications (of one order when the arguments carry an
 * orderNumber) with the state each has reached, from getResult.
 */
public class OrderPlatformReturnResultFragment extends LoadingFragment {

    private String orderNumber = "";
    private LinearLayout resultList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // If the key is there with a null value, orderNumber becomes null. TextUtils.isEmpty
        // treats that as empty, so all of the member's applications are then requested.
        if (bundle != null && bundle.containsKey("orderNumber")) {
            orderNumber = bundle.getString("orderNumber");
        }
        setContentView(R.layout.fragment_platform_order_return_result);
        findViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, because showResults fills resultList, which
        // findViews looked up in onCreate.
        loadResults();
    }

    @Override
    protected void findViews() {
        resultList = (LinearLayout) findViewById(R.id.return_result_list);
    }

    private void loadResults() {
        RequestParams params = new RequestParams();
        params.setUrl("https://shop.example/member/order/returnManage/getResult");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        if (!TextUtils.isEmpty(orderNumber)) {
            params.addParam("orderNumber", orderNumber);
        }
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                loadingEmpty("查询失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (!result.isSuccess()) {
                            loadingEmpty(result.getMessage());
                            return;
                        }
                        showResults(result.getDataList());
                        // The return keeps a successful answer from falling through to the failure
                        // message below.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the answer is empty or its JSON cannot be parsed.
                loadingEmpty("查询失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void showResults(JSONArray results) {
        // Old rows are removed first, so loading again never shows an application twice.
        resultList.removeAllViews();
        if (results == null || results.length() == 0) {
            loadingEmpty("暂无退货记录");
            return;
        }
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // Inflating with the parent but false keeps the row's layout parameters, and addView
            // attaches the row afterwards.
            View row = layoutInflater.inflate(R.layout.item_platform_order_return_result, resultList, false);
            ((TextView) row.findViewById(R.id.return_result_state)).setText(getStateName(item.optInt("returnState")));
            ((TextView) row.findViewById(R.id.return_result_product)).setText(item.optString("productName") + " ×" + item.optInt("returnNum"));
            ((TextView) row.findViewById(R.id.return_result_order)).setText("订单编号:" + item.optString("orderNumber"));
            ((TextView) row.findViewById(R.id.return_result_money)).setText("退款金额:¥" + decimalFormat.format(item.optDouble("returnMoney", 0)));
            ((TextView) row.findViewById(R.id.return_result_reason)).setText("退货原因:" + item.optString("reason"));
            resultList.addView(row);
        }
    }

    /**
     * The return states of an order line as the order detail reads them: 1 and 2 in progress, 3
     * refused (a new application may follow), 4 refunded.
     */
    private String getStateName(int state) {
        // A state other than 1 to 4, including a missing one, which optInt reads as 0, gives an
        // empty label.
        switch (state) {
            case 1:
                return "退货申请已提交，等待审核";
            case 2:
                return "退货处理中";
            case 3:
                return "退货申请未通过";
            case 4:
                return "已退款(完成)";
            default:
                return "";
        }
    }
}
