/*
 * Collects a new bank card (holder name, ID number, card number, card type, bank and reserved
 * phone) and uses it to pay the order passed in the fragment arguments. On submit the fields go
 * into a ModelBankCard, expiry and CVV2 are requested when needed, and the pay password is checked
 * on the server. After a good check, the bank's pay mode picks the route. Mode 1 opens an SMS step
 * whose result returns through onActivityResult and is submitted with the same serial number. Mode
 * 2 posts a one-key pay request and opens a web page from the returned url; both routes meet in
 * handlePayResult, and success reaches the host activity as result code 21.
 */
package com.belvonor.app.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.dialog.PasswordListener;
import com.belvonor.app.dialog.PayPasswordDialog;
import com.belvonor.app.money.BankSelectFragment;
import com.belvonor.app.money.model.ModelBank;
import com.belvonor.app.money.model.ModelBankCard;
import com.belvonor.app.money.model.MoneyAccount;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.library.ui.widget.TabEditView;
import com.belvonor.library.ui.widget.TabSelectView;
import com.belvonor.yitian.gogo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class NewCardFragment extends LoadingFragment implements View.OnClickListener {

    private TabEditView nameEdit, idCardEdit, cardNumberEdit, phoneEdit;
    private TabSelectView bankSelect;
    private TextView confirmButton;
    private LinearLayout cardTypeCxLayout, cardTypeXyLayout;
    private ImageView cardTypeCxState, cardTypeXyState;
    /**
     * 1 means debit and 2 means credit, as mapped to the card type label in submitNewCard.
     */
    private int cardType;
    /**
     * Starts as an empty ModelBank, whose empty id blocks submission until a bank is picked.
     */
    private ModelBank bank;
    private ModelBankCard bankCard;
    /**
     * Timestamp-based reference for one payment attempt, shared between the SMS route's start and
     * its final request through this field.
     */
    private String serialNumber = "";
    /**
     * Yields a 17-digit string down to milliseconds, used as the external reference number.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    /**
     * Defaults to an empty object so later calls still have a target when the "data" argument is
     * missing or unparsable.
     */
    private ModelPayData payData = new ModelPayData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_pay_new_card);

        // Must run before findViews, because initViews draws the card type icons from cardType,
        // which loadArguments sets.
        loadArguments();
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 18 is shared by bank selection, the SMS step and the pay web page, so the
        // result code tells which one answered.
        if (requestCode == 18) {
            switch (resultCode) {
                case 19:
                    // Result 19 comes from the SMS step and carries the code and token used to
                    // submit the final mode 1 payment.
                    verifyPayPassword(data.getStringExtra("smsCode"), data.getStringExtra("token"));
                    break;
                case 20:
                    try {
                        // The bank is assigned only after parsing succeeds, so a bad JSON string
                        // leaves the previous selection and label in place.
                        bank = new ModelBank(new JSONObject(data.getStringExtra("bank")));
                        bankSelect.getRightTextView().setText(bank.getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 21:
                    // The activity finishes only when the page reports success; otherwise the user
                    // stays on this form.
                    if (data.getBooleanExtra("paySuccess", false)) {
                        finishWithSuccess();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void loadArguments() {
        // Starts on the debit option so the icons and the stored card type agree from the first
        // draw.
        cardType = 1;
        bank = new ModelBank();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without a parsable "data" string the default payData is kept, and its total decides
            // whether submit does anything.
            if (bundle.containsKey("data")) {
                try {
                    payData = new ModelPayData(new JSONObject(bundle.getString("data")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void findViews() {
        nameEdit = (TabEditView) findViewById(R.id.new_card_name);
        idCardEdit = (TabEditView) findViewById(R.id.new_card_id_card);
        cardNumberEdit = (TabEditView) findViewById(R.id.new_card_number);
        cardTypeCxLayout = (LinearLayout) findViewById(R.id.new_card_type_cx);
        cardTypeCxState = (ImageView) findViewById(R.id.new_card_type_cx_state);
        cardTypeXyLayout = (LinearLayout) findViewById(R.id.new_card_type_xy);
        cardTypeXyState = (ImageView) findViewById(R.id.new_card_type_xy_state);
        bankSelect = (TabSelectView) findViewById(R.id.new_card_bank);
        phoneEdit = (TabEditView) findViewById(R.id.new_card_phone);
        confirmButton = (TextView) findViewById(R.id.new_card_confirm);
        // Called from here so both run only after every view field is found.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // ID numbers are capped at 18 characters of digits and x, and AllCaps turns a typed x into
        // X; phone numbers get 11 digits, and card numbers are digits only with no length cap.
        idCardEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), new InputFilter.AllCaps()});
        idCardEdit.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789xX"));
        phoneEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11), new InputFilter.AllCaps()});
        phoneEdit.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        cardNumberEdit.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        updateCardTypeIcons();
        confirmButton.setText("确认支付");
    }

    @Override
    protected void registerViews() {
        cardTypeCxLayout.setOnClickListener(this);
        cardTypeXyLayout.setOnClickListener(this);
        bankSelect.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the bank case puts anything in this bundle.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.new_card_type_cx:
                switchCardType(1);
                break;
            case R.id.new_card_type_xy:
                switchCardType(2);
                break;
            case R.id.new_card_bank:
                // Hands the current card type and selected bank id to the selection screen, whose
                // choice comes back as result 20.
                bundle.putInt("cardType", cardType);
                bundle.putString("selectBankId", bank.getId());
                jumpForResult(BankSelectFragment.class.getName(), "选择所属银行", bundle, 18);
                break;
            case R.id.new_card_confirm:
                submitNewCard();
                break;
            default:
                break;
        }
    }

    private void switchCardType(int cardType) {
        // Tapping the type already chosen does nothing; a real switch clears the bank and its
        // label, so a bank must be picked again.
        if (cardType != this.cardType) {
            this.cardType = cardType;
            updateCardTypeIcons();
            bank = new ModelBank();
            bankSelect.getRightTextView().setText("");
        }
    }

    /**
     * Any value other than 1 shows the credit option as checked.
     */
    private void updateCardTypeIcons() {
        if (cardType == 1) {
            cardTypeCxState.setImageResource(R.mipmap.icon_check_true);
            cardTypeXyState.setImageResource(R.mipmap.icon_check_false);
        } else {
            cardTypeCxState.setImageResource(R.mipmap.icon_check_false);
            cardTypeXyState.setImageResource(R.mipmap.icon_check_true);
        }
    }

    private void submitNewCard() {
        // Only emptiness is checked, in this order, and the first empty field shows its prompt and
        // stops submission; formats and lengths are not validated here.
        if (nameEdit.getEditText().length() == 0) {
            Notify.show("请输入名称");
            return;
        }
        if (idCardEdit.getEditText().length() == 0) {
            Notify.show("请输入身份证号");
            return;
        }
        if (cardNumberEdit.getEditText().length() == 0) {
            Notify.show("请输入银行卡号");
            return;
        }
        if (TextUtils.isEmpty(bank.getId())) {
            Notify.show("请选择卡片所属银行");
            return;
        }
        if (phoneEdit.getEditText().length() == 0) {
            Notify.show("请输入银行预留手机号");
            return;
        }

        // A new card object is built on every submit and carries the form values through all later
        // dialogs and callbacks.
        bankCard = new ModelBankCard();
        bankCard.setBank(bank);
        bankCard.setBanknumber(cardNumberEdit.getEditText().getText().toString());
        // The type is stored as a Chinese label; later steps test it with contains("信用") and
        // equalsIgnoreCase("储蓄卡"), so these texts must stay in step.
        bankCard.setCardType(cardType == 1 ? "储蓄卡" : "信用卡");
        bankCard.setCradname(nameEdit.getEditText().getText().toString());
        bankCard.setIdCard(idCardEdit.getEditText().getText().toString());
        // The logged-in user's account is stored as org and later sent as customerId.
        bankCard.setOrg(User.getUser().getUseraccount());
        bankCard.setMobile(phoneEdit.getEditText().getText().toString());

        checkExpiryThenPay();
    }

    private void checkExpiryThenPay() {
        // With a total of zero or less the method returns without any message or request.
        if (payData.getTotalMoney() > 0) {
            if (bankCard.getBank().getPayMode() == 1) {
                // credit cards in pay mode 1 need expiry date and CVV2 first
                if (bankCard.getCardType().contains("信用")) {
                    // For debit cards, or banks not in pay mode 1, this dialog is skipped, so
                    // expiry and CVV2 stay at whatever the new card object holds when sent.
                    CardInfoDialog cardInfoDialog = CardInfoDialog.newInstance();
                    cardInfoDialog.setListener(new CardInfoDialog.CardInfoListener() {
                        @Override
                        public void onInput(String expiredDate, String cvv2) {
                            bankCard.setExpiredDate(expiredDate);
                            bankCard.setCvv2(cvv2);
                            showPasswordDialog();
                        }
                    });
                    cardInfoDialog.show(getFragmentManager(), null);
                } else {
                    showPasswordDialog();
                }
            } else {
                showPasswordDialog();
            }
        }
    }

    private void showPasswordDialog() {
        PayPasswordDialog passwordDialog = PayPasswordDialog.newInstance("输入密码", false);
        passwordDialog.setListener(new PasswordListener() {
            @Override
            public void onPasswordInput(String password) {
                // An empty password closes the flow silently without a request.
                if (!TextUtils.isEmpty(password)) {
                    verifyPayPassword(password);
                }
            }
        });
        passwordDialog.show(getFragmentManager(), null);
    }

    /**
     * Sends the user's cache key, pay account and password; only a true "vli" in the reply lets
     * the payment continue.
     */
    private void verifyPayPassword(String password) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://pay.shop.example/api/member/account/validatepaypwd");
        requestParams.addParam("sn", User.getUser().getCacheKey());
        requestParams.addParam("payaccount", MoneyAccount.getMoneyAccount().getPayaccount());
        requestParams.addParam("paypwd", password);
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
                        // State is matched case-insensitively; any other state shows the server's
                        // msg text.
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            JSONObject dataObject = jsonObject.optJSONObject("databody");
                            // A success reply without databody shows nothing, since the return
                            // below still runs.
                            if (dataObject != null) {
                                if (dataObject.optBoolean("vli")) {
                                    switch (bankCard.getBank().getPayMode()) {
                                        case 1:
                                            // The serial is made here and passed to the SMS
                                            // screen; the later submit reads the same field, so it
                                            // must not change in between.
                                            serialNumber = dateFormat.format(new Date(System.currentTimeMillis()));
                                            Bundle bundle = new Bundle();
                                            bundle.putString("bankCard", bankCard.toJsonObject().toString());
                                            bundle.putString("serialNumber", serialNumber);
                                            // The SMS screen also receives the full card as JSON
                                            // and the total to pay.
                                            bundle.putDouble("totalMoney", payData.getTotalMoney());
                                            jumpForResult(PaySmsFragment.class.getName(), "短信验证", bundle, 18);
                                            break;
                                        case 2:
                                            payOnline();
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    Notify.show("支付密码错误");
                                }
                            }
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                        }
                        // Skips the generic failure notice, which is left for an empty result or a
                        // JSON parse error.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("验证支付密码失败，请重试");
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("验证支付密码失败，请重试");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

        });
    }


    private void payOnline() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://pay.shop.example/member/yeePay/pay/onKeyPay");
        requestParams.setShowLoading(true);
        requestParams.addParam("pan", bankCard.getBanknumber());
        requestParams.addParam("expiredDate", bankCard.getExpiredDate());
        requestParams.addParam("cvv2", bankCard.getCvv2());
        requestParams.addParam("amount", decimalFormat.format(payData.getTotalMoney()));
        // Each call creates a new serial, so a retry counts as a new payment attempt.
        serialNumber = dateFormat.format(new Date(System.currentTimeMillis()));
        requestParams.addParam("externalRefNumber", serialNumber);
        requestParams.addParam("customerId", bankCard.getOrg());//机构号
        requestParams.addParam("cardHolderName", bankCard.getCradname());
        requestParams.addParam("cardHolderId", bankCard.getIdCard());
        requestParams.addParam("phoneNO", bankCard.getMobile());
        requestParams.addParam("bankid", bankCard.getBank().getId());
        requestParams.addParam("bankType", bankCard.getCardType());//卡类型
        requestParams.addParam("orderNumberAndTypes", payData.getOrderNumberAndTypes());
        requestParams.addParam("productname", payData.getPayDetail());
        HttpClient.execute(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject resultObject = new JSONObject(requestMessage.getResult());

                        // A reply with no state key is treated as the pay result itself; with
                        // state, success hands databody on and anything else shows msg.
                        if (resultObject.has("state")) {
                            if (resultObject.optString("state").equals("success")) {
                                JSONObject dataObject = resultObject.optJSONObject("databody");
                                // Pay mode 2 makes handlePayResult open the returned url instead
                                // of finishing.
                                handlePayResult(2, dataObject);
                            } else {
                                Notify.show(resultObject.optString("msg"));
                            }
                        } else {
                            handlePayResult(2, resultObject);
                        }
                        return;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("付款失败");
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("付款失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

        });
    }

    /**
     * Submits the mode 1 payment with the SMS code, reusing the serial number created before the
     * SMS step; the token is added only when non-empty.
     */
    private void verifyPayPassword(String smsCode, String token) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("https://pay.shop.example/api/settlement/kuaiqian/payDataFirstApi");

        requestParams.addParam("cardNo", bankCard.getBanknumber());
        requestParams.addParam("expiredDate", bankCard.getExpiredDate());
        requestParams.addParam("cvv2", bankCard.getCvv2());
        requestParams.addParam("amount", decimalFormat.format(payData.getTotalMoney()));
        requestParams.addParam("externalRefNumber", serialNumber);
        requestParams.addParam("customerId", bankCard.getOrg());//机构号
        requestParams.addParam("cardHolderName", bankCard.getCradname());
        requestParams.addParam("cardHolderId", bankCard.getIdCard());
        requestParams.addParam("phone", bankCard.getMobile());
        requestParams.addParam("validCode", smsCode);
        if (!TextUtils.isEmpty(token)) {
            requestParams.addParam("token", token);
        }
        requestParams.addParam("bankCode", bankCard.getBank().getCode());
        // "储蓄卡" gives "1"; every other label, including credit, gives "2".
        if (bankCard.getCardType().equalsIgnoreCase("储蓄卡")) {
            requestParams.addParam("isBankType", "1");//1：储蓄卡；2：信用卡
        } else {
            requestParams.addParam("isBankType", "2");//1：储蓄卡；2：信用卡
        }
        requestParams.addParam("orderNumberAndTypes", payData.getOrderNumberAndTypes());
        HttpClient.execute(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {


                        // Same reply handling as the password check: a success state passes
                        // databody, which may be null, to handlePayResult.
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            JSONObject resultObject = jsonObject.optJSONObject("databody");
                            handlePayResult(1, resultObject);
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("付款失败");
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("付款失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

        });
    }

    /**
     * Response code "00" means success: mode 1 finishes the activity at once, while mode 2 opens
     * the web page under request code 18 and waits for result 21; a null result or any other code
     * shows a failure.
     */
    private void handlePayResult(int payMode, JSONObject resultObject) {
        if (resultObject == null) {
            Notify.show("付款失败");
        } else {
            if (resultObject.optString("responseCode").equalsIgnoreCase("00")) {
                switch (payMode) {
                    case 1:
                        finishWithSuccess();
                        break;
                    case 2:
                        PayWebFragment.open(this, resultObject.optString("url"), 18);
                        break;
                    default:
                        break;
                }
            } else {
                String errorMsg = resultObject.optString("responseTextMessage");
                // The literal text "null" counts as no message, so the generic failure text is
                // shown instead.
                if (TextUtils.isEmpty(errorMsg) || errorMsg.equals("null")) {
                    Notify.show("付款失败");
                } else {
                    Notify.show(errorMsg);
                }
            }
        }
    }

    /**
     * Sets result 21 with paySuccess true on the host activity and closes it, the same pair
     * onActivityResult checks for the web page step.
     */
    private void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra("paySuccess", true);
        getActivity().setResult(21, intent);
        getActivity().finish();
    }

}
