/*
 * Shows a pay-with-discount screen for one discount offer. The offer arrives as a JSON string in
 * the arguments, its usage rules are rendered into a bullet text, and each edit of the amount
 * field recomputes the discount and the amount left to pay. Edits flow through afterTextChanged
 * into calculateDiscount, which stores the parsed amount and the discount in fields. The confirm
 * click then reads those fields to build the payment data handed to the cashier screen. onCreate
 * must load the discount before building the views, because initViews reads it.
 */
package com.belvonor.app.localService;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.localService.model.ModelDiscount;
import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.library.ui.widget.NumberEditText;
import com.belvonor.yitian.gogo.R;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;

public class DiscountBuyFragment extends LoadingFragment implements TextWatcher, View.OnClickListener {

    private NumberEditText discountInput;
    private TextView titleView;
    private TextView discountMoneyView;
    private TextView limitView;
    private TextView finalView;
    private LinearLayout confirmLayout;
    private TextView confirmAmountView;

    /**
     * Never null after loadArguments: a missing or unparsable "data" argument leaves an object
     * built from null instead.
     */
    private ModelDiscount discount;
    /**
     * Last parsed value of the input field; it is 0 when the text is empty or not a number, and a
     * value of 0 blocks submitting.
     */
    private double inputAmount;
    /**
     * Discount computed for the last positive inputAmount; it is not reset when the amount drops
     * to 0, but onClick only submits while inputAmount is positive.
     */
    private double discountValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, since initViews fills the title and the rule text from
        // discount.
        loadArguments();
        setContentView(R.layout.fragment_local_service_discount_buy);
        findViews();
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("data")) {
                try {
                    discount = new ModelDiscount(new JSONObject(arguments.getString("data")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Falls back to an object built from null so that every later getter call has a receiver;
        // what those getters then return is up to ModelDiscount.
        if (discount == null) {
            discount = new ModelDiscount(null);
        }
    }

    @Override
    protected void findViews() {
        discountInput = (NumberEditText) findViewById(R.id.discount_buy_input);
        titleView = (TextView) findViewById(R.id.discount_buy_title);
        discountMoneyView = (TextView) findViewById(R.id.discount_buy_discount_money);
        limitView = (TextView) findViewById(R.id.discount_buy_limit);
        finalView = (TextView) findViewById(R.id.discount_buy_final);
        confirmLayout = (LinearLayout) findViewById(R.id.discount_buy_confirm);
        confirmAmountView = (TextView) findViewById(R.id.discount_buy_confirm_amount);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        titleView.setText(discount.getTitle());
        // Builds five bullet lines separated by blank lines: available dates, time window, maximum
        // discount, minimum spend and validity period.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("· 可用日期：");
        stringBuilder.append(getDateLimitText());
        stringBuilder.append("\n\n· 时间限制：");
        stringBuilder.append(getTimeLimitText());
        stringBuilder.append("\n\n· 最高优惠金额：");
        stringBuilder.append(getHighAmountText());
        stringBuilder.append("\n\n· 最低消费金额：");
        stringBuilder.append(getMinimumConsumptionText());
        stringBuilder.append("\n\n· 有效期：");
        stringBuilder.append(getValidityText());
        limitView.setText(stringBuilder.toString());
    }

    /**
     * 日期限制，1为所有日期可用，2为周末及节假日不可用
     *
     * @return 日期限制
     */
    private String getDateLimitText() {
        String text = "";
        // Codes other than 1 and 2 match no case and leave the text empty.
        switch (discount.getDateLimit()) {
            case 1:
                text = "所有日期都可用";
                break;
            case 2:
                text = "周末及节假日不可用";
                break;
        }
        return text;
    }

    /**
     * 使用时间限制，未设置时24小时可用
     *
     * @return 使用时间限制
     */
    private String getTimeLimitText() {
        String text;
        // Both ends must be non-empty to show a window in the form "start 至 end"; if either one is
        // missing, the offer is shown as usable for 24 hours.
        if (!TextUtils.isEmpty(discount.getTimeStartLimit()) && !TextUtils.isEmpty(discount.getTimeEndLimit())) {
            text = discount.getTimeStartLimit() + "至" + discount.getTimeEndLimit();
        } else {
            text = "24小时可用";
        }
        return text;
    }

    /**
     * 最高优惠金额，0为累加
     *
     * @return 最高优惠金额
     */
    private String getHighAmountText() {
        String text;
        // A cap of 0 or less is shown as unlimited, which matches calculateDiscount, since it
        // applies the cap only when it is positive.
        if (discount.getHighAmount() > 0) {
            text = AppUtils.formatPrice(discount.getHighAmount());
        } else {
            text = "不限制，累加";
        }
        return text;
    }

    /**
     * 最低消费限制金额，0为无限制
     *
     * @return 最低消费限制金额
     */
    private String getMinimumConsumptionText() {
        String text;
        // Zero or less means no minimum; calculateDiscount compares against the same value, so any
        // amount of at least 0 then qualifies.
        if (discount.getMinimumConsumption() > 0) {
            text = AppUtils.formatPrice(discount.getMinimumConsumption());
        } else {
            text = "不限制";
        }
        return text;
    }

    /**
     * @return 优惠券有效期
     */
    private String getValidityText() {
        String text;
        // Same rule as the time window: both dates are needed, otherwise the offer is shown as
        // permanently valid.
        if (!TextUtils.isEmpty(discount.getDateStartLimit()) && !TextUtils.isEmpty(discount.getDateEndLimit())) {
            text = discount.getDateStartLimit() + "至" + discount.getDateEndLimit();
        } else {
            text = "永久有效";
        }
        return text;
    }

    private String formatTime(long millisecond) {
        long ss = (28800000 + millisecond) / (1000);
        int hh = (int) (ss / 3600);
        int mm = (int) ((ss - hh * 3600) / (60));
        String time = String.format("%02d:%02d", hh, mm);
        return time;
    }

    @Override
    protected void registerViews() {
        confirmLayout.setOnClickListener(this);
        // The watcher drives afterTextChanged, which is the only place where inputAmount and
        // discountValue change.
        discountInput.setTextWatcher(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discount_buy_confirm:
                // The click is ignored until a positive amount has been entered.
                if (inputAmount > 0) {
                    submitOrder();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // An empty field or a lone decimal point fails to parse and is treated as 0.
            inputAmount = Double.parseDouble(s.toString());
        } catch (Exception e) {
            e.printStackTrace();
            inputAmount = 0D;
        }
        // At 0 the three amount views are cleared rather than showing zero values.
        if (inputAmount == 0D) {
            discountMoneyView.setText("");
            finalView.setText("");
            confirmAmountView.setText("");
        } else {
            discountValue = calculateDiscount();
            discountMoneyView.setText("-" + AppUtils.formatMoney(discountValue));
            // The final and confirm views both show inputAmount minus discountValue, which is the
            // same figure submitOrder sends as the total.
            finalView.setText(AppUtils.formatMoney(inputAmount - discountValue));
            confirmAmountView.setText(AppUtils.formatMoney(inputAmount - discountValue));
        }
    }

    /**
     * Returns 0 unless inputAmount reaches the minimum spend. Type 1 gives one preferentialAmount
     * for each full satisfying step: an amount of 250 with a step of 100 and a reduction of 10
     * gives 2 × 10 = 20. Type 2 treats preferentialAmount as a rate out of ten: a rate of 8.5 on
     * 200 gives 200 × 1.5 / 10 = 30. Any other type gives 0.
     */
    private double calculateDiscount() {
        double discount = 0D;
        if (inputAmount >= this.discount.getMinimumConsumption()) {
            switch (this.discount.getPreferentialType()) {
                case 1://满减
                    discount = ((int) (inputAmount / this.discount.getSatisfying())) * this.discount.getPreferentialAmount();
                    break;
                case 2://折扣
                    discount = inputAmount * (10 - this.discount.getPreferentialAmount()) / 10;
                    break;
            }
            // Truncates to two decimals toward zero, so the discount is never rounded up; for
            // example, 12.349 becomes 12.34.
            discount = new BigDecimal(discount).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            // A positive highAmount caps the result: with a cap of 15, the 20 from the type 1
            // example becomes 15.
            if (this.discount.getHighAmount() > 0) {
                discount = Math.min(discount, this.discount.getHighAmount());
            }
        }
        return discount;
    }

    private void submitOrder() {
        ModelPayData payData = new ModelPayData();
        JSONObject orderDetail = new JSONObject();
        try {
            // The order detail is a one-entry JSON object keyed by the string "12" and holding the
            // discount id. If put throws, the object stays empty and is still sent.
            orderDetail.put(String.valueOf(12), discount.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payData.setOrderNumberAndTypes(orderDetail.toString());
        payData.setPayDetail("优惠买单");
        // The payable total is the discounted amount, while extra carries the original amount
        // formatted as a price.
        payData.setTotalMoney(inputAmount - discountValue);
        payData.setExtra(AppUtils.formatPrice(inputAmount));
        ActivityLauncher.startCashierWithResult(this, payData, true);
    }
}
