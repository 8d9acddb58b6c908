/*
 * Collects the branch details and opening area for a bank card that lacks them, then submits a
 * withdrawal using those details and a payment password. The card data and the amount arrive as
 * fragment arguments, which are read in onCreate before the views are bound; the card summary is
 * filled in once the view exists. Tapping the area row opens an area picker for a result, and the
 * province and city it returns are kept in two models for the request. Tapping commit checks both
 * inputs, asks for the password in a dialog and posts the deposit request; on success the host
 * activity finishes with result code 19.
 */
package com.belvonor.app.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.dialog.PasswordListener;
import com.belvonor.app.dialog.PayPasswordDialog;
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
import obvara.consumer.util.ImageLoader;
import obvara.consumer.view.Notify;

public class TakeOutBankInfoFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * The amount stays the string it was passed as. It is sent unchanged in the request and shown
     * in the password dialog title.
     */
    private String amount;
    private int numOfDays;
    /**
     * cardBankNumber only feeds the tail-digit display, while bankCardNum is what the request
     * sends; the list screen fills both from the same card number.
     */
    private String cardName;
    private String cardBankBranch;
    private String cardBankNumber;
    private String cardIcon;
    private String bankCardId;
    private String bankId;
    private String bankCardNum;
    private String cardholderName;
    private String idCard;
    private String bankType;

    /**
     * These start as empty models until the picker returns. Their ids decide whether the current
     * selection is handed back to the picker, and their names form the area parameter.
     */
    private ModelTakeOutArea provinceArea = new ModelTakeOutArea();
    private ModelTakeOutArea cityArea = new ModelTakeOutArea();

    private ImageView bankIconView;
    private TextView bankNameView;
    private TextView bankNumberView;
    private TabEditView openInfoView;
    private TabSelectView areaView;
    private TextView commitView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before findViews, because findViews searches the contentView
        // this call sets.
        setContentView(R.layout.fragment_money_take_out_bank_info);
        readArguments();
        findViews();
    }

    /**
     * Each key is copied only when it is present, so an absent key leaves the field null, or zero
     * for numOfDays. The keys match the ones the list screen writes, including its differing
     * spellings for the branch and the holder name.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("cardIcon")) {
                cardIcon = bundle.getString("cardIcon");
            }
            if (bundle.containsKey("cardName")) {
                cardName = bundle.getString("cardName");
            }
            if (bundle.containsKey("cardBandnameadds")) {
                cardBankBranch = bundle.getString("cardBandnameadds");
            }
            if (bundle.containsKey("cardBanknumber")) {
                cardBankNumber = bundle.getString("cardBanknumber");
            }
            if (bundle.containsKey("amount")) {
                amount = bundle.getString("amount");
            }
            if (bundle.containsKey("bankcardid")) {
                bankCardId = bundle.getString("bankcardid");
            }
            if (bundle.containsKey("bankid")) {
                bankId = bundle.getString("bankid");
            }
            if (bundle.containsKey("bankType")) {
                bankType = bundle.getString("bankType");
            }
            if (bundle.containsKey("bankcardnum")) {
                bankCardNum = bundle.getString("bankcardnum");
            }
            if (bundle.containsKey("cardname")) {
                cardholderName = bundle.getString("cardname");
            }
            if (bundle.containsKey("idcard")) {
                idCard = bundle.getString("idcard");
            }
            if (bundle.containsKey("numOfDays")) {
                numOfDays = bundle.getInt("numOfDays");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Filling the views waits until here, after onCreate has both read the arguments and bound
        // the views.
        showCardInfo();
    }

    @Override
    protected void findViews() {
        bankIconView = (ImageView) contentView.findViewById(R.id.bank_card_bank_icon);
        bankNameView = (TextView) contentView.findViewById(R.id.bank_card_bank_name);
        bankNumberView = (TextView) contentView.findViewById(R.id.bank_card_number);
        openInfoView = (TabEditView) contentView.findViewById(R.id.take_out_open_info);
        areaView = (TabSelectView) contentView.findViewById(R.id.take_out_area_info);
        commitView = (TextView) contentView.findViewById(R.id.take_out_commit_info);
        // Listeners are attached from here, so they are set only after every view reference has
        // been found.
        registerViews();
    }

    @Override
    protected void registerViews() {
        areaView.setOnClickListener(this);
        commitView.setOnClickListener(this);
    }

    private void showCardInfo() {
        ImageLoader.loadImage(getActivity(), cardIcon, bankIconView);
        bankNameView.setText(cardName);
        openInfoView.getEditText().setText(cardBankBranch);
        // Only the last four characters are shown. For example, "6222001234" has 10 characters, so
        // the substring starts at index 6 and gives "1234". A number of four or fewer characters
        // is shown whole.
        if (cardBankNumber.length() > 4) {
            bankNumberView.setText("尾号 " + cardBankNumber.substring(cardBankNumber.length() - 4));
        } else {
            bankNumberView.setText("尾号 " + cardBankNumber);
        }
    }

    /**
     * The current selection is passed back as JSON only when a model has a non-empty id, so the
     * first open sends an empty bundle. Request code 18 is matched again in onActivityResult.
     */
    private void jumpToAreaSelect() {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(provinceArea.getId())) {
            bundle.putString("province", provinceArea.getJsonObject().toString());
        }
        if (!TextUtils.isEmpty(cityArea.getId())) {
            bundle.putString("city", cityArea.getJsonObject().toString());
        }
        jumpForResult(AreaSelectFragment.class.getName(), "请选择银行卡开户区域", bundle, 18);
    }

    /**
     * Both the branch text and the area label must be non-empty. The area check reads the label
     * rather than the models, so it passes only after a successful pick has written that label.
     */
    private void checkAndCommit() {
        if (openInfoView.getEditText().length() == 0) {
            Notify.show("请输入开户行信息");
        } else if (TextUtils.isEmpty(areaView.getRightTextView().getText().toString())) {
            Notify.show("请选择转出银行卡的开户区域");
        } else {
            showPasswordDialog();
        }
    }

    private void showPasswordDialog() {
        PayPasswordDialog dialog = PayPasswordDialog.newInstance("输入密码", "提现" + amount + "元", false);
        dialog.setListener(new PasswordListener() {
            @Override
            public void onPasswordInput(String input) {
                // 提现
                withdraw(input);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Nothing is sent when the password is empty. The branch sent is the current edit text, which
     * may differ from the value it was prefilled with. The area is sent as the province name, a
     * hyphen, then the city name; addressName and desc are always empty, and numOfDays goes as a
     * decimal string.
     */
    private void withdraw(String passwod) {
        if (!TextUtils.isEmpty(passwod)) {
            RequestParams params = new RequestParams();
            params.setUrl("https://pay.shop.example/member/account/deposit");
            params.setShowLoading(true);
            params.addParam("amount", amount);
            params.addParam("bankcardid", bankCardId);
            params.addParam("bankid", bankId);
            params.addParam("bankType", bankType);
            params.addParam("bankcardnum", bankCardNum);
            params.addParam("cardname", cardholderName);
            params.addParam("idcard", idCard);
            params.addParam("banknameadds", openInfoView.getEditText().getText().toString());
            params.addParam("paypassword", passwod);
            params.addParam("area", provinceArea.getName() + "-" + cityArea.getName());
            params.addParam("addressName", "");
            params.addParam("desc", "");
            params.addParam("numOfDays", numOfDays + "");
            HttpClient.execute(getActivity(), params, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading();
                }

                @Override
                protected void onSuccess(RequestMessage result) {
                    // Only a databody with deposit true counts as success. A success state without
                    // it falls to the same message handling as a failure state. When msg contains
                    // the password phrase, a fixed retry message replaces the server text. An
                    // empty body or unparsable JSON shows nothing.
                    if (!TextUtils.isEmpty((result.getResult()))) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getResult());
                            if (jsonObject.optString("state").equalsIgnoreCase("success")) {
                                JSONObject data = jsonObject.optJSONObject("databody");
                                if (data != null && data.optBoolean("deposit")) {
                                    // Result code 19 is what the list screen watches for, so that
                                    // it closes its own activity as well.
                                    getActivity().setResult(19);
                                    getActivity().finish();
                                } else {
                                    if (jsonObject.optString("msg").contains("支付密码")) {
                                        Notify.show("支付密码错误，请重试");
                                    } else {
                                        Notify.show(jsonObject.optString("msg"));
                                    }
                                }
                            } else {
                                if (jsonObject.optString("msg").contains("支付密码")) {
                                    Notify.show("支付密码错误，请重试");
                                } else {
                                    Notify.show(jsonObject.optString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onFail(MissionMessage missionMessage) {
                    // A transport failure shows a generic message, and onFinish then hides the
                    // loading state on both paths.
                    Notify.show("提现失败，请重试");
                }

                @Override
                protected void onFinish() {
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.take_out_area_info:
                jumpToAreaSelect();
                break;
            case R.id.take_out_commit_info:
                checkAndCommit();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only result 21 from the area picker is handled. Its province and city extras are JSON
        // strings rebuilt into models, and the label shows the two names separated by a space. A
        // parse error keeps the previous selection and label.
        if (requestCode == 18) {
            switch (resultCode) {
                case 21: // area
                    try {
                        provinceArea = new ModelTakeOutArea(new JSONObject(intent.getStringExtra("province")));
                        cityArea = new ModelTakeOutArea(new JSONObject(intent.getStringExtra("city")));
                        areaView.getRightTextView().setText(provinceArea.getName() + " " + cityArea.getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

}
