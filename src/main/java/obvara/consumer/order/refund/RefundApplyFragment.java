/*
 * Builds and sends a return application for one order line. onCreate reads the arguments first,
 * because initViews shows the name, price and count they carry. The minus and plus buttons keep
 * the return count between 1 and the bought count, and refreshCount redraws the count and the
 * refund figure after each change. submit needs a reason, lets addOrderParams add the order keys,
 * and on success moves to the submitted page and closes this screen. loadArguments, addOrderParams
 * and the protected fields are the points a subclass builds on.
 */
package obvara.consumer.order.refund;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import obvara.consumer.order.ui.OrderPlatformReturnCommitedFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * 申请退货 for one line of a platform order (also opened under the old name
 * OrderPlatformReturnFragment). Arguments: productName, productPrice (double), saleId, supplierId,
 * orderNumber, productInfo, buyCount (int). The member picks how many pieces go back, a reason and
 * optionally describes the problem; the application goes to applyReturn and the "submitted" page
 * follows.
 */
public class RefundApplyFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * The dialog lists these reasons in this order, and the tapped index picks the text that is
     * stored and sent.
     */
    protected static final String[] REASONS = {"七天无理由退货", "商品质量问题", "商品与描述不符", "收到商品破损", "商家发错货", "其他"};

    protected String productName = "";
    protected double productPrice = 0;
    protected int buyCount = 1;
    /**
     * The return count starts at the full bought count. The minus button lowers it, but never
     * below 1.
     */
    protected int returnCount = 1;
    protected String reason = "";

    private TextView nameText;
    private TextView priceText;
    private TextView countText;
    private TextView reasonText;
    private EditText descriptionInput;
    private TextView moneyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments an empty bundle is used, so every key falls back to its default
        // instead of failing on null.
        loadArguments(getArguments() == null ? new Bundle() : getArguments());
        setContentView(R.layout.fragment_refund_apply);
        findViews();
    }

    /**
     * Reads the arguments both refund screens share; subclasses read their own keys on top.
     */
    protected void loadArguments(Bundle bundle) {
        productName = bundle.getString("productName", "");
        productPrice = bundle.getDouble("productPrice", 0);
        // A missing, zero or negative buyCount becomes 1. This keeps the range 1 to buyCount
        // non-empty for the count buttons.
        buyCount = Math.max(1, bundle.getInt("buyCount", 1));
        returnCount = buyCount;
    }

    @Override
    protected void findViews() {
        nameText = (TextView) findViewById(R.id.refund_apply_product_name);
        priceText = (TextView) findViewById(R.id.refund_apply_product_price);
        countText = (TextView) findViewById(R.id.refund_apply_count);
        reasonText = (TextView) findViewById(R.id.refund_apply_reason);
        descriptionInput = (EditText) findViewById(R.id.refund_apply_description);
        moneyText = (TextView) findViewById(R.id.refund_apply_money);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        nameText.setText(productName);
        // Shows the unit price together with the bought count, for example "¥" plus the formatted
        // price and " ×3".
        priceText.setText("¥" + decimalFormat.format(productPrice) + " ×" + buyCount);
        refreshCount();
    }

    @Override
    protected void registerViews() {
        findViewById(R.id.refund_apply_count_minus).setOnClickListener(this);
        findViewById(R.id.refund_apply_count_plus).setOnClickListener(this);
        findViewById(R.id.refund_apply_submit).setOnClickListener(this);
        reasonText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refund_apply_count_minus:
                if (returnCount > 1) {
                    returnCount--;
                    refreshCount();
                }
                break;
            case R.id.refund_apply_count_plus:
                // The count can never go above the number bought, so the refund never exceeds what
                // the line cost.
                if (returnCount < buyCount) {
                    returnCount++;
                    refreshCount();
                }
                break;
            case R.id.refund_apply_reason:
                chooseReason();
                break;
            case R.id.refund_apply_submit:
                submit();
                break;
        }
    }

    private void refreshCount() {
        countText.setText(String.valueOf(returnCount));
        // The refund is unit price times count. For example, 39.9 × 2 gives 79.8, shown as
        // decimalFormat formats it.
        moneyText.setText("退款金额：¥" + decimalFormat.format(productPrice * returnCount));
    }

    private void chooseReason() {
        new AlertDialog.Builder(getActivity())
                .setTitle("退货原因")
                .setItems(REASONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reason = REASONS[which];
                        reasonText.setText(reason);
                    }
                })
                .show();
    }

    /**
     * The order and product keys of a platform order; SuningRefundFragment sends the cloud-mall
     * trade instead.
     */
    protected void addOrderParams(RequestParams params) {
        // Reads the arguments again instead of using fields, so a subclass that overrides this
        // method depends on nothing that loadArguments stored.
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        params.addParam("orderNumber", bundle.getString("orderNumber", ""));
        params.addParam("saleId", bundle.getString("saleId", ""));
        params.addParam("supplierId", bundle.getString("supplierId", ""));
        params.addParam("productInfo", bundle.getString("productInfo", ""));
    }

    private void submit() {
        // The reason is the only required choice. The description may be sent empty.
        if (TextUtils.isEmpty(reason)) {
            Notify.show("请选择退货原因");
            return;
        }
        RequestParams params = new RequestParams();
        params.setUrl("https://shop.example/member/order/returnManage/applyReturn");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        // This is the one step a subclass replaces to send its own order keys. Everything else in
        // the request is shared.
        addOrderParams(params);
        params.addParam("productName", productName);
        params.addParam("returnNum", String.valueOf(returnCount));
        // The refund is sent as the same formatted text the screen shows, so the server receives
        // the figure the member saw.
        params.addParam("returnMoney", decimalFormat.format(productPrice * returnCount));
        params.addParam("reason", reason);
        params.addParam("description", descriptionInput.getText().toString().trim());
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("提交失败，请稍候再试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (result.isSuccess()) {
                            // The apply screen is closed after the jump, so going back from the
                            // submitted page does not reopen the form.
                            jump(OrderPlatformReturnCommitedFragment.class.getName(), "售后申请提交成功");
                            getActivity().finish();
                        } else {
                            Notify.show(result.getMessage());
                        }
                        // Both the success and the refusal paths end here. Only an empty answer or
                        // a JSON parse error reaches the generic failure message below.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("提交失败，请稍候再试");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }
}
