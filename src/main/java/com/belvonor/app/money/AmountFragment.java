/*
 * Shows the user's wallet balance and sends the withdraw and top-up buttons to their pages. Each
 * resume logs into the payment server with the user's cache key and asks the request layer to save
 * cookies, then redraws the balance from the MoneyAccount that the reply initialises; a failed
 * login closes the host activity. Each button first fetches the bound bank cards with cookies in
 * use. With at least one card it opens the withdraw or top-up page. With none, a dialog offers
 * binding, which checks for a payment password and then opens either the card-binding page or the
 * password-setting page.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvonor.app.dialog.DoubleButtonTitleDialog;
import com.belvonor.app.dialog.OnDialogOperateListener;
import com.belvonor.app.money.model.MoneyAccount;
import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class AmountFragment extends BaseNotifyFragment {

    /**
     * The views are bound in findViews from contentView and stay null until onCreate has run.
     */
    TextView amountTextView;
    Button takeoutButton;
    Button chargeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews reads contentView, so the layout must be set before it is called.
        setContentView(R.layout.fragment_money_amount);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(AmountFragment.class.getName());
        // The login runs on every resume, not only on creation, so the balance is fetched again
        // whenever the user comes back to this page.
        loginMoney();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AmountFragment.class.getName());
    }

    @Override
    protected void findViews() {
        amountTextView = (TextView) contentView.findViewById(R.id.amount_amount);
        takeoutButton = (Button) contentView.findViewById(R.id.amount_take_out);
        chargeButton = (Button) contentView.findViewById(R.id.amount_charge);
        // Adds a text button that opens the trade history page.
        addTextButton("交易记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(TradeHistoryFragment.class.getName(), "交易记录");
            }
        });
        // initViews shows the balance MoneyAccount already holds, so a value appears before the
        // login reply arrives.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        amountTextView.setText("¥" + decimalFormat.format(MoneyAccount.getMoneyAccount().getBalance()));
    }

    @Override
    protected void registerViews() {
        takeoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is withdraw; getBankCards maps it to WithdrawFragment and to the withdraw
                // wording of the no-card dialog.
                getBankCards(1);
            }
        });
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is top-up; getBankCards maps it to ChargeFragment and to the top-up
                // wording of the no-card dialog.
                getBankCards(2);
            }
        });
    }

    /**
     * Opens the wallet session and refreshes the balance; any outcome other than a logged-in
     * account ends in getActivity().finish().
     */
    private void loginMoney() {
        Request request = new Request();
        request.setUrl("https://pay-server.example/api/member/login");
        request.addRequestParam("sn", User.getUser().getCacheKey());
        // Only this request saves cookies; getBankCards and havePayPassword set use-cookie
        // instead.
        request.setSaveCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // A transport failure shows a notice and leaves the wallet.
                Notify.show("暂无法进入钱袋子，请稍候再试");
                getActivity().finish();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // The account is re-initialised with null before parsing; each path below either
                // initialises it from databody or finishes the activity.
                MoneyAccount.init(null);
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        // optString returns an empty string when "state" is absent, so a missing
                        // state takes the failure branch; the match ignores case.
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            MoneyAccount.init(jsonObject.optJSONObject("databody"));
                            // A success reply whose account is not logged in closes the page
                            // without any notice.
                            if (MoneyAccount.getMoneyAccount().isLogin()) {
                                amountTextView.setText("¥" + decimalFormat.format(MoneyAccount.getMoneyAccount().getBalance()));
                                return;
                            } else {
                                getActivity().finish();
                                return;
                            }
                        } else {
                            // The server's own "msg" text is shown as it arrives.
                            Notify.show(jsonObject.optString("msg"));
                            getActivity().finish();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when the body is empty or cannot be parsed as JSON.
                Notify.show("暂无法进入钱袋子，请稍候再试");
                getActivity().finish();
            }

            @Override
            protected void onFinish() {
                // Hides the loading indicator that onStart showed.
                hideLoading();
            }
        });
    }

    /**
     * Decides, from whether any card is bound, between opening the page for type and offering to
     * bind a card first.
     */
    private void getBankCards(final int type) {
        Request request = new Request();
        request.setUrl("https://pay-server.example/member/bank/listbindbankcard");
        request.addRequestParam("sn", User.getUser().getCacheKey());
        request.addRequestParam("memberid", User.getUser().getUseraccount());
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            // getJSONObject throws when databody is absent; the catch below
                            // handles it, so nothing is shown or opened.
                            JSONObject dataJSONObject = jsonObject.getJSONObject("databody");
                            if (dataJSONObject != null) {
                                JSONArray bankJSONArray = dataJSONObject.optJSONArray("banklist");
                                if (bankJSONArray != null) {
                                    // One bound card is enough to continue; the cards themselves
                                    // are not read here.
                                    if (bankJSONArray.length() > 0) {
                                        switch (type) {
                                            case 1:
                                                jump(WithdrawFragment.class.getName(), "余额提现");
                                                break;
                                            case 2:
                                                jump(ChargeFragment.class.getName(), "余额充值");
                                                break;
                                        }
                                    } else {
                                        // Stays empty for any type other than 1 or 2.
                                        String message = "";
                                        switch (type) {
                                            case 1:
                                                message = "您目前没有提现账户，请先绑定银行卡。";
                                                break;
                                            case 2:
                                                message = "您目前没有充值账户，请先绑定银行卡。";
                                                break;
                                        }
                                        // The arguments are title, message, cancel label and
                                        // confirm label; only confirm has an effect.
                                        DoubleButtonTitleDialog doubleButtonTitleDialog = DoubleButtonTitleDialog.newInstance("提示", message, "取消", "绑定银行卡");
                                        doubleButtonTitleDialog.setOnDialogOperateListener(new OnDialogOperateListener() {
                                            @Override
                                            public void onConfirm() {
                                                // Binding needs a payment password, so confirm
                                                // checks for one before any binding page opens.
                                                havePayPassword();
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                                        doubleButtonTitleDialog.show(getFragmentManager(), null);
                                    }
                                }
                            }
                        } else {
                            Notify.show(jsonObject.optString("msg"));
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

    /**
     * Asks the server whether a payment password is set and opens the binding page or the
     * password-setting page to match.
     */
    private void havePayPassword() {
        Request request = new Request();
        request.setUrl("https://pay-server.example/member/account/valipaypwd");
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            JSONObject dataJSONObject = jsonObject.optJSONObject("databody");
                            if (dataJSONObject != null) {
                                // When "pwd" is true, the binding page opens for a result with
                                // request code 18. When it is false or absent, the user is sent to
                                // set a password first.
                                if (dataJSONObject.optBoolean("pwd")) {
                                    jumpForResult(BankCardBindFragment.class.getName(), "添加银行卡", 18);
                                } else {
                                    Notify.show("请先设置支付密码");
                                    jump(PayPasswordSettingFragment.class.getName(), "设置支付密码");
                                }
                                // Returns so that the generic failure notice below is shown only
                                // when no decision could be made.
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on an empty body, a non-success state, a missing databody or a parse
                // error.
                Notify.show("访问服务器失败，请稍候再试！");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

}
