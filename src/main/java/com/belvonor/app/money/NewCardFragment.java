/*
 * Collects a new bank card's details for a withdrawal, checks them, asks for the pay password and
 * posts the withdrawal request. The amount text and day count come in as arguments and are sent on
 * unchanged. The bank and area pickers both open with request code 18 and return their choice as
 * JSON strings, with result 20 for a bank and 21 for a province and city. When the server confirms
 * the deposit, the hosting activity gets result 19 and finishes. Setup runs in the order onCreate,
 * readArguments, findViews, initViews, registerViews.
 */
package com.belvonor.app.money;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.dialog.PasswordListener;
import com.belvonor.app.dialog.PayPasswordDialog;
import com.belvonor.app.money.model.ModelBank;
import com.belvonor.app.money.model.ModelBankCard;
import com.belvonor.app.money.model.ModelTakeOutArea;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.TabEditView;
import com.belvonor.library.ui.widget.TabSelectView;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.IdCardValidator;
import obvara.consumer.view.Notify;

public class NewCardFragment extends LoadingFragment implements View.OnClickListener {

    private TabEditView nameEdit;
    private TabEditView idCardEdit;
    private TabEditView numberEdit;
    private LinearLayout privateLayout;
    private ImageView privateIcon;
    private LinearLayout publicLayout;
    private ImageView publicIcon;
    private TabSelectView bankSelect;
    private TabSelectView areaSelect;
    private TabEditView openBankEdit;
    private TextView confirmButton;
    /**
     * Held as text exactly as received under "amount"; it is shown in the password dialog and sent
     * as the "amount" parameter, and stays null if the argument is absent.
     */
    private String amountText;
    /**
     * Stays 0 when the "numOfDays" argument is absent; it is sent as a string with the request.
     */
    private int numOfDays;
    // 1 for a private account, 0 for a public one
    private int cardType;
    /**
     * bank, province and city start as models built with no data, so onClick and submit can call
     * getId on them; an empty id means nothing has been chosen yet.
     */
    private ModelBank bank;
    private ModelTakeOutArea province;
    private ModelTakeOutArea city;
    /**
     * Built only once every field has passed submit's checks; submitDeposit reads the card fields
     * from it.
     */
    private ModelBankCard bankCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_take_out_new_card);
        // readArguments must run before findViews, because initViews draws the type icons from
        // cardType, which readArguments sets to 1; otherwise the public option would show as
        // checked.
        readArguments();
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 18 is shared by both pickers, so the result code decides which selection
        // came back; any other code is ignored.
        switch (requestCode) {
            case 18:
                switch (resultCode) {
                    case 20:
                        try {
                            // If the JSON fails to parse, the error is only logged and the
                            // previous bank and its label stay as they were.
                            bank = new ModelBank(new JSONObject(data.getStringExtra("bank")));
                            bankSelect.getRightTextView().setText(bank.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 21:
                        try {
                            // If province parses but city does not, province is already replaced
                            // while city and the area label keep their old values.
                            province = new ModelTakeOutArea(new JSONObject(data.getStringExtra("province")));
                            city = new ModelTakeOutArea(new JSONObject(data.getStringExtra("city")));
                            areaSelect.getRightTextView().setText(province.getName() + " " + city.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("amount")) {
                amountText = bundle.getString("amount");
            }
            if (bundle.containsKey("numOfDays")) {
                numOfDays = bundle.getInt("numOfDays");
            }
        }
        // Private is the default each time the fragment is created, whatever was chosen before.
        cardType = 1;
        bank = new ModelBank();
        province = new ModelTakeOutArea();
        city = new ModelTakeOutArea();
    }

    @Override
    protected void findViews() {
        nameEdit = (TabEditView) findViewById(R.id.new_card_name);
        idCardEdit = (TabEditView) findViewById(R.id.new_card_id_card);
        numberEdit = (TabEditView) findViewById(R.id.new_card_number);
        privateLayout = (LinearLayout) findViewById(R.id.new_card_type_private);
        privateIcon = (ImageView) findViewById(R.id.new_card_type_private_state);
        publicLayout = (LinearLayout) findViewById(R.id.new_card_type_public);
        publicIcon = (ImageView) findViewById(R.id.new_card_type_public_state);
        bankSelect = (TabSelectView) findViewById(R.id.new_card_bank);
        areaSelect = (TabSelectView) findViewById(R.id.new_card_area);
        openBankEdit = (TabEditView) findViewById(R.id.new_card_open);
        confirmButton = (TextView) findViewById(R.id.new_card_confirm);

        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // The ID field allows at most 18 characters and uppercases input, so a trailing x is
        // stored as X; the key listener below accepts only digits and x or X.
        idCardEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), new InputFilter.AllCaps()});
        idCardEdit.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789xX"));
        // The card number accepts digits only and has no length limit.
        numberEdit.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        updateCardTypeIcons();
        // The button label, meaning "confirm withdrawal", is set here rather than in the layout.
        confirmButton.setText("确认提现");
    }

    @Override
    protected void registerViews() {
        privateLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        bankSelect.setOnClickListener(this);
        areaSelect.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle is made on every click; only the two picker branches fill it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.new_card_confirm:
                submit();
                break;
            case R.id.new_card_bank:
                // The bank picker receives the current card type (1 or 0) and the id of the bank
                // already chosen, which is empty on the first pick.
                bundle.putInt("bankType", cardType);
                bundle.putString("selectBankId", bank.getId());
                jumpForResult(BankSelectFragment.class.getName(), "选择所属银行", bundle, 18);
                break;
            case R.id.new_card_area:
                // Only selections that already have an id are handed back to the area picker, so
                // on the first open it gets an empty bundle.
                if (!TextUtils.isEmpty(province.getId())) {
                    bundle.putString("province", province.getJsonObject().toString());
                }
                if (!TextUtils.isEmpty(city.getId())) {
                    bundle.putString("city", city.getJsonObject().toString());
                }
                jumpForResult(AreaSelectFragment.class.getName(), "请选择银行卡开户区域", bundle, 18);
                break;
            case R.id.new_card_type_private:
                selectCardType(1);
                break;
            case R.id.new_card_type_public:
                selectCardType(0);
                break;
        }
    }

    /**
     * Only an actual change of type does anything. Switching clears the chosen bank, so submit
     * rejects the form until a bank is picked again; area and typed fields are kept.
     */
    private void selectCardType(int type) {
        if (type != cardType) {
            cardType = type;
            updateCardTypeIcons();
            bank = new ModelBank();
        }
    }

    private void updateCardTypeIcons() {
        if (cardType == 1) {
            privateIcon.setImageResource(R.mipmap.icon_check_true);
            publicIcon.setImageResource(R.mipmap.icon_check_false);
        } else {
            privateIcon.setImageResource(R.mipmap.icon_check_false);
            publicIcon.setImageResource(R.mipmap.icon_check_true);
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure with a single toast. The area check
     * reads the label text, which is filled only when the area picker returns result 21.
     */
    private void submit() {
        if (nameEdit.getEditText().length() == 0) {
            Notify.show("请输入名称");
        } else if (!IdCardValidator.isValid(idCardEdit.getEditText().getText().toString())) {
            Notify.show("请输入有效的身份证号");
        } else if (numberEdit.getEditText().length() == 0) {
            Notify.show("请输入银行卡号");
        } else if (TextUtils.isEmpty(bank.getId())) {
            Notify.show("请选择卡片所属银行");
        } else if (areaSelect.getRightTextView().length() == 0) {
            Notify.show("请选择开户区域");
        } else if (openBankEdit.getEditText().length() == 0) {
            Notify.show("请输入开户行信息");
        } else {
            bankCard = new ModelBankCard();
            bankCard.setBank(bank);
            bankCard.setBanknumber(numberEdit.getEditText().getText().toString());
            // The card type is sent as a text label (private or public withdrawal) rather than as
            // the 1 or 0 held in cardType.
            bankCard.setCardType(cardType == 1 ? "对私提现" : "对公提现");
            bankCard.setCradname(nameEdit.getEditText().getText().toString());
            bankCard.setIdCard(idCardEdit.getEditText().getText().toString());
            // The org field is the logged-in user's account name.
            bankCard.setOrg(User.getUser().getUseraccount());
            bankCard.setBandnameadds(openBankEdit.getEditText().getText().toString());
            // The password dialog is shown only after every field check has passed.
            askPayPassword();
        }
    }

    private void askPayPassword() {
        // The dialog message combines the amount text, e.g. "100.00" becomes "提现100.00元".
        PayPasswordDialog dialog = PayPasswordDialog.newInstance("输入密码", "提现" + amountText + "元", false);
        dialog.setListener(new PasswordListener() {
            @Override
            public void onPasswordInput(String password) {
                submitDeposit(password);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void submitDeposit(String password) {
        // An empty password sends nothing and shows no message.
        if (!TextUtils.isEmpty(password)) {
            RequestParams params = new RequestParams();
            params.setUrl("https://pay.ytlive.cn/member/account/deposit");
            params.setShowLoading(true);
            params.addParam("amount", amountText);
            params.addParam("bankcardid", bankCard.getId());
            params.addParam("bankid", bankCard.getBank().getId());
            params.addParam("bankType", bankCard.getCardType());
            params.addParam("bankcardnum", bankCard.getBanknumber());
            params.addParam("cardname", bankCard.getCradname());
            params.addParam("idcard", bankCard.getIdCard());
            params.addParam("banknameadds", bankCard.getBandnameadds());
            params.addParam("paypassword", password);
            // Area is sent as the two names joined by a hyphen, province first.
            params.addParam("area", province.getName() + "-" + city.getName());
            params.addParam("addressName", "");
            params.addParam("desc", "");
            params.addParam("numOfDays", "" + numOfDays);
            HttpClient.request(getActivity(), params, new RequestCallback() {

                @Override
                protected void onStart() {
                    // The loading indicator is shown here and hidden in onFinish, which runs
                    // whether the request succeeds or fails.
                    showLoading();
                }

                @Override
                protected void onFail(MissionMessage missionMessage) {
                    Notify.show("提现失败，请重试");
                }

                @Override
                protected void onSuccess(RequestMessage message) {
                    if (!TextUtils.isEmpty(message.getResult())) {
                        try {
                            JSONObject jsonObject = new JSONObject(message.getResult());
                            // Success needs both state "success" (any case) and a true
                            // databody.deposit. Only then does the activity get result 19 and
                            // finish, and the return skips the message handling below.
                            if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                                JSONObject databody = jsonObject.optJSONObject("databody");
                                if (databody != null) {
                                    if (databody.optBoolean("deposit")) {
                                        getActivity().setResult(19);
                                        getActivity().finish();
                                        return;
                                    }
                                }
                            }
                            // Any other reply, including state "success" with deposit false, is
                            // matched on its msg: a pay-password mention becomes a wrong-password
                            // toast, an ID-card mention becomes the invalid-ID toast, and anything
                            // else is shown as received.
                            if (jsonObject.optString("msg").contains("支付密码")) {
                                Notify.show("支付密码错误，请重试");
                            } else if (jsonObject.optString("msg").contains("身份证")) {
                                Notify.show("请输入有效的身份证号");
                            } else {
                                Notify.show(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is logged only, with no message to
                            // the user.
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
    }

}
