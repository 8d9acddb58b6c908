/*
 * Collects a bank card in two round trips: the bank comes back from BankSelectFragment as JSON,
 * then the checked form goes to BindCardCodeFragment, and only the code that screen returns starts
 * the bind request. The same getCardBundle gives both the code screen's arguments and the bind
 * request's parameters, so its keys double as the server's field names. Request codes 18 and 19
 * tell the two returns apart in onActivityResult. Every step reads the views afresh rather than
 * keeping copies of the typed values.
 */
package com.belvonor.app.money;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvonor.app.money.model.ModelBank;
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
import obvara.consumer.util.IdCardValidator;
import obvara.consumer.view.Notify;

/**
 * 添加银行卡: the bank (BankSelectFragment), the card type, the card number, its holder and branch;
 * the bank's SMS check (BindCardCodeFragment) comes next, and with its code the card is bound.
 * Finishes with result 20 once bound, which the card lists that open it read as "reload".
 */
public class BankCardBindFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * Set only in the bind request's success branch, just before the activity finishes.
     */
    public static final int RESULT_BOUND = 20;

    private static final int REQUEST_BANK = 18;
    private static final int REQUEST_CODE = 19;

    private TextView bankText;
    private RadioButton creditRadio;
    private EditText numberInput, nameInput, idCardInput, branchInput;

    /**
     * Holds the chosen bank; its id feeds checkInput, the picker request and the bind request.
     */
    private ModelBank bank = new ModelBank();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bank_card_bind);
        findViews();
    }

    @Override
    protected void findViews() {
        bankText = (TextView) findViewById(R.id.bank_bind_bank);
        creditRadio = (RadioButton) findViewById(R.id.bank_bind_type_credit);
        numberInput = (EditText) findViewById(R.id.bank_bind_number);
        nameInput = (EditText) findViewById(R.id.bank_bind_name);
        idCardInput = (EditText) findViewById(R.id.bank_bind_idcard);
        branchInput = (EditText) findViewById(R.id.bank_bind_branch);
        registerViews();
    }

    @Override
    protected void registerViews() {
        bankText.setOnClickListener(this);
        findViewById(R.id.bank_bind_confirm).setOnClickListener(this);
    }

    /**
     * 1 for a savings card, 2 for a credit card: the type BankSelectFragment lists banks for.
     */
    private int getCardType() {
        return creditRadio.isChecked() ? 2 : 1;
    }

    private String getCardTypeName() {
        return creditRadio.isChecked() ? "信用卡" : "储蓄卡";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_bind_bank:
                Bundle bundle = new Bundle();
                // The picker gets the card type from the radio at the moment of the tap; switching
                // the type afterwards does not clear a bank already chosen.
                bundle.putInt("cardType", getCardType());
                bundle.putString("selectBankId", bank.getId());
                jumpForResult(BankSelectFragment.class.getName(), "选择所属银行", bundle, REQUEST_BANK);
                break;
            case R.id.bank_bind_confirm:
                if (checkInput()) {
                    requestSmsCheck();
                }
                break;
        }
    }

    /**
     * Checks fields top to bottom and shows only the first problem, returning true just when all
     * pass. The card number must be 12 to 19 digits after trimming, so 16 digits pass while 11
     * digits, or a number with spaces inside, fail. The ID number goes through IdCardValidator;
     * the other text fields only need to be non-empty.
     */
    private boolean checkInput() {
        String number = numberInput.getText().toString().trim();
        if (TextUtils.isEmpty(bank.getId())) {
            Notify.show("请选择所属银行");
        } else if (!number.matches("\\d{12,19}")) {
            Notify.show("请输入正确的银行卡号");
        } else if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            Notify.show("请输入持卡人姓名");
        } else if (!IdCardValidator.isValid(idCardInput.getText().toString().trim())) {
            Notify.show("请输入正确的身份证号");
        } else if (TextUtils.isEmpty(branchInput.getText().toString().trim())) {
            Notify.show("请输入开户支行");
        } else {
            return true;
        }
        return false;
    }

    /**
     * The keys BindCardCodeFragment reads; it asks the bank for the code and returns it (result 19).
     */
    private Bundle getCardBundle() {
        // Values are trimmed here too, so the code screen and the bind request get the same
        // strings that checkInput tested.
        Bundle bundle = new Bundle();
        bundle.putString("bankid", bank.getId());
        bundle.putString("bankcardtype", getCardTypeName());
        bundle.putString("banknumber", numberInput.getText().toString().trim());
        bundle.putString("cardname", nameInput.getText().toString().trim());
        bundle.putString("cardid", idCardInput.getText().toString().trim());
        bundle.putString("banknameadds", branchInput.getText().toString().trim());
        return bundle;
    }

    private void requestSmsCheck() {
        jumpForResult(BindCardCodeFragment.class.getName(), "短信验证", getCardBundle(), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs its own request code and the result the opened screen sets (20 from
        // the picker, 19 from the code screen); a back press or null data is ignored.
        if (requestCode == REQUEST_BANK && resultCode == 20 && data != null) {
            try {
                // If the extra does not parse as JSON, the previous bank and its label stay as
                // they were.
                bank = new ModelBank(new JSONObject(data.getStringExtra("bank")));
                bankText.setText(bank.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE && resultCode == 19 && data != null) {
            bind(data.getStringExtra("code"));
        }
    }

    /**
     * Rebuilds the card fields from the views at the moment the code comes back and copies every
     * bundle key as a request parameter of the same name. It then adds the session key and the
     * member account, and the code last.
     */
    private void bind(String code) {
        Bundle card = getCardBundle();
        RequestParams params = new RequestParams();
        params.setUrl("http://pay.mall.example/member/bank/bindbankcardTTS");
        params.addParam("sn", User.getUser().getCacheKey());
        params.addParam("memberid", User.getUser().getUseraccount());
        for (String key : card.keySet()) {
            params.addParam(key, card.getString(key));
        }
        params.addParam("code", code);
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("绑定银行卡失败，请稍候再试");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // A non-empty JSON reply decides the outcome: state success, in any letter case,
                // binds and finishes; any other state shows the server's msg; both paths return.
                // An empty or unparseable reply falls through to the generic failure notice.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestMessage.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                            Notify.show("银行卡绑定成功");
                            // The result is set before finish so the opener receives it.
                            getActivity().setResult(RESULT_BOUND);
                            getActivity().finish();
                        } else {
                            Notify.show(jsonObject.optString("msg"));
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("绑定银行卡失败，请稍候再试");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }
}
