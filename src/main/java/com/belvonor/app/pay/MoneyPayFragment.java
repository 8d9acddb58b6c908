/*
 * Runs a checkout screen: it lists payment methods in a RecyclerView under a header row that shows
 * the order total and the cash balance, and the confirm button sends the order to one flow chosen
 * by the selected method id or by the balance choice. Opening the view logs the user into the
 * money account, then checks for a pay password, then rebuilds the method list with a footer.
 * WeChat payment loads a server page in an off-screen WebView, hands the weixin URL to an external
 * activity, and polls the order state once that activity returns. Card, SMS, web and
 * password-setting screens report back through onActivityResult with request code 18. Shared
 * fields (selectedCard, selectedPayType, serialNumber, payReqNumber) carry state between these
 * asynchronous steps, and every success path ends in onPaySuccess, which finishes the activity.
 */
package com.belvonor.app.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.PayPasswordDialog;
import com.belvonor.app.dialog.PasswordListener;
import com.belvonor.app.dialog.SingleButtonDialog2;
import com.belvonor.app.money.model.ModelBankCard;
import com.belvonor.app.money.model.MoneyAccount;
import com.belvonor.app.money.model.RxmUtils;
import com.belvonor.app.money.PayPasswordSettingFragment;
import com.belvonor.app.money.LklPayFragment;
import com.belvonor.app.money.MoneyMainFragment;
import com.belvonor.app.order.detail.OrderMainFragment;
import com.belvonor.app.order.helper.OrderNavigator;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.yitian.gogo.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.ObvaraApplication;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.base.LoadingFragment;
import obvara.consumer.product.ui.WebFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * Fragment that owns the payment-method list, the confirm button and all network calls for paying
 * one order described by payData; it also acts as click listener for the balance row inflated by
 * its adapter.
 */
