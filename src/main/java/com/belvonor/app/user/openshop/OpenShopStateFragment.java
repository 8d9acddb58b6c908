/*
 * Shows the outcome of a shop application, chosen by the "shop_state_tag" argument: approved with
 * a download link, rejected, or registered but waiting for a fee payment, with the amount shown
 * and a pay button. The payment is built from the "id" and "money" arguments and handed to
 * payMoney. When a result with request code 18 and result code 19 comes back, the screen opens a
 * new copy of itself in the approved state and closes the current one. Both the toolbar back
 * button and the hardware back key end the hosting activity through returnToMain.
 */
package com.belvonor.app.user.openshop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.main.MainActivity;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.KeyListener;
import obvara.consumer.base.LoadingFragment;

public class OpenShopStateFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * -2 matches no case in initViews, so without a "shop_state_tag" argument the image and texts
     * keep their layout values and every optional control stays hidden.
     */
    private int stateTag = -2;//加载的状态：申请成功、申请失败、待支付
    /**
     * Read only when the pay button is tapped; it comes from the "id" argument and is null if that
     * argument is missing.
     */
    private String orderId;//待支付的订单ID
    /**
     * Stays 0.0 when the "money" argument is absent; it is shown in the state-2 text and sent as
     * the payment total.
     */
    private double money;//订单金额

    private ImageView stateImage;
    private TextView stateName, stateDescription, downloadDescription, downloadButton, payButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the views are set up, because initViews branches on stateTag
        // and uses money.
        readArguments();
        setContentView(R.layout.v301_fragment_user_open_shop_state);
        findViews();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey("shop_state_tag")) {
                stateTag = bundle.getInt("shop_state_tag");
            }
            if (bundle.containsKey("id")) {
                orderId = bundle.getString("id");
            }
            if (bundle.containsKey("money")) {
                money = bundle.getDouble("money");
            }
        }
    }

    @Override
    protected void findViews() {
        stateImage = (ImageView) contentView.findViewById(R.id.open_shop_state_image);
        stateName = (TextView) contentView.findViewById(R.id.open_shop_state_name);
        stateDescription = (TextView) contentView.findViewById(R.id.open_shop_state_description);
        downloadDescription = (TextView) contentView.findViewById(R.id.open_shop_state_download_description);
        downloadButton = (TextView) contentView.findViewById(R.id.open_shop_state_download);
        payButton = (TextView) contentView.findViewById(R.id.open_shop_state_pay);
        // All optional controls start hidden, and initViews then shows only the ones the current
        // state needs.
        payButton.setVisibility(View.GONE);
        downloadDescription.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        switch (stateTag) {
            // Approved: the download text and the download button become visible.
            case 0:
                stateImage.setImageResource(R.drawable.sqcg);
                stateName.setText("申请成功");
                stateDescription.setText("您的申请已通过平台审核，您可以直接请登录后台管理系统管理自己商品与店铺了~（后台地址：http://shop-admin.example/）");
                downloadDescription.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                break;
            // Rejected: no optional control becomes visible.
            case 1:
                stateImage.setImageResource(R.drawable.sqsb);
                stateName.setText("申请失败");
                stateDescription.setText("您填写信息未能申通过平台审核，请重新提交申请或联系客服人员。(客服电话：400-000-0000)");
                break;
            // Waiting for payment: money is joined into the text as a double, so 198 shows as
            // "198.0".
            case 2:
                stateImage.setImageResource(R.drawable.shz);
                stateName.setText("您的账号已注册成功！");
                stateDescription.setText("激活前需要支付相关费用：" + money + "元");
                payButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void registerViews() {
        downloadButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMain();
            }
        });
        setOnKeyDownListener(new KeyListener() {
            @Override
            public boolean onKeyDown(int i, KeyEvent keyEvent) {
                // Any back key press ends the activity; the listener returns false for every key.
                if (i == KeyEvent.KEYCODE_BACK) {
                    returnToMain();
                }
                return false;
            }
        });
    }


    /**
     * 返回主页
     */
    private void returnToMain() {
        Intent mainIntent = new Intent();
        mainIntent.setClass(getActivity(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_shop_state_download:
                // Opens the link in whichever app handles ACTION_VIEW for this URI.
                Uri uri = Uri.parse("http://app-download.example/dp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.open_shop_state_pay:
                // Uses the values read from the arguments, not anything entered on this screen.
                requestPayment(orderId, money);
                break;
        }
    }

    /**
     * 开始在线支付
     *
     * @param id    订单编号
     * @param price 需要支付的钱
     */
    private void requestPayment(String id, double price) {
        try {

            JSONObject orderNumbersObject = new JSONObject();
            // The order id is stored under the string key "9", so the text passed on takes the
            // form {"9":"<id>"}.
            orderNumbersObject.put(String.valueOf(9), id);

            ModelPayData modelPayData = new ModelPayData();
            modelPayData.setTotalMoney(price);
            modelPayData.setPayDetail("申请开店");
            modelPayData.setOrderNumberAndTypes(orderNumbersObject.toString());

            // If building the JSON throws, payMoney is never called and the error is only printed.
            payMoney(modelPayData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code is left to the base class call above.
        if (requestCode == 18 && resultCode == 19) {
            Bundle bundle = new Bundle();
            bundle.putInt("shop_state_tag", 0);
            // The approved screen opens with state tag 0 and this activity finishes, so going back
            // does not return to the payment screen.
            jump(OpenShopStateFragment.class.getName(), "申请成功", bundle);
            getActivity().finish();
        }
    }
}
