/*
 * Shows a bottom-anchored dialog where the user picks one of several installment plans for a
 * product and confirms it. newInstance packs the total amount and a raw JSON response into the
 * arguments. onCreate parses them into a map of plans keyed by zero-based index, then inflates the
 * layout and wires the views. When the plan selector reports a position, onSelectPart fills the
 * amount and detail texts and remembers that plan's product code. The buy button passes that code
 * to the OnBuyListener and then dismisses the dialog.
 */
package com.belvonor.app.product;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.dialog.BaseDialog;
import com.belvonor.app.product.model.ModelInstallment;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.library.ui.widget.InstallmentView;
import com.belvonor.yitian.gogo.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.tools.ScreenUtils;
import obvara.consumer.product.ui.WebFragment;

public class InstallmentDialog extends BaseDialog implements View.OnClickListener, InstallmentView.OnSelectPartListener {

    /**
     * Keys 0..11 hold the plans from response keys "1".."12"; the map stays empty when the JSON is
     * missing, blank, not successful or has no databody.
     */
    private HashMap<Integer, ModelInstallment> installments;
    private TextView infoText, totalMoneyText, detailText, buyButton;
    private InstallmentView installmentView;
    private ImageView closeButton;

    private OnBuyListener buyListener;

    /**
     * Null until a plan is selected, and passed to onBuy as it is.
     */
    private String productCode;
    /**
     * Stays 0 when the argument is absent.
     */
    private double totalMoney;

    public interface OnBuyListener {
        void onBuy(String productCode);
    }

    /**
     * The bundle keys "totalMoney" and "json" must match the keys read back in initFields.
     */
    public static InstallmentDialog newInstance(double totalMoney, String jsonString) {
        Bundle bundle = new Bundle();
        bundle.putDouble("totalMoney", totalMoney);
        bundle.putString("json", jsonString);
        InstallmentDialog fragment = new InstallmentDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are filled before initViews, which registers the selector listener and selects
        // position 0, so the map and amount already exist when a selection is handled.
        initFields();
        setContentView(inflater.inflate(R.layout.dialog_fenqi, null));
        initViews();
    }

    private void initFields() {
        installments = new HashMap<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("json")) {
                parseInstallments(bundle.getString("json"));
            }
            if (bundle.containsKey("totalMoney")) {
                totalMoney = bundle.getDouble("totalMoney");
            }
        }
    }

    private void parseInstallments(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                // The state must equal "success", ignoring case; any other state leaves the map
                // empty.
                if (json.optString("state").equalsIgnoreCase("success")) {
                    json = json.optJSONObject("databody");
                    if (json != null) {
                        // Plans are keyed "1".."12" in the response, stored here by zero-based index
                        for (int i = 0; i < 12; i++) {
                            // A missing key makes optJSONObject return null, and the model is
                            // still stored, so once databody exists all 12 keys are present and
                            // containsKey fails only for positions outside 0..11.
                            installments.put(i, new ModelInstallment(json.optJSONObject("" + (i + 1))));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The title feature is requested before setContentView, as Android requires for window
        // features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // The content spans the full screen width and wraps its height; with bottom gravity it
        // sits as a sheet along the screen's bottom edge.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Uses the contentView set by setContentView in onCreate, which has to run before this
        // method.
        dialog.setContentView(contentView, layoutParams);
        return dialog;
    }

    @Override
    protected void initViews() {
        infoText = (TextView) findView(R.id.fenqi_info);
        totalMoneyText = (TextView) findView(R.id.fenqi_total_moeny);
        installmentView = (InstallmentView) findView(R.id.fenqi_list);
        detailText = (TextView) findView(R.id.fenqi_detail);
        buyButton = (TextView) findView(R.id.fenqi_buy);
        buyButton = (TextView) findView(R.id.fenqi_buy);
        closeButton = (ImageView) findView(R.id.dialog_close);
        initListeners();
    }

    @Override
    protected void initListeners() {
        infoText.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        installmentView.setOnSelectPartListener(this);
        // Selection happens after the listener is set, so the choice can reach onSelectPart.
        installmentView.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fenqi_info:
                WebFragment.open(getActivity(), "易田分期付", "http://up.shop.example/fenqiPayIntro.html");
                break;
            case R.id.fenqi_buy:
                if (buyListener != null) {
                    // If nothing was selected, productCode is still null and is passed as null.
                    buyListener.onBuy(productCode);
                }
                // The dialog closes after a buy click whether or not a listener is set.
                dismiss();
                break;
            case R.id.dialog_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onSelectPart(InstallmentView installmentView, int position) {
        // Example: position 2 reads the plan parsed from response key "3"; an empty map leaves the
        // texts unchanged.
        if (installments.containsKey(position)) {
            ModelInstallment installment = installments.get(position);
            productCode = installment.getProductCode();
            double downPayment = installment.getDownPayment();
            // The down-payment line is appended only when the amount is above 0.
            totalMoneyText.setText("商品金额：" + AppUtils.formatMoney(totalMoney) + (downPayment > 0.0 ? "\n\n首付：" + AppUtils.formatMoney(downPayment) : ""));
            detailText.setText("分期数：" + installment.getStagesCount() + "期"
                    + "\n\n每月还款：" + AppUtils.formatDecimal(installment.getEachPayAmount()) + "元"
                    + "\n\n每月利息：" + (installment.getStagesCount() == 1 ? "30天免息" : (AppUtils.formatDecimal(installment.getEachFee()) + "元/期"))
                    + "\n\n实付金额：" + AppUtils.formatMoney(installment.getTotalPayPrice())
            );
        }
    }

    public void setOnBuyListener(OnBuyListener buyListener) {
        this.buyListener = buyListener;
    }
}
