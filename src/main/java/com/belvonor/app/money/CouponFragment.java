/*
 * Shows a promotion page of images sized from the screen width, with one button that starts an
 * activation flow. A tap checks login. queryActiveState then asks the server for an activation
 * code and either opens a dialog or goes straight to RxmFragment. Dialog choices call applyActive,
 * which requests an apply URL and opens it in LklPayFragment. Both requests use RxmUtils
 * listeners: the loading indicator is shown in onStart and hidden in onFinish, and RxmUtils itself
 * announces request failures.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvonor.app.dialog.ActiveFailedDialog;
import com.belvonor.app.dialog.SingleButtonDialog;
import com.belvonor.app.money.model.JsonResponse;
import com.belvonor.app.money.model.RxmUtils;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

/**
 * 立刻打开优惠券
 */
public class CouponFragment extends LoadingFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_xianghua_coupon);
        // findViews must run after setContentView, because every findViewById in it looks up views
        // in that layout.
        findViews();
    }

    @Override
    protected void findViews() {

        int width = DensityUtils.getScreenWidth();

        // The top banner is full width and three fifths of it tall; on a 1080 px screen that is
        // 1080 * 3 / 5 = 648 px.
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 3 / 5);
        ImageView topImage = (ImageView) findViewById(R.id.xianghua_top);
        topImage.setLayoutParams(topParams);

        // From here width is the content width, the screen width less 36 dp on each side; if
        // dpToPx(36.0f) returned 108, a 1080 px screen gives 1080 - 216 = 864 px.
        width = width - DensityUtils.dpToPx(36.0f) * 2;

        // Integer arithmetic multiplies before dividing so the ratio is not cut to zero; with 864
        // px, 864 * 208 / 612 = 293 px.
        LinearLayout.LayoutParams couponMianxiParams = new LinearLayout.LayoutParams(width, width * 208 / 612);
        couponMianxiParams.topMargin = DensityUtils.dpToPx(16.0f);
        ImageView couponMianxiImage = (ImageView) findViewById(R.id.xianghua_coupon_mianxi);
        couponMianxiImage.setLayoutParams(couponMianxiParams);

        LinearLayout.LayoutParams couponCashParams = new LinearLayout.LayoutParams(width, width * 208 / 612);
        couponCashParams.topMargin = DensityUtils.dpToPx(12.0f);
        ImageView couponCashImage = (ImageView) findViewById(R.id.xianghua_coupon_cash);
        couponCashImage.setLayoutParams(couponCashParams);

        // This image is the only view here that gets a click listener.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width, width * 88 / 612);
        buttonParams.topMargin = DensityUtils.dpToPx(12.0f);
        ImageView buttonImage = (ImageView) findViewById(R.id.xianghua_button);
        buttonImage.setLayoutParams(buttonParams);
        buttonImage.setOnClickListener(this);

        LinearLayout.LayoutParams ruleParams = new LinearLayout.LayoutParams(width, width * 32 / 612);
        ruleParams.topMargin = DensityUtils.dpToPx(42.0f);
        ImageView ruleImage = (ImageView) findViewById(R.id.xianghua_rule);
        ruleImage.setLayoutParams(ruleParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xianghua_button:
                // The activation query sends the current user's account, so a guest is sent to the
                // login screen and no request is made.
                if (User.getUser().isLogin()) {
                    queryActiveState();
                } else {
                    Notify.show("请先登录");
                    ActivityLauncher.startContainer(getActivity(), LoginFragment.class.getName(), "会员登录");
                }
                break;
        }
    }

    private void queryActiveState() {
        RxmUtils.getActiveState(getActivity(), new RxmUtils.OnLoadingListener<JsonResponse<JSONObject>>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JsonResponse<JSONObject> response) {
                // optInt gives 0 when code is missing or not a number, so such a reply is handled
                // as the not-open case; codes other than 0, 1 and 2 do nothing.
                switch (response.getData().optInt("code")) {
                    case 0://未开通
                        SingleButtonDialog notOpenDialog = SingleButtonDialog.newInstance(getString(R.string.rxm_not_open), getString(R.string.rxm_open));
                        notOpenDialog.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                applyActive("n");
                            }
                        });
                        notOpenDialog.show(getFragmentManager(), null);
                        return;

                    case 1://激活失败
                        // The failed dialog shows dateTime (empty if absent) and offers two
                        // actions, each sending a different applyCode.
                        ActiveFailedDialog failedDialog = ActiveFailedDialog.newInstance(response.getData().optString("dateTime"));
                        failedDialog.setListener(new ActiveFailedDialog.ActiveListener() {

                            @Override
                            public void onResultClick() {
                                applyActive("o");
                            }

                            @Override
                            public void onRetry() {
                                applyActive("n");
                            }
                        });
                        failedDialog.show(getFragmentManager(), null);
                        return;

                    case 2://已激活
                        jump(RxmFragment.class.getName(), getString(R.string.rxm_name));
                        return;

                }
            }

            // Left empty because RxmUtils has already shown its failure notice before calling
            // onFail; hideLoading still runs in onFinish.
            @Override
            public void onFail() {
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Sends state unchanged as applyCode and acts on the state field inside the returned databody
     * string.
     */
    private void applyActive(String state) {
        RxmUtils.active(getActivity(), state, new RxmUtils.OnLoadingListener<String>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(String data) {
                try {
                    // The data is the raw databody string, so it is parsed here; a missing state
                    // or url key throws, and the error is only logged with no notice to the user.
                    JSONObject jsonObject = new JSONObject(data);
                    int jxxhState = jsonObject.getInt("state");
                    switch (jxxhState) {
                        case 0:
                            String url = jsonObject.getString("url");
                            LklPayFragment.open(getActivity(), url);
                            break;
                        case 1:
                            Notify.show("请到钱袋子设置您的支付密码并完善您的身份信息");
                            break;
                        // Any other state is shown to the user as its raw number.
                        default:
                            Notify.show("jxxhState=" + jxxhState);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

}
