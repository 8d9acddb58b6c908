/*
 * Builds the account tab: each resume fills in the store name and either the user's avatar, name
 * and grade or a login prompt. A single click handler dispatches on view id; most entries check
 * the login state first and then open the target page or the login page through jump,
 * jumpAfterLogin or ActivityLauncher. Two entries call the server through HttpClient, with
 * RequestCallback hooks driving the loading indicator. The customer-service entry fetches an
 * HXAccount and passes it to getRealNameByHXAccount. The open-shop entry sends the user's phone
 * and hands the raw response to OpenShopStatusHelper.
 */
package com.belvonor.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvonor.app.coupon.MyCouponFragment;
import com.belvonor.app.dialog.RecommendShareDialog;
import com.belvonor.app.maker.ApplyMakerFragment;
import com.belvonor.app.maker.MakerCommissionFragment;
import com.belvonor.app.money.MoneyMainFragment;
import com.belvonor.app.order.MyOrderFragment;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.user.UserInfoFragment;
import com.belvonor.app.user.UserMoreFragment;
import com.belvonor.library.ui.widget.IconLabelIndicatorView;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.SelectStoreActivity;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.login.LoginFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class UserFragment extends LoadingFragment implements View.OnClickListener {

    private CircleImageView headImageView;
    private TextView nameTextView, levelTextView, shopNameTextView, userCall;
    private ImageView userService;
    private IconLabelIndicatorView orderButton, couponButton, moreButton, moneyButton, createGuestButton, recommendButton,
            openShopButton;
    private LinearLayout userLayout, shopLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must follow setContentView because it looks up ids in this layout; it ends by
        // calling registerViews, so click listeners are attached once here.
        setContentView(R.layout.v301_fragment_main_user);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or store change made on another screen shows up when
        // this fragment comes back.
        showInfo();
    }

    @Override
    protected void findViews() {
        userLayout = (LinearLayout) findViewById(R.id.user_layout);
        headImageView = (CircleImageView) findViewById(R.id.user_head_image);
        nameTextView = (TextView) findViewById(R.id.user_name);
        levelTextView = (TextView) findViewById(R.id.user_level);
        shopLayout = (LinearLayout) findViewById(R.id.user_shop);
        shopNameTextView = (TextView) findViewById(R.id.user_shop_name);
        orderButton = (IconLabelIndicatorView) findViewById(R.id.user_order);
        couponButton = (IconLabelIndicatorView) findViewById(R.id.user_coupon);
        moneyButton = (IconLabelIndicatorView) findViewById(R.id.user_money);
        recommendButton = (IconLabelIndicatorView) findViewById(R.id.user_recommend);
        openShopButton = (IconLabelIndicatorView) findViewById(R.id.user_open_shop);
        moreButton = (IconLabelIndicatorView) findViewById(R.id.user_more);
        createGuestButton = (IconLabelIndicatorView) findViewById(R.id.user_create_guest);
        userCall = (TextView) findViewById(R.id.user_call);
        userService = (ImageView) findViewById(R.id.user_service);
        registerViews();
    }

    @Override
    protected void registerViews() {
        userLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        couponButton.setOnClickListener(this);
        moneyButton.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        openShopButton.setOnClickListener(this);
        createGuestButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        userCall.setOnClickListener(this);
        userService.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through and do nothing.
        switch (view.getId()) {
            case R.id.user_call:
                AppUtils.dial(getActivity(), "4000000000");
                break;
            case R.id.user_service:
                // Login is checked here before the request, since getHXAccount needs a logged-in
                // user; the order entry opens its page without any check.
                if (!User.getUser().isLogin()) {
                    Notify.show("请先登录");
                    jump(LoginFragment.class.getName(), "会员登录");
                } else {
                    getHXAccount();
                }
                break;
            case R.id.user_order:
                jump(MyOrderFragment.class.getName(), "我的订单");
                break;
            case R.id.user_coupon:
                jumpAfterLogin(MyCouponFragment.class.getName(), "我的优惠券");
                break;
            case R.id.user_money:
                jumpAfterLogin(MoneyMainFragment.class.getName(), "钱袋子");
                break;
            case R.id.user_recommend:
                if (!User.getUser().isLogin()) {
                    Notify.show("请先登录");
                    jump(LoginFragment.class.getName(), "会员登录");
                } else {
                    RecommendShareDialog.newInstance().show(getFragmentManager(), null);
                }
                break;
            case R.id.user_open_shop:
                userStateCheck();
                break;
            case R.id.user_create_guest:
                // Three outcomes: a logged-in maker goes to the commission page, a logged-in
                // non-maker to the apply page, and a logged-out user gets promptLogin.
                if(User.getUser().isLogin() && User.getUser().isMaker()){
                    jump(MakerCommissionFragment.class.getName(), "创客");
                }else if(User.getUser().isLogin() && !User.getUser().isMaker()){
                    jump(ApplyMakerFragment.class.getName(),"申请创客");
                }else{
                    ActivityLauncher.promptLogin(getActivity());
                }
                break;
            case R.id.user_more:
                jump(UserMoreFragment.class.getName(), "更多");
                break;
            case R.id.user_shop:
                // The store name shown here is read again from Store in showInfo on the next
                // resume.
                startActivity(new Intent(getActivity(), SelectStoreActivity.class));
                break;
            case R.id.user_layout:
                if (User.getUser().isLogin()) {
                    jump(UserInfoFragment.class.getName(), "个人资料");
                } else {
                    jump(LoginFragment.class.getName(), "会员登录");
                }
                break;
        }
    }

    /**
     * Two steps: the request returns a body, and only a non-empty body that parses to a successful
     * ResponseResult yields the HXAccount passed on. An empty body, an unsuccessful result or a
     * JSON error ends silently, and onFinish or onFail hides the loading indicator.
     */
    private void getHXAccount() {
        RequestParams params = new RequestParams();
        params.setUrl("https://shop.example/api/auth/userManage/user/findPlatformCustomer");
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                hideLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            // getString throws JSONException when HXAccount is absent from the
                            // data map; the catch below logs it, and no follow-up call is made.
                            String hxAccount = responseResult.getDataMap().getString("HXAccount");
                            getRealNameByHXAccount(hxAccount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    private void showInfo() {

        // Set whether or not a user is logged in.
        shopNameTextView.setText(Store.getStore().getStoreName());

        if (User.getUser().isLogin()) {
            // The same drawable serves as placeholder and error image, so a missing or failed
            // avatar shows the default head.
            Glide.with(getActivity())
                    .load(getSmallImageUrl(User.getUser().getuImg()))
                    .dontAnimate()
                    .placeholder(R.drawable.v227_user_pre3x)
                    .error(R.drawable.v227_user_pre3x)
                    .into(headImageView);
            // Falls back to the account name when the real name is null or empty, since
            // TextUtils.isEmpty covers both.
            nameTextView.setText(TextUtils.isEmpty(User.getUser().getRealname())
                    ? User.getUser().getUseraccount() : User.getUser().getRealname());
            levelTextView.setVisibility(View.VISIBLE);
            levelTextView.setText(User.getUser().getGrade().getGradeName());
        } else {
            // The views are reset explicitly because the same views are refilled on every resume,
            // and a user who logged out must not keep the old avatar or grade.
            headImageView.setImageResource(R.drawable.v227_user_pre3x);
            nameTextView.setText("登录/注册");
            levelTextView.setVisibility(View.GONE);
        }

    }

    /*
     * 检查用户状态
     */
    private void userStateCheck() {
        if (!User.getUser().isLogin()) {
            // A logged-out user is prompted to log in and no request is sent.
            ActivityLauncher.promptLogin(getActivity());
        } else {
            RequestParams params = new RequestParams();
            params.setUrl("https://shop.example/hapi/agency/mechanismManage/service/isServicestation");
            // The server looks up the station status by the user's phone number.
            params.addParam("userPhone", User.getUser().getPhone());
            HttpClient.request(getActivity(), params, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading();
                }

                @Override
                protected void onFail(MissionMessage missionMessage) {
                    hideLoading();
                    Notify.show("查询申请开店状态失败，请重试！");
                }

                @Override
                protected void onSuccess(RequestMessage requestMessage) {
                    // Unlike getHXAccount, loading is hidden in onSuccess and onFail while
                    // onFinish stays empty; parsing and display of the status are left entirely to
                    // OpenShopStatusHelper.
                    hideLoading();
                    // 获取开店状态
                    com.belvonor.app.user.openshop.OpenShopStatusHelper.showShopStatus(getActivity(), requestMessage);
                }

                @Override
                protected void onFinish() {
                }
            });
        }
    }

}