public class MoneyPayFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * Order type codes compared with payData.getOrderType(): within this class 8 keeps the balance
     * row hidden in refreshPayMethods, 10 sends a success to the coupon page, and 12 makes every
     * payment request also send totalPrice taken from payData.getExtra().
     */
    public static final int ORDER_TYPE_6 = 6;
    public static final int ORDER_TYPE_7 = 7;
    public static final int ORDER_TYPE_8 = 8;
    public static final int ORDER_TYPE_9 = 9;
    public static final int ORDER_TYPE_10 = 10;
    public static final int ORDER_TYPE_12 = 12;

    /**
     * List that shows the header row, the payment methods and an optional footer, all supplied by
     * PayAdapter.
     */
    private RecyclerView payList;
    private TextView confirmButton;

    /**
     * Payment methods shown between the header and the footer; adapter position p maps to
     * bankCards.get(p - 1) because position 0 is always the header.
     */
    private List<ModelBankCard> bankCards;
    private PayAdapter adapter;
    private LinearLayout balanceLayout;

    /**
     * Read from the "fromFqzq" argument; when true, the money-account login is skipped and the
     * adapter never adds a footer row, even after refreshPayMethods sets showFooter.
     */
    private boolean isFromFqzq;

    /**
     * Read from the "showSuccess" argument; onPaySuccess uses it to choose between opening a
     * success page and returning result code 19 to the caller.
     */
    private boolean showSuccess;

    /**
     * Starts as an empty model and is replaced only when the "data" argument parses as JSON, so a
     * parse failure leaves the empty model in place.
     */
    private ModelPayData payData;

    /**
     * Set to true only by refreshPayMethods; it adds one footer row at the end of the list when
     * isFromFqzq is false.
     */
    private boolean showFooter;

    /**
     * Defaults to the "wx" entry so a confirm without tapping any row pays with WeChat; a tap on a
     * method row replaces it with that row's card object.
     */
    private ModelBankCard selectedCard;

    /**
     * External reference for card payments: a 17-digit timestamp (year down to milliseconds) made
     * in validatePayPassword or payByYeePay. payByKuaiqian sends the value made before the SMS
     * screen opened, so the SMS step and the payment share one reference.
     */
    private String serialNumber;

    /**
     * Request number returned by the WeChat unified-order call; checkPayStateTask sends it to ask
     * for the payment state.
     */
    private String payReqNumber;

    /**
     * Produces serialNumber values; Locale.CHINA is passed so the digits do not depend on the
     * device locale.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Holds "payCash" while the balance row is chosen and is empty otherwise; while it holds
     * "payCash", confirm pays from the balance and no method row shows as checked, whatever
     * selectedCard holds.
     */
    private String selectedPayType;

    /**
     * Gives the fields their defaults. The field initializers at the end of the class
     * (application, webView, handler) run before this body, so ObvaraApplication.getInstance()
     * must already return the application when the fragment is built.
     */
    public MoneyPayFragment() {
        isFromFqzq = false;
        showSuccess = false;
        payData = new ModelPayData();
        showFooter = false;
        selectedCard = new ModelBankCard("wx", "微信支付");
        selectedPayType = "";
        serialNumber = "";
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadArguments must run before findViews, because initViews attaches the adapter that
        // loadArguments creates.
        super.onCreate(savedInstanceState);
        loadArguments();
        setContentView(R.layout.fragment_money_pay);
        findViews();
    }

    @Override
    public void onDestroy() {
        // Drops any pending checkPayStateTask post, so polling does not call back into a destroyed
        // fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Request 18 covers every screen this fragment opens for a result (SMS check, card web page,
     * password setting, installment web page); request 544 is the external WeChat activity. The
     * result codes under 18 decide whether to continue paying, rebuild the list, switch orders or
     * finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 18:
                switch (resultCode) {
                    /*短信验证*/
                    case 19:
                        // Result 19 comes back with the SMS code and an optional token;
                        // payByKuaiqian combines them with selectedCard and the serialNumber made
                        // before the SMS screen opened.
                        payByKuaiqian(data.getStringExtra("smsCode"), data.getStringExtra("token"));
                        break;
                    /*刷新支付方式*/
                    case 20:
                        refreshPayMethods();
                        break;
                    // A successful result that also carries an order number replaces the current
                    // order with a single type-11 entry and a new total. For example, orderNumber
                    // A1 gives the order string {"11": "A1"}. The method list is then rebuilt with
                    // WeChat, plus the balance entry "qdz" when the money account is logged in.
                    case 21:
                        if (data.getBooleanExtra("paySuccess", false)) {
                            if (data.hasExtra("orderNumber")) {
                                payData.setTotalMoney(data.getDoubleExtra("money", 0.0));
                                payData.setOrderNumberAndTypes("{\"11\": \"" + data.getStringExtra("orderNumber") + "\"}");
                                bankCards.clear();
                                if (MoneyAccount.getMoneyAccount().isLogin()) {
                                    bankCards.add(new ModelBankCard("wx", "微信支付"));
                                    bankCards.add(new ModelBankCard("qdz", "钱袋子余额"));
                                    adapter.notifyDataSetChanged();
                                } else {
                                    bankCards.add(new ModelBankCard("wx", "微信支付"));
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                /*支付成功*/
                                onPaySuccess();
                            }
                        }
                        break;
                    // Result from the pay-password setting screen: a password that was set leads
                    // to the normal refreshed list, and otherwise the whole activity is closed.
                    case PayPasswordSettingFragment.RESULT_SET_PASSWORD:
                        if (data.getBooleanExtra("setPassword", false)) {
                            refreshPayMethods();
                        } else {
                            getActivity().finish();
                        }
                        break;
                    case 85:
                        onPaySuccess();
                    default:
                        break;
                }
                break;
            // The external WeChat activity has returned; its result code is ignored, and the
            // payment state is taken from the server by starting the polling task at once.
            case 544:
                hideLoading();
                handler.post(checkPayStateTask);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The login chain (loginMoneyAccount, then checkPayPassword, then refreshPayMethods) runs
        // only for a logged-in user who did not arrive with fromFqzq.
        if (!isFromFqzq && User.getUser().isLogin()) {
            loginMoneyAccount();
        }
    }

    /**
     * Reads the optional arguments and builds the first method list: "wx" always, and "kf" only
     * when User reports a login. A missing bundle leaves the defaults set in the constructor.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("fromFqzq")) {
                isFromFqzq = bundle.getBoolean("fromFqzq");
            }
            if (bundle.containsKey("showSuccess")) {
                showSuccess = bundle.getBoolean("showSuccess");
            }
            if (bundle.containsKey("data")) {
                try {
                    payData = new ModelPayData(new JSONObject(bundle.getString("data")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The adapter is created here rather than in initViews, because onActivityResult and
        // refreshPayMethods change bankCards and call adapter.notifyDataSetChanged.
        bankCards = new ArrayList<>();
        bankCards.add(new ModelBankCard("wx", "微信支付"));
        if (User.getUser().isLogin()) {
            bankCards.add(new ModelBankCard("kf", "快捷支付"));
        }
        adapter = new PayAdapter();
    }

    @Override
    protected void findViews() {
        // Looks up the views in the layout set in onCreate, then wires them; initViews and
        // registerViews depend on these two lookups having run.
        payList = (RecyclerView) findViewById(R.id.pay_list);
        confirmButton = (TextView) findViewById(R.id.pay_confirm);

        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Uses a vertical linear layout and the adapter built in loadArguments.
        payList.setLayoutManager(new LinearLayoutManager(getActivity()));
        payList.setAdapter(adapter);
    }

    @Override
    protected void registerViews() {
        confirmButton.setOnClickListener(this);
    }

    /**
     * Confirm pays from the balance through the password dialog step 1 when the balance row is
     * chosen, and otherwise dispatches on selectedCard. A tap on the balance row selects it only
     * when the balance covers the total: with a balance of 50.00 and a total of 80.00 a top-up
     * message is shown and the selection stays as it was.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_confirm:
                if ("payCash".equals(selectedPayType)) {
                    showPasswordDialog(1);
                } else {
                    payWithSelectedMethod();
                }
                break;
            case R.id.balance_layout:
                if (MoneyAccount.getMoneyAccount().getBalance() < payData.getTotalMoney()) {
                    Notify.show("现金账户余额不足，请您及时充值");
                } else {
                    selectedPayType = "payCash";
                    adapter.notifyDataSetChanged();
                }
            default:
                break;
        }
    }

    /**
     * Dispatches on the id of selectedCard; a total of zero or less makes confirm do nothing. Ids
     * other than the four named ones are saved bank cards: pay mode 1 credit cards (card type
     * containing "信用") first ask for expiry date and CVV through CardInfoDialog, and every saved
     * card then goes through the password dialog step 0.
     */
    private void payWithSelectedMethod() {
        if (payData.getTotalMoney() > 0) {
            if (!TextUtils.isEmpty(selectedCard.getId())) {
                switch (selectedCard.getId()) {
                    /*微信支付*/
                    case "wx":
                        // Resetting payStep to 1 lets onPageFinished trigger the page's pay action
                        // once for this new attempt.
                        payStep = 1;
                        payWithWechat();
                        break;
                    /*分期付*/
                    case "fqf":
                        payByInstallment();
                        break;
                    case "rxm":
                        payByRxm();
                        break;
                    /*快捷支付*/
                    case "kf":
                        confirmAllinPay();
                        break;
                    default:
                        if (selectedCard.getBank().getPayMode() == 1 && selectedCard.getCardType().contains("信用")) {
                            CardInfoDialog cardInfoDialog = CardInfoDialog.newInstance();
                            cardInfoDialog.setListener(new CardInfoDialog.CardInfoListener() {
                                @Override
                                public void onInput(String dateStr, String cvv) {
                                    selectedCard.setExpiredDate(dateStr);
                                    selectedCard.setCvv2(cvv);
                                    showPasswordDialog(0);
                                }
                            });
                            cardInfoDialog.show(getFragmentManager(), null);
                        } else {
                            showPasswordDialog(0);
                        }
                        break;
                }
            } else {
                Notify.show("请选择付款方式");
            }
        }
    }

    /**
     * Asks for confirmation first; only the confirm button opens the bank-card web page, and
     * cancel leaves the screen as it is.
     */
    private void confirmAllinPay() {
        DoubleButtonDialog confirmDialog = DoubleButtonDialog.newInstance(getResources().getString(R.string.allin_pay_hint), "取消", "确定");
        confirmDialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                openBankCardPayWeb();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show(getFragmentManager(), null);
    }

    /**
     * 打开银行卡支付页面
     */
    private void openBankCardPayWeb() {
        // The page gets the member account, the formatted total, the raw order string and the
        // user's cache key as query parameters appended as they are.
        String url = "http://pay.mall.example/weixin/payInfo.html"
                + "?memberId=" + User.user.getUseraccount()
                + "&amount=" + AppUtils.formatMoney(payData.getTotalMoney())
                + "&orderNumberAndTypes=" + payData.getOrderNumberAndTypes()
                + "&sn=" + User.getUser().getCacheKey();
        // Type 12 orders also pass payData.getExtra() as totalPrice, as the other flows do.
        if (payData.getOrderType() == ORDER_TYPE_12) {
            url += "&totalPrice=" + payData.getExtra();
        }
        WebFragment.open(this, "银行卡支付", url);
    }

    /**
     * 微信支付
     */
    private void payWithWechat() {
        // Without the WeChat package installed, only a message dialog is shown and no request is
        // sent.
        if (ActivityLauncher.isPackageInstalled(getActivity(), "com.tencent.mm")) {
            RequestParams params = new RequestParams();
            params.setUrl("http://pay.mall.example/api/H5/unifiedOrder");

            params.addParam("memberAccount", User.getUser().getUseraccount());
            params.addParam("orderNumberAndTypes", payData.getOrderNumberAndTypes());
            params.addParam("amount", AppUtils.formatMoney(payData.getTotalMoney()));
            params.addParam("equipMentType", "Android");

            try {
                // The app name is read from the application label resource; if the package lookup
                // fails, the request goes out without appName.
                PackageManager pm = application.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(application.getPackageName(), 0);
                int labelRes = packageInfo.applicationInfo.labelRes;
                String appname = application.getResources().getString(labelRes);
                params.addParam("appName", appname);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            params.addParam("packageName", application.getPackageName());

            if (payData.getOrderType() == ORDER_TYPE_12) {
                params.addParam("totalPrice", payData.getExtra());
            }

            // The loading indicator shown in onStart stays up on the success path, because
            // onFinish is empty; it is hidden only on failure or when the WeChat activity returns
            // with request 544.
            HttpClient.request(getActivity(), params, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading("支付中...");
                }

                @Override
                protected void onFail(MissionMessage missionMessage) {
                    hideLoading();
                    Notify.show("支付失败");
                }

                @SuppressLint("SetJavaScriptEnabled")
                @Override
                protected void onSuccess(RequestMessage requestMessage) {
                    // Any empty body, parse error, non-success state or missing databody falls
                    // through to the final hideLoading and failure message.
                    if (!TextUtils.isEmpty(requestMessage.getResult())) {
                        try {
                            JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                            if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                                JSONObject data = jsonObject.optJSONObject("databody");
                                if (data != null) {
                                    // The page URL is h5Url with wxPayUrl appended as a query
                                    // parameter; for example h5Url X and wxPayUrl Y give
                                    // X?wxPayUrl=Y.
                                    String orderCode = data.optString("h5Url") + "?wxPayUrl=" + data.optString("wxPayUrl");
                                    payReqNumber = data.optString("reqNumber");
                                    webView.setWebViewClient(webViewClient);
                                    WebSettings mWebSettings = webView.getSettings();
                                    mWebSettings.setJavaScriptEnabled(true);
                                    mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                                    mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                                    webView.loadUrl(orderCode);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            hideLoading();
                            e.printStackTrace();
                        }
                    }
                    hideLoading();
                    Notify.show("支付失败");
                }

                @Override
                protected void onFinish() {

                }
            });
        } else {
            SingleButtonDialog2.newMessageInstance("您还没有安装微信，请先下载微信客户端").show(getFragmentManager(), null);
        }
    }

    /**
     * Shows a password prompt with the amount; a non-empty password goes to validatePayPassword
     * for step 0 (saved cards) or to payByBalance for step 1 (cash balance). An empty password or
     * any other step does nothing.
     */
    private void showPasswordDialog(final int step) {
        PayPasswordDialog passwordDialog = PayPasswordDialog.newInstance("输入密码", "支付" + AppUtils.formatMoney(payData.getTotalMoney()) + "元", false);
        passwordDialog.setListener(new PasswordListener() {
            @Override
            public void onPasswordInput(String password) {
                if (!TextUtils.isEmpty(password)) {
                    switch (step) {
                        case 0:
                            validatePayPassword(password);
                            break;
                        case 1:
                            payByBalance(password);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        passwordDialog.show(getFragmentManager(), null);
    }

    /**
     * Every call ends by finishing the activity. With showSuccess, type 10 orders open the coupon
     * page with payData.getExtra(), and other types open PaySuccessFragment with payData as JSON.
     * Without it, result 19 with paySuccess=true goes back to the caller.
     */
    private void onPaySuccess() {
        if (showSuccess) {
            switch (payData.getOrderType()) {
                case ORDER_TYPE_10:
                    OrderNavigator.openCoupon(getActivity(), payData.getExtra(), true);
                    break;
                default:
                    Bundle bundle = new Bundle();
                    bundle.putString("payData", payData.toJsonObject().toString());
                    jump(PaySuccessFragment.class.getName(), "优选收银台", bundle);
                    break;
            }
        } else {
            Notify.show("付款成功");
            Intent intent = new Intent();
            intent.putExtra("paySuccess", true);
            getActivity().setResult(19, intent);
        }
        getActivity().finish();
    }

    /**
     * 商城会员登陆
     */
    private void loginMoneyAccount() {
        MoneyAccount.init(null);
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/api/member/login");
        params.addParam("sn", User.getUser().getCacheKey());
        params.setUseCache(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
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
                            JSONObject object = jsonObject.optJSONObject("databody");
                            MoneyAccount.init(object);
                            if (MoneyAccount.getMoneyAccount().isLogin()) {
                                checkPayPassword();
                            }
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
     * Sends the entered password with the money-account pay account for checking. When the
     * databody flag vli is true, the card's pay mode decides the next step: mode 1 makes a new
     * serialNumber and opens the SMS screen with request 18, mode 2 calls payByYeePay, and any
     * other mode does nothing. A success state without databody shows no message.
     */
    private void validatePayPassword(final String password) {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/api/member/account/validatepaypwd");
        params.addParam("sn", User.getUser().getCacheKey());
        params.addParam("payaccount", MoneyAccount.getMoneyAccount().getPayaccount());
        params.addParam("paypwd", password);
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("验证支付密码失败，请重试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            JSONObject object = jsonObject.optJSONObject("databody");
                            if (object != null) {
                                if (object.optBoolean("vli")) {
                                    switch (selectedCard.getBank().getPayMode()) {
                                        case 1:
                                            // The serial made here is the one payByKuaiqian later
                                            // sends, because the SMS screen's result 19 leads back
                                            // to that method.
                                            serialNumber = dateFormat.format(new Date(System.currentTimeMillis()));
                                            Bundle bundle = new Bundle();
                                            bundle.putString("bankCard", selectedCard.toJsonObject().toString());
                                            bundle.putString("serialNumber", serialNumber);
                                            bundle.putDouble("totalMoney", payData.getTotalMoney());
                                            jumpForResult(PaySmsFragment.class.getName(), "短信验证", bundle, 18);
                                            break;
                                        case 2:
                                            payByYeePay();
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    Notify.show("支付密码错误");
                                }
                            }
                            return;
                        } else {
                            // A non-success state shows the server's msg text; only an empty body
                            // or a parse error reaches the generic retry message.
                            Notify.show(jsonObject.optString("msg"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("验证支付密码失败，请重试");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 易宝支付
     */
    private void payByYeePay() {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/member/yeePay/pay/onKeyPay");
        params.setShowLoading(true);
        params.addParam("pan", selectedCard.getBanknumber());
        params.addParam("expiredDate", selectedCard.getExpiredDate());
        params.addParam("cvv2", selectedCard.getCvv2());
        params.addParam("amount", AppUtils.formatMoney(payData.getTotalMoney()));

        // A new reference is made for each call, so a repeated attempt does not reuse the previous
        // one.
        serialNumber = dateFormat.format(new Date(System.currentTimeMillis()));
        params.addParam("externalRefNumber", serialNumber);
        params.addParam("customerId", selectedCard.getOrg());
        params.addParam("cardHolderName", selectedCard.getCradname());
        params.addParam("cardHolderId", selectedCard.getIdCard());
        params.addParam("phoneNO", selectedCard.getMobile());
        params.addParam("bankid", selectedCard.getBank().getId());
        params.addParam("bankType", selectedCard.getCardType());
        params.addParam("orderNumberAndTypes", payData.getOrderNumberAndTypes());
        params.addParam("productname", payData.getPayDetail());

        if (payData.getOrderType() == ORDER_TYPE_12) {
            params.addParam("totalPrice", payData.getExtra());
        }

        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("付款失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.has("state")) {
                            if (jsonObject.optString("state").equals("success")) {
                                JSONObject data = jsonObject.optJSONObject("databody");
                                handlePayResult(2, data);
                                return;
                            } else {
                                Notify.show(jsonObject.optString("msg"));
                                return;
                            }
                        }
                        handlePayResult(2, jsonObject);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("付款失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 分期付款
     */
    private void payByInstallment() {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/api/yeePay/hcc/getApplyURL");
        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.addParam("orderNumberAndTypes", payData.getOrderNumberAndTypes());
        params.addParam("amount", AppUtils.formatMoney(payData.getTotalMoney()));
        params.addParam("productCode", payData.getExtra());

        if (payData.getOrderType() == ORDER_TYPE_12) {
            params.addParam("totalPrice", payData.getExtra());
        }

        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("付款失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.getString("state").equals("success")) {
                            JSONObject data = jsonObject.getJSONObject("databody");
                            int fqState = data.getInt("state");
                            // Databody state 0 opens the returned URL with request 18; 1 asks the
                            // user to complete their identity details; other values show the raw
                            // state in the failure text.
                            switch (fqState) {
                                /*可以分期*/
                                case 0:
                                    PayWebFragment.open(MoneyPayFragment.this, data.getString("url"), 18);
                                    break;
                                /*需要完善用户资料*/
                                case 1:
                                    showCompleteInfoDialog();
                                    break;
                                default:
                                    Notify.show("付款失败 fqState=" + fqState);
                                    break;
                            }
                            return;
                        } else {
                            Notify.show(jsonObject.getString("msg"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("付款失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 完善资料对话框
     */
    private void showCompleteInfoDialog() {
        DoubleButtonDialog confirmDialog = DoubleButtonDialog.newInstance("请完善您的身份信息，并前往订单中心去付款", "放弃支付", "前往完善");
        confirmDialog.setCancelable(false);
        confirmDialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("autoActive", true);
                if (User.getUser().isLogin()) {
                    ActivityLauncher.startContainerWithArguments(getActivity(), MoneyMainFragment.class.getName(), "钱袋子", bundle);
                } else {
                    ActivityLauncher.startContainerIfLoggedIn(getActivity(), MoneyMainFragment.class.getName(), "钱袋子", bundle);
                }
                getActivity().finish();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show(getFragmentManager(), null);
    }

    /**
     * Delegates order creation to RxmUtils; the success value must be a String, which becomes the
     * order string for startLklPay. Failure only hides the loading indicator.
     */
    private void payByRxm() {
        RxmUtils.pay(getActivity(), payData.getOrderNumberAndTypes(), AppUtils.formatMoney(payData.getTotalMoney()), new RxmUtils.OnLoadingListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Object object) {
                startLklPay((String) object);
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

    private void startLklPay(String orderNumberAndTypes) {
        // Passes both the order string returned by RxmUtils and the original payData order string.
        LklPayFragment.openForResult(MoneyPayFragment.this, orderNumberAndTypes, payData.getOrderNumberAndTypes());
    }

    /**
     * Pays from the cash balance with the entered password. Success needs state success and a
     * databody status of ok; a databody with another status shows its msg, and a missing databody
     * shows the generic failure.
     */
    private void payByBalance(String password) {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/api/settlement/member/payMemberAccount");

        params.addParam("memberAccount", User.getUser().getUseraccount());
        params.addParam("customerName", User.getUser().getRealname());
        params.addParam("pwd", password);
        params.addParam("apAmount", AppUtils.formatMoney(payData.getTotalMoney()));
        params.addParam("orderNumberAndTypes", payData.getOrderNumberAndTypes());

        if (payData.getOrderType() == ORDER_TYPE_12) {
            params.addParam("totalPrice", payData.getExtra());
        }

        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("付款失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            JSONObject data = jsonObject.optJSONObject("databody");
                            if (data != null) {
                                if (data.optString("status").equalsIgnoreCase("ok")) {
                                    onPaySuccess();
                                } else {
                                    Notify.show(data.optString("msg"));
                                }
                            } else {
                                Notify.show("付款失败");
                            }
                            return;
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("付款失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 快钱支付
     */
    private void payByKuaiqian(String smsCode, String token) {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/api/settlement/kuaiqian/payDataFirstApi");
        params.addParam("cardNo", selectedCard.getBanknumber());
        params.addParam("expiredDate", selectedCard.getExpiredDate());
        params.addParam("cvv2", selectedCard.getCvv2());
        params.addParam("amount", AppUtils.formatMoney(payData.getTotalMoney()));
        params.addParam("externalRefNumber", serialNumber);
        params.addParam("customerId", selectedCard.getOrg());
        params.addParam("cardHolderName", selectedCard.getCradname());
        params.addParam("cardHolderId", selectedCard.getIdCard());
        params.addParam("phone", selectedCard.getMobile());
        params.addParam("validCode", smsCode);
        if (!TextUtils.isEmpty(token)) {
            params.addParam("token", token);
        }
        params.addParam("bankCode", selectedCard.getBank().getCode());
        // isBankType is 1 only for a card type equal to 储蓄卡 (case ignored); any other card type
        // sends 2.
        if (selectedCard.getCardType().equalsIgnoreCase("储蓄卡")) {
            params.addParam("isBankType", "1");
        } else {
            params.addParam("isBankType", "2");
        }
        params.addParam("orderNumberAndTypes", payData.getOrderNumberAndTypes());

        if (payData.getOrderType() == ORDER_TYPE_12) {
            params.addParam("totalPrice", payData.getExtra());
        }

        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("付款失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            JSONObject data = jsonObject.optJSONObject("databody");
                            handlePayResult(1, data);
                            return;
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("付款失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * @param payType 1，快钱支付；2，易宝支付
     */
    private void handlePayResult(int payType, JSONObject data) {
        if (data == null) {
            Notify.show("付款失败");
        } else {
            if (data.optString("responseCode").equalsIgnoreCase("00")) {
                switch (payType) {
                    case 1:
                        onPaySuccess();
                        break;
                    case 2:
                        PayWebFragment.open(MoneyPayFragment.this, data.optString("url"), 18);
                        break;
                    default:
                        break;
                }
            } else {
                String error = data.optString("responseTextMessage");
                if (!TextUtils.isEmpty(error) && !error.equals("null")) {
                    Notify.show(error);
                } else {
                    Notify.show("付款失败");
                }
            }
        }
    }

    /**
     * 验证是否设置了支付密码
     */
    private void checkPayPassword() {
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/member/account/valipaypwd");
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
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
                            JSONObject data = jsonObject.optJSONObject("databody");
                            if (data != null) {
                                if (data.optBoolean("pwd")) {
                                    refreshPayMethods();
                                } else {
                                    SingleButtonDialog2 dialog2 = SingleButtonDialog2.newMessageInstance("您还没有设置支付密码，请前往设置。", false);
                                    dialog2.setOnConfirmListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            jumpForResult(PayPasswordSettingFragment.class.getName(), "设置支付密码", 18);
                                        }
                                    });
                                    dialog2.show(getFragmentManager(), null);
                                }
                            }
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
     * 刷新支付方式
     */
    private void refreshPayMethods() {
        showFooter = true;
        bankCards.clear();
        bankCards.add(new ModelBankCard("wx", "微信支付"));
        bankCards.add(new ModelBankCard("kf", "快捷支付"));
        if (payData.getOrderType() != ORDER_TYPE_8) {
            if (balanceLayout != null) {
                balanceLayout.setVisibility(View.VISIBLE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Row layout is position 0 for the header (type 1), then one row per bankCards entry (type 3),
     * then the footer (type 2) only when showFooter is true and isFromFqzq is false.
     */
    public class PayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @SuppressLint("InflateParams")
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // View types 1 and 2 map to the header and footer layouts; every other value gets a
            // method row.
            switch (viewType) {
                case 1:
                    holder = new TopHolder(layoutInflater.inflate(R.layout.fragment_money_pay_top, null));
                    break;
                case 2:
                    holder = new FooterHolder(layoutInflater.inflate(R.layout.fragment_money_pay_footer, null));
                    break;
                default:
                    holder = new BankCardHolder(layoutInflater.inflate(R.layout.list_pay_bank_card, null));
                    break;
            }
            return holder;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 1:
                    TopHolder topHolder = (TopHolder) holder;
                    // The header shows the formatted total and balance and checks its icon only
                    // while the balance is the chosen method.
                    topHolder.totalText.setText(AppUtils.formatMoney(payData.getTotalMoney()) + "元");
                    topHolder.cashText.setText(AppUtils.formatMoney(MoneyAccount.getMoneyAccount().getBalance()) + "元");
                    if ("payCash".equals(selectedPayType)) {
                        topHolder.selectIcon.setImageResource(R.mipmap.icon_check_true);
                    } else {
                        topHolder.selectIcon.setImageResource(R.mipmap.icon_check_false);
                    }
                    break;
                case 2:
                    break;
                default:
                    // Minus one skips the header; the footer never reaches this branch because it
                    // has its own view type.
                    ModelBankCard bankCard = bankCards.get(position - 1);
                    bindBankCard((BankCardHolder) holder, bankCard);
                    break;
            }
        }

        /**
         * A row is checked when its id matches selectedCard and the balance is not chosen, so the
         * default "wx" selection shows as checked at first. Known ids get a fixed icon and texts;
         * any other id is a saved card showing its bank name, masked number and a bank icon loaded
         * from its URL.
         */
        private void bindBankCard(BankCardHolder holder, final ModelBankCard bankCard) {
            //选择状态
            if (bankCard.getId().equals(selectedCard.getId()) && !"payCash".equals(selectedPayType)) {
                holder.selectionIcon.setImageResource(R.mipmap.icon_check_true);
            } else {
                holder.selectionIcon.setImageResource(R.mipmap.icon_check_false);
            }
            holder.numberText.setTextColor(getResources().getColor(R.color.common_title));
            holder.recommendIcon.setVisibility(View.GONE);

            if (bankCard.getId().equals("wx")) {
                holder.bankImage.setImageResource(R.mipmap.wx_pay);
                holder.numberText.setText(bankCard.getCardType());
                holder.recommendIcon.setVisibility(View.VISIBLE);
                holder.typeText.setText("亿万用户的选择，更快更安全");
            } else if (bankCard.getId().equals("kf")) {
                holder.bankImage.setImageResource(R.mipmap.img_qddd_syt_kjzf);
                holder.numberText.setText("快捷支付");
                holder.typeText.setText("资金更安全，支付更便捷");
            } else if (bankCard.getId().equals("fqf")) {
                holder.bankImage.setImageResource(R.mipmap.img_qddd_syt_kjzf);
                holder.numberText.setText(bankCard.getCardType());
                holder.typeText.setText("0首付轻松分期");
            } else {
                holder.numberText.setText(bankCard.getBank().getName());
                holder.typeText.setText(maskCardNumber(bankCard.getBanknumber()));
                ImageLoader.load(getActivity(), bankCard.getBank().getIcon(), holder.bankImage);
            }
            // Tapping a row clears the balance choice and makes this card the selection, then
            // rebinds every row so only one icon stays checked.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPayType = "";
                    selectedCard = bankCard;
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Header plus methods, plus a footer when allowed: with 2 methods and showFooter true
            // outside fromFqzq the count is 4 (header, 2 methods, footer); with fromFqzq true it
            // stays 3.
            return bankCards.size() + (isFromFqzq ? 1 : (showFooter ? 2 : 1));
        }

        @Override
        public int getItemViewType(int position) {
            // Mirrors getItemCount: the last position is the footer only when the count included
            // one, and any other position greater than zero is a method row.
            return position == 0 ? 1 : (position == getItemCount() - 1 && !isFromFqzq && showFooter ? 2 : 3);
        }

        /**
         * Header row holding the total, the balance and the balance selection icon; its
         * constructor stores the balance row in the fragment's balanceLayout, so refreshPayMethods
         * can only reach it after a header has been created.
         */
        class TopHolder extends RecyclerView.ViewHolder {

            private TextView totalText;
            private ImageView selectIcon;
            private TextView cashText;

            TopHolder(View view) {
                super(view);
                totalText = (TextView) view.findViewById(R.id.pay_top_total);
                balanceLayout = (LinearLayout) view.findViewById(R.id.balance_layout);
                selectIcon = (ImageView) view.findViewById(R.id.balance_select);
                // Taps on the balance row go to the fragment's onClick under R.id.balance_layout,
                // which checks the balance before selecting it.
                balanceLayout.setOnClickListener(MoneyPayFragment.this);
                cashText = (TextView) view.findViewById(R.id.pay_cash);
            }
        }

        /**
         * Footer row whose hint text is an HTML-formatted string resource.
         */
        class FooterHolder extends RecyclerView.ViewHolder {

            private TextView hintText;

            FooterHolder(View view) {
                super(view);
                hintText = (TextView) view.findViewById(R.id.pay_hint);
                hintText.setText(Html.fromHtml(getResources().getString(R.string.pay_hint)));
            }
        }

        /**
         * Holds the views of one payment-method row for bindBankCard.
         */
        public class BankCardHolder extends RecyclerView.ViewHolder {

            private ImageView selectionIcon;
            private ImageView bankImage;
            private TextView numberText;
            private TextView typeText;
            private ImageView recommendIcon;

            public BankCardHolder(View view) {
                super(view);
                selectionIcon = (ImageView) view.findViewById(R.id.bank_card_bank_selection);
                bankImage = (ImageView) view.findViewById(R.id.bank_card_bank_image);
                recommendIcon = (ImageView) view.findViewById(R.id.bank_card_recommend);
                numberText = (TextView) view.findViewById(R.id.bank_card_number);
                typeText = (TextView) view.findViewById(R.id.bank_card_type);
            }
        }

        /**
         * Shows the last four characters after 尾号; numbers of four characters or fewer are shown
         * whole. For example 6222000012345678 gives 尾号5678 and 123 gives 尾号123. The number must
         * not be null.
         */
        String maskCardNumber(String number) {
            return number.length() > 4 ? "尾号" + number.substring(number.length() - 4, number.length()) : "尾号" + number;
        }
    }

    /**
     * Set to 1 before each WeChat attempt; onPageFinished raises it to 2 on the first finished
     * page, so further page loads in the same attempt do not trigger clickH5Pay again.
     */
    int payStep = 1;
    /**
     * Taken when the fragment is constructed; the package name, app label and the WebView below
     * all use it.
     */
    ObvaraApplication application = ObvaraApplication.getInstance();
    /**
     * Built with the application context and never added to a layout, so the payment page loads
     * off-screen.
     */
    WebView webView = new WebView(application);
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("weixin://wap/")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, 544);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        // evaluateJavascript exists only from API 19, hence the annotation.
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (payStep == 1) {
                payStep++;
                // Calls the page's clickH5Pay function once the first page has finished loading,
                // which starts the redirect that the client above intercepts.
                view.evaluateJavascript("javascript:clickH5Pay()", null);
            }
        }
    };

    /**
     * Posts the polling task; onDestroy clears it so no poll runs after the fragment is gone.
     */
    Handler handler = new Handler();
    /**
     * Polls the WeChat payment state for payReqNumber. It posts itself again after 2000 ms on
     * request failure, on an empty or unparsable body, on a non-success state or missing databody,
     * and while tradeState is USERPAYING. payState SUCCESS stops polling and completes the
     * payment; NOTPAY, PAYERROR and any other tradeState end the chain without a new post, and
     * PAYERROR also opens the order list with state 2. For example, two USERPAYING replies
     * followed by SUCCESS mean three requests about 2 s apart.
     */
    Runnable checkPayStateTask = new Runnable() {
        @Override
        public void run() {
            RequestParams params = new RequestParams();
            params.setUrl("http://pay.mall.example/api/H5/checkPayH5State");
            params.addParam("reqNumber", payReqNumber);
            HttpClient.request(getActivity(), params, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading("支付中...");
                }

                @Override
                protected void onFail(MissionMessage missionMessage) {
                    Notify.show(missionMessage.getMessage());
                    handler.postDelayed(checkPayStateTask, 2000);
                }

                @Override
                protected void onSuccess(RequestMessage requestMessage) {
                    if (!TextUtils.isEmpty(requestMessage.getResult())) {
                        try {
                            JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                            if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                                JSONObject data = jsonObject.optJSONObject("databody");
                                if (data != null) {
                                    if (data.optString("payState").equals("SUCCESS")) {
                                        hideLoading();
                                        // Removes any copy of the task still queued, so a stray
                                        // repeat cannot call onPaySuccess a second time.
                                        handler.removeCallbacks(checkPayStateTask);
                                        onPaySuccess();
                                    } else {
                                        switch (data.optString("tradeState")) {
                                            case "NOTPAY":
                                                Notify.show("取消支付");
                                                hideLoading();
                                                break;
                                            case "PAYERROR":
                                                hideLoading();
                                                Notify.show(data.optString("payMsg"));
                                                handler.removeCallbacks(checkPayStateTask);
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("state", 2);
                                                jumpAfterLogin(OrderMainFragment.class.getName(), "我的订单", bundle);
                                                break;
                                            case "USERPAYING":
                                                handler.postDelayed(checkPayStateTask, 2000);
                                                break;
                                            default:
                                                hideLoading();
                                                break;
                                        }
                                    }
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    handler.postDelayed(checkPayStateTask, 2000);
                }

                @Override
                protected void onFinish() {

                }
            });
        }
    };
}
