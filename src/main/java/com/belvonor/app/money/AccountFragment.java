/*
 * Shows the wallet balance and is the entry point to withdraw and top-up. onCreate sets the layout
 * and binds views; findViews then runs initViews and registerViews, so those two can rely on the
 * fields it just assigned. On every resume, loadAccount fetches the account, re-initialises the
 * shared MoneyAccount and refreshes the balance. If the fetch fails, the response is not a
 * success, or the account is not logged in, it closes the host activity. The withdraw and top-up
 * buttons first ask the server whether a pay password exists, then open the matching page or offer
 * to set one.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.dialog.SingleButtonDialog2;
import com.belvonor.app.money.model.MoneyAccount;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * 我的钱包界面
 */
public class AccountFragment extends LoadingFragment {

    /**
     * Assigned in findViews; balanceText is written both from the shared account in initViews and
     * again when loadAccount succeeds.
     */
    private TextView balanceText, takeOutButton, chargeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViews, which looks up every view through contentView.
        setContentView(R.layout.fragment_money_amount);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only the first, so the balance is fetched
        // again after a jump to another page such as withdraw or top-up comes back.
        loadAccount();
    }

    @Override
    protected void findViews() {
        balanceText = (TextView) contentView.findViewById(R.id.amount_amount);
        takeOutButton = (TextView) contentView.findViewById(R.id.amount_take_out);
        chargeButton = (TextView) contentView.findViewById(R.id.amount_charge);
        // Adds a text action whose click opens the trade history page with the same label as its
        // title.
        addTextButton("交易记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(TradeHistoryFragment.class.getName(), "交易记录");
            }
        });
        initViews();
        registerViews();

    }

    @Override
    protected void initViews() {
        // Shows whatever the shared MoneyAccount holds at creation time, before loadAccount has
        // answered; the network result overwrites this text later.
        balanceText.setText("¥" + decimalFormat.format(MoneyAccount.getMoneyAccount().getBalance()));
    }

    @Override
    protected void registerViews() {
        takeOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action codes are only meaningful to checkPayPassword's switch: 1 opens
                // withdraw, 2 opens top-up.
                checkPayPassword(1);
            }
        });
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPayPassword(2);
            }
        });
    }

    /**
     * The request carries only the user's cache key as "sn" and may be answered from cache. Every
     * path except a logged-in success ends by finishing the host activity.
     */
    private void loadAccount() {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/api/member/login");
        params.addParam("sn", User.getUser().getCacheKey());
        params.setUseCache(true);
        HttpClient.execute(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // Re-initialises the shared account with null before any parsing; only a success
                // state below passes real data to init, so every other path leaves it initialised
                // from null.
                MoneyAccount.init(null);
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        // optString yields an empty string when "state" is missing, so a missing
                        // state counts as failure and goes to the else branch. The comparison
                        // ignores case, so "SUCCESS" also passes.
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            MoneyAccount.init(jsonObject.optJSONObject("databody"));
                            if (MoneyAccount.getMoneyAccount().isLogin()) {
                                balanceText.setText("¥" + decimalFormat.format(MoneyAccount.getMoneyAccount().getBalance()));
                            } else {
                                // A success response whose account is not logged in also closes
                                // the page, without any message.
                                getActivity().finish();
                            }
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                            getActivity().finish();
                        }
                        // Reached whenever the JSON parsed, whatever the state, so the generic
                        // message below only shows for an empty result or a JSONException.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("暂无法进入钱袋子，请稍候再试");
                getActivity().finish();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // Network failure has the same outcome as an unparseable reply: generic message,
                // then the page closes.
                Notify.show("暂无法进入钱袋子，请稍候再试");
                getActivity().finish();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * The action argument only chooses the destination once the check passes. No user parameters
     * are added to this request. The result is read from "databody" and its "pwd" flag.
     */
    private void checkPayPassword(final int action) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://pay.mall.example/member/account/valipaypwd");
        requestParams.setShowLoading(true);
        HttpClient.execute(getActivity(), requestParams, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            JSONObject data = jsonObject.optJSONObject("databody");
                            // A success state without a databody object shows the error and stays
                            // on this page; nothing else happens.
                            if (data == null) {
                                Notify.show("访问服务器失败，请稍候再试！");
                                return;
                            }
                            // optBoolean returns false when "pwd" is missing, so an absent flag is
                            // handled like "no password set" and shows the dialog.
                            if (data.optBoolean("pwd")) {
                                // Any action other than 1 or 2 passes the check silently and opens
                                // nothing.
                                switch (action) {
                                    case 1:
                                        jump(WithdrawFragment.class.getName(), "余额提现");
                                        break;
                                    case 2:
                                        jump(ChargeFragment.class.getName(), "余额充值");
                                        break;
                                }
                            } else {
                                SingleButtonDialog2 dialog = SingleButtonDialog2.newMessageInstance("您还没有设置支付密码，请前往设置。");
                                dialog.setOnConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jump(PayPasswordSettingFragment.class.getName(), "设置支付密码");
                                    }
                                });
                                // Confirming the dialog opens the pay-password setting page. The
                                // user has to tap withdraw or top-up again afterwards.
                                dialog.show(getFragmentManager(), null);
                            }
                            // Unlike loadAccount, a non-success state here skips this return and
                            // shows the generic error, not the server's "msg".
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("访问服务器失败，请稍候再试！");
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }
}
