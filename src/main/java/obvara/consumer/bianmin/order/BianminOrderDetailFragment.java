/*
 * Shows one recharge order from JSON passed in the arguments and lets the member delete it on the
 * server. onCreate parses the argument into both the raw orderObject and the ModelBianminOrder
 * model before any view is bound. findViews then looks up the views and runs initViews and
 * registerViews in that order. Deletion goes through a confirm dialog to deleteOrder, and only a
 * successful reply ends the screen, with RESULT_OK.
 */
package obvara.consumer.bianmin.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * 订单详情 of one recharge (便民) order, opened from the order list's recharge tab with the row's
 * JSON under "object". Shows the order and lets the member delete it.
 */
public class BianminOrderDetailFragment extends LoadingFragment {

    /**
     * Starts as an empty object, so a missing or unparseable argument still yields an order, only
     * with empty fields.
     */
    private JSONObject orderObject = new JSONObject();
    private ModelBianminOrder order;

    private TextView stateText;
    private TextView typeText;
    private TextView accountText;
    private TextView contentText;
    private TextView moneyText;
    private TextView timeText;
    private TextView numberText;
    private TextView deleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, because initViews reads order straight away.
        loadArguments();
        setContentView(R.layout.fragment_bianmin_order_detail);
        findViews();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("object")) {
            try {
                orderObject = new JSONObject(bundle.getString("object"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Built from orderObject in every case, so order is never null after this.
        order = new ModelBianminOrder(orderObject);
    }

    @Override
    protected void findViews() {
        stateText = (TextView) findViewById(R.id.bianmin_order_detail_state);
        typeText = (TextView) findViewById(R.id.bianmin_order_detail_type);
        accountText = (TextView) findViewById(R.id.bianmin_order_detail_account);
        contentText = (TextView) findViewById(R.id.bianmin_order_detail_content);
        moneyText = (TextView) findViewById(R.id.bianmin_order_detail_money);
        timeText = (TextView) findViewById(R.id.bianmin_order_detail_time);
        numberText = (TextView) findViewById(R.id.bianmin_order_detail_number);
        deleteButton = (TextView) findViewById(R.id.bianmin_order_detail_delete);
        // initViews runs before registerViews, and both need the views found above.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        stateText.setText(order.getOrderState());
        typeText.setText(order.getRechargeType());
        accountText.setText(order.getRechargeAccount());
        contentText.setText(getContentText());
        // decimalFormat comes from the base class, and the price is shown after a ¥ sign.
        moneyText.setText("¥" + decimalFormat.format(order.getSellprice()));
        timeText.setText(order.getOrderTime());
        numberText.setText(getOrderNumber());
        // Without an order number the delete request has nothing to name, so the button is hidden.
        if (TextUtils.isEmpty(getOrderNumber())) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerViews() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does nothing, and only 删除 sends the request.
                DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("确定要删除这个订单吗？", "取消", "删除");
                dialog.setListener(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteOrder();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        });
    }

    /**
     * The same wording as the row in the order list.
     */
    private String getContentText() {
        // The order's type text must match one of these labels exactly. Any other type leaves the
        // content line empty.
        switch (order.getRechargeType()) {
            case "手机":
            case "固话/宽带":
                return "为" + order.getRechargeAccount() + "充值" + decimalFormat.format(order.getRechargeMoney()) + "元";
            case "游戏/Q币":
                // A game order without an area is shown as a Q币 top-up, with the account and
                // quantity in place of area and server.
                if (TextUtils.isEmpty(order.getGame_area())) {
                    return "为" + order.getRechargeAccount() + "充值" + order.getRechargeNum() + "Q币";
                }
                // Here the unit price is joined in as it is, not through decimalFormat as in the
                // phone case.
                return order.getGame_area() + "/" + order.getGame_server() + "(单价:" + order.getRechargeMoney()
                        + "/数量:" + order.getRechargeNum() + ")";
            default:
                return "";
        }
    }

    private String getOrderNumber() {
        // Read from the raw JSON rather than the model. A missing key makes optString return "",
        // which hides the delete button.
        return orderObject.optString("orderNumber");
    }

    private void deleteOrder() {
        RequestParams params = new RequestParams();
        params.setUrl("https://shop.example/api/facilitate/recharge/rechargeOrder/deleteOrder");
        params.addParam("orderNumber", getOrderNumber());
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // A network failure shows only a toast, and the screen stays open for another try.
                Notify.show("删除失败，请稍候再试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            Notify.show("订单已删除");
                            // RESULT_OK lets the opening screen know the order is gone before this
                            // screen closes.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            // A refused delete keeps the screen open and shows the server's
                            // message.
                            Notify.show(result.getMessage());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // An empty result or invalid JSON gives the same toast as a network failure.
                Notify.show("删除失败，请稍候再试");
            }

            @Override
            protected void onFinish() {
                // Ends the loading view shown in onStart.
                hideLoading();
            }
        });
    }
}
