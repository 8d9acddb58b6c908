/*
 * Lets the user pick car insurance items, sum options, start dates and an insurer, then submits
 * them as one order. Each item has a selection flag, an icon and at most one entry in orderItems,
 * and every toggle keeps these three in step. onCreate inflates the layout and calls
 * readArguments, which calls findViews, which calls initViews and then registerViews. That order
 * matters: state is read before initViews prefills, and views exist before listeners are attached.
 * Submitting validates the choices, posts buildOrderJson, and on success reports STATE_TWO back
 * through setResult.
 */
package com.belvonor.app.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DatePickerFragment;
import com.belvonor.app.dialog.DoubleButtonTitleDialog;
import com.belvonor.app.insurance.model.CompensateItem;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.SwitchButton;
import com.belvonor.yitian.gogo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

/**
 * Acts as the listener for every clickable view and every deductible switch, so onClick and
 * onCheckedChanged route events by view id.
 */
public class CarInsuranceFragment extends LoadingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Passed in the "state" argument: STATE_ONE makes initViews preselect a default bundle of
     * items, and STATE_TWO is reported back after a successful submit.
     */
    static final int STATE_ONE = 1;
    static final int STATE_TWO = 2;

    private ImageView damageImage;
    private ImageView thirdPartyImage;
    private ImageView robberyImage;
    private ImageView driverSeatImage;
    private ImageView passengerSeatImage;
    private ImageView selfIgnitionImage;
    private ImageView glassImage;
    private ImageView scratchImage;
    private ImageView waterImage;
    private ImageView noThirdPartyImage;
    private ImageView compulsoryImage;

    /**
     * Only the items that open a sum dialog have a price text; the others are priced with an empty
     * compensate money.
     */
    private TextView damagePriceText;
    private TextView thirdPartyPriceText;
    private TextView robberyPriceText;
    private TextView driverSeatPriceText;
    private TextView passengerSeatPriceText;
    private TextView glassPriceText;
    private TextView scratchPriceText;
    private TextView compulsoryPriceText;

    /**
     * Only these four items have a deductible switch, and its checked state becomes the item's
     * not-deduction flag.
     */
    private SwitchButton damageSwitch;
    private SwitchButton thirdPartySwitch;
    private SwitchButton driverSeatSwitch;
    private SwitchButton passengerSeatSwitch;
    private TextView commercialDateText;
    private TextView compulsoryDateText;


    private TextView companySelectedText;

    private TextView submitText;

    private DoubleButtonTitleDialog confirmDialog;

    /**
     * Selection flags that mirror orderItems; the first ten are commercial items and
     * compulsorySelected is checked on its own for the compulsory date.
     */
    private boolean damageSelected = false;
    private boolean thirdPartySelected = false;
    private boolean robberySelected = false;
    private boolean driverSeatSelected = false;
    private boolean passengerSeatSelected = false;
    private boolean selfIgnitionSelected = false;
    private boolean glassSelected = false;
    private boolean scratchSelected = false;
    private boolean waterSelected = false;
    private boolean noThirdPartySelected = false;
    private boolean compulsorySelected = false;

    /**
     * carJson is sent unchanged as carInfo, orderJson supplies applicant and insured-person
     * fields, and hasPhoto decides whether orderJson is read at all.
     */
    private String carJson;
    private String orderJson;
    private boolean hasPhoto;

    private int selectedIcon = R.drawable.sele_pre;
    private int unselectedIcon = R.drawable.sele_nor;

    /**
     * Stays -1 when no "state" argument is given, which skips the prefill in initViews.
     */
    private int state = -1;
    /**
     * One CompensateItem per selected item, matched by insurance name; this list becomes the
     * orderItems array of the request.
     */
    private List<CompensateItem> orderItems;

    /**
     * Display label of the chosen insurer, set only in onActivityResult; companyCode turns it into
     * the code stored on items.
     */
    private String companyProperty;

    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Format of the two date texts; a formatted date always contains '-', which submit and the
     * date pickers use to tell a chosen date from the initial text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Read from carJson and forwarded to the company filter screen as "usertype".
     */
    private String userNature;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before readArguments, because readArguments ends by calling
        // findViews.
        setContentView(R.layout.v304_fragment_cx_buy);
        readArguments();
    }

    private void readArguments() {
        // Created before findViews, since initViews may add prefilled items to it.
        orderItems = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // 读取数据
            if (bundle.containsKey("state")) {
                state = bundle.getInt("state");
            }
            if (bundle.containsKey("photo")) {
                hasPhoto = bundle.getBoolean("photo");
            }
            if (bundle.containsKey("json")) {
                carJson = bundle.getString("json");
                try {
                    // A missing key or malformed carJson is only logged, leaving userNature null.
                    userNature = new JSONObject(carJson).getString("userNature");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (bundle.containsKey("order")) {
                orderJson = bundle.getString("order");
            }
        }
        // Runs after the arguments are read so that initViews sees the final state value.
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        damageImage = (ImageView) findViewById(R.id.cx_chesun_img);
        thirdPartyImage = (ImageView) findViewById(R.id.cx_sanzhe_img);
        robberyImage = (ImageView) findViewById(R.id.cx_daoqiang_img);
        driverSeatImage = (ImageView) findViewById(R.id.cx_sijiset_img);
        passengerSeatImage = (ImageView) findViewById(R.id.cx_shengkeset_img);
        selfIgnitionImage = (ImageView) findViewById(R.id.cx_ziran_img);
        glassImage = (ImageView) findViewById(R.id.cx_boli_img);
        scratchImage = (ImageView) findViewById(R.id.cx_huahen_img);
        waterImage = (ImageView) findViewById(R.id.cx_sheshui_img);
        noThirdPartyImage = (ImageView) findViewById(R.id.cx_sanfang_img);
        compulsoryImage = (ImageView) findViewById(R.id.cx_jiaoqiang_img);
        damagePriceText = (TextView) findViewById(R.id.cx_chesun_price);
        thirdPartyPriceText = (TextView) findViewById(R.id.cx_sanzhe_price);
        robberyPriceText = (TextView) findViewById(R.id.cx_daoqiang_price);
        driverSeatPriceText = (TextView) findViewById(R.id.cx_sijiset_price);
        passengerSeatPriceText = (TextView) findViewById(R.id.cx_shengkeset_price);
        glassPriceText = (TextView) findViewById(R.id.cx_boli_price);
        scratchPriceText = (TextView) findViewById(R.id.cx_huahen_price);
        compulsoryPriceText = (TextView) findViewById(R.id.cx_jiaoqiang_price);
        damageSwitch = (SwitchButton) findViewById(R.id.cx_chesun_btn);
        thirdPartySwitch = (SwitchButton) findViewById(R.id.cx_sanzhe_btn);
        driverSeatSwitch = (SwitchButton) findViewById(R.id.cx_sijiset_btn);
        passengerSeatSwitch = (SwitchButton) findViewById(R.id.cx_shengkeset_btn);
        commercialDateText = (TextView) findViewById(R.id.cx_shangyexian_date);
        compulsoryDateText = (TextView) findViewById(R.id.cx_jiaoqiang_date);
        companySelectedText = (TextView) findViewById(R.id.cx_company_seleted);
        submitText = (TextView) findViewById(R.id.cx_submit);

        // initViews must run after every lookup above, since the prefill writes to several of
        // these views.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 如果是第一种状态进来的
        if (state == STATE_ONE) {
            // 车损险组件
            damageImage.setImageResource(selectedIcon);
            // Added before any company is chosen, so the item's company is empty until
            // refreshCompany overwrites it.
            addOrUpdateItem(new CompensateItem("车损险", "", "", true));
            damageSelected = true;
            // 三者险组件
            thirdPartyImage.setImageResource(selectedIcon);
            addOrUpdateItem(new CompensateItem("三者险", "50万", "", true));
            thirdPartySelected = true;
            // 司机座位险组件
            driverSeatImage.setImageResource(selectedIcon);
            addOrUpdateItem(new CompensateItem("司机座位险", "2万", "", true));
            driverSeatSelected = true;
            // 乘客座位险组件
            passengerSeatImage.setImageResource(selectedIcon);
            addOrUpdateItem(new CompensateItem("乘客座位险", "2万", "", true));
            // 交强险
            addOrUpdateItem(new CompensateItem("交强险/车船税", "", companyProperty, false));
            passengerSeatSelected = true;
            // 交强险组件
            compulsoryImage.setImageResource(selectedIcon);
            compulsorySelected = true;
            // 开关初始化
            damageSwitch.setChecked(true);
            thirdPartySwitch.setChecked(true);
            driverSeatSwitch.setChecked(true);
            passengerSeatSwitch.setChecked(true);
            // 理赔金额
            thirdPartyPriceText.setText("50万");
            driverSeatPriceText.setText("2万");
            passengerSeatPriceText.setText("2万");
        }
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        commercialDateText.setOnClickListener(this);
        compulsoryDateText.setOnClickListener(this);
        companySelectedText.setOnClickListener(this);

        damageImage.setOnClickListener(this);
        thirdPartyImage.setOnClickListener(this);
        robberyImage.setOnClickListener(this);
        driverSeatImage.setOnClickListener(this);
        passengerSeatImage.setOnClickListener(this);
        selfIgnitionImage.setOnClickListener(this);
        glassImage.setOnClickListener(this);
        scratchImage.setOnClickListener(this);
        waterImage.setOnClickListener(this);
        noThirdPartyImage.setOnClickListener(this);
        compulsoryImage.setOnClickListener(this);

        thirdPartyPriceText.setOnClickListener(this);
        driverSeatPriceText.setOnClickListener(this);
        passengerSeatPriceText.setOnClickListener(this);
        glassPriceText.setOnClickListener(this);
        scratchPriceText.setOnClickListener(this);

        damageSwitch.setOnCheckedChangeListener(this);
        thirdPartySwitch.setOnCheckedChangeListener(this);
        driverSeatSwitch.setOnCheckedChangeListener(this);
        passengerSeatSwitch.setOnCheckedChangeListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Image clicks toggle an item: clearing the flag removes its entry, and setting it adds an
        // entry with the current company code and, for the four switched items, the switch state.
        // Price clicks reopen the sum dialog only when that item is selected.
        switch (v.getId()) {
            case R.id.cx_chesun_img:
                if (damageSelected) {
                    damageSelected = false;
                    removeItem("车损险");
                    updateImageState(damageImage, damageSelected);
                } else {
                    damageSelected = true;
                    addOrUpdateItem(new CompensateItem("车损险", "", companyCode(), damageSwitch.isChecked()));
                    updateImageState(damageImage, damageSelected);
                }
                break;
            case R.id.cx_sanzhe_img:
                if (thirdPartySelected) {
                    thirdPartySelected = false;
                    removeItem("三者险");
                    updateImageState(thirdPartyImage, thirdPartySelected);
                } else {
                    thirdPartySelected = true;
                    addOrUpdateItem(new CompensateItem("三者险", "", companyCode(), thirdPartySwitch.isChecked()));
                    updateImageState(thirdPartyImage, thirdPartySelected);
                    // Selecting an item with a variable sum opens the sum dialog at once; type 0
                    // maps back to the third-party text and item in showMoneyDialog.
                    showMoneyDialog(0);
                }
                break;
            case R.id.cx_sanzhe_price:
                if (thirdPartySelected) {
                    showMoneyDialog(0);
                } else {
                    Notify.show("未选中三者险");
                }
                break;
            case R.id.cx_daoqiang_img:
                if (robberySelected) {
                    robberySelected = false;
                    removeItem("盗抢险");
                    updateImageState(robberyImage, robberySelected);
                } else {
                    robberySelected = true;
                    // Items without a deductible switch are always added with not-deduction false.
                    addOrUpdateItem(new CompensateItem("盗抢险", "", companyCode(), false));
                    updateImageState(robberyImage, robberySelected);
                }
                break;
            case R.id.cx_sijiset_img:
                if (driverSeatSelected) {
                    driverSeatSelected = false;
                    removeItem("司机座位险");
                    updateImageState(driverSeatImage, driverSeatSelected);
                } else {
                    driverSeatSelected = true;
                    addOrUpdateItem(new CompensateItem("司机座位险", "", companyCode(), driverSeatSwitch.isChecked()));
                    updateImageState(driverSeatImage, driverSeatSelected);
                    showMoneyDialog(1);
                }
                break;
            case R.id.cx_sijiset_price:
                if (driverSeatSelected) {
                    showMoneyDialog(1);
                } else {
                    Notify.show("未选中司机座位险");
                }
                break;
            case R.id.cx_shengkeset_img:
                if (passengerSeatSelected) {
                    passengerSeatSelected = false;
                    removeItem("乘客座位险");
                    updateImageState(passengerSeatImage, passengerSeatSelected);
                } else {
                    passengerSeatSelected = true;
                    addOrUpdateItem(new CompensateItem("乘客座位险", "", companyCode(), passengerSeatSwitch.isChecked()));
                    updateImageState(passengerSeatImage, passengerSeatSelected);
                    showMoneyDialog(2);
                }
                break;
            case R.id.cx_shengkeset_price:
                if (passengerSeatSelected) {
                    showMoneyDialog(2);
                } else {
                    Notify.show("未选中乘客座位险");
                }
                break;
            case R.id.cx_submit:
                // 提交
                submit();
                break;
            case R.id.cx_jiaoqiang_img:
                if (compulsorySelected) {
                    compulsorySelected = false;
                    removeItem("交强险/车船税");
                    // Also removes the first item whose name is the empty string, if there is one.
                    removeItem("");
                    updateImageState(compulsoryImage, compulsorySelected);
                } else {
                    compulsorySelected = true;
                    addOrUpdateItem(new CompensateItem("交强险/车船税", "", companyCode(), false));
                    updateImageState(compulsoryImage, compulsorySelected);
                }
                break;
            case R.id.cx_shangyexian_date:
                // The commercial date can be picked only when at least one of the ten commercial
                // items is selected.
                if (damageSelected || thirdPartySelected || robberySelected || driverSeatSelected || passengerSeatSelected || selfIgnitionSelected || glassSelected || scratchSelected || waterSelected || noThirdPartySelected) {
                    pickCommercialDate();
                } else {
                    Notify.show("未选中任何商业保险");
                }
                break;
            case R.id.cx_jiaoqiang_date:
                if (compulsorySelected) {
                    pickCompulsoryDate();
                } else {
                    Notify.show("未选中交强险/车船险");
                }
                break;
            case R.id.cx_company_seleted:
                Bundle bundle = new Bundle();
                bundle.putString("companyproperty", companyProperty);
                bundle.putString("usertype", userNature);
                // Request code 101 is the one onActivityResult checks before reading the chosen
                // company.
                jumpForResult(InsuranceFilterFragment.class.getName(), "使用性质", bundle, 101);
                break;
            case R.id.cx_ziran_img:
                if (selfIgnitionSelected) {
                    selfIgnitionSelected = false;
                    removeItem("自燃险");
                    updateImageState(selfIgnitionImage, selfIgnitionSelected);
                } else {
                    selfIgnitionSelected = true;
                    addOrUpdateItem(new CompensateItem("自燃险", "", companyCode(), false));
                    updateImageState(selfIgnitionImage, selfIgnitionSelected);
                }
                break;
            case R.id.cx_boli_img:
                if (glassSelected) {
                    glassSelected = false;
                    removeItem("玻璃破碎险");
                    updateImageState(glassImage, glassSelected);
                } else {
                    glassSelected = true;
                    addOrUpdateItem(new CompensateItem("玻璃破碎险", "", companyCode(), false));
                    updateImageState(glassImage, glassSelected);
                    showMoneyDialog(3);
                }
                break;
            case R.id.cx_boli_price:
                if (glassSelected) {
                    showMoneyDialog(3);
                } else {
                    Notify.show("未选中玻璃破碎险");
                }
                break;
            case R.id.cx_huahen_img:
                if (scratchSelected) {
                    scratchSelected = false;
                    removeItem("划痕险");
                    updateImageState(scratchImage, scratchSelected);
                } else {
                    scratchSelected = true;
                    addOrUpdateItem(new CompensateItem("划痕险", "", companyCode(), false));
                    updateImageState(scratchImage, scratchSelected);
                    showMoneyDialog(4);
                }
                break;
            case R.id.cx_huahen_price:
                if (scratchSelected) {
                    showMoneyDialog(4);
                } else {
                    Notify.show("未选中划痕险");
                }
                break;
            case R.id.cx_sheshui_img:
                if (waterSelected) {
                    waterSelected = false;
                    removeItem("涉水险");
                    updateImageState(waterImage, waterSelected);
                } else {
                    waterSelected = true;
                    addOrUpdateItem(new CompensateItem("涉水险", "", companyCode(), false));
                    updateImageState(waterImage, waterSelected);
                }
                break;
            case R.id.cx_sanfang_img:
                if (noThirdPartySelected) {
                    noThirdPartySelected = false;
                    removeItem("无法找到第三方责任险");
                    updateImageState(noThirdPartyImage, noThirdPartySelected);
                } else {
                    noThirdPartySelected = true;
                    addOrUpdateItem(new CompensateItem("无法找到第三方责任险", "", companyCode(), false));
                    updateImageState(noThirdPartyImage, noThirdPartySelected);
                }
                break;
        }
    }

    /**
     * Builds the "orders" JSON: order type 1, start dates for the selected categories, applicant
     * and insured fields, car info and the item list. Any exception is caught and logged, so the
     * returned string holds whatever fields were put before it.
     */
    private String buildOrderJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderType", 1);
            // Start times are written only when orderItems is non-empty, and each only for its own
            // selected category.
            if (orderItems.size() > 0) {
                if (damageSelected || thirdPartySelected || robberySelected || driverSeatSelected || passengerSeatSelected || selfIgnitionSelected || glassSelected || scratchSelected || waterSelected || noThirdPartySelected) {
                    jsonObject.put("businessStartTime", commercialDateText.getText().toString().trim());
                }
                if (compulsorySelected) {
                    jsonObject.put("compulsoryStartTime", compulsoryDateText.getText().toString().trim());
                }
            }
            // Without a photo the six applicant and insured-person fields are copied from
            // orderJson; getString throws on a missing key, which ends the try block before
            // carInfo and orderItems are put.
            if (!hasPhoto) {
                JSONObject jsonObject1 = new JSONObject(orderJson);
                jsonObject.put("applicantName", jsonObject1.getString("buyname"));
                jsonObject.put("applicantIdentityId", jsonObject1.getString("buyid"));
                jsonObject.put("applicantTelephone", jsonObject1.getString("buynumber"));
                jsonObject.put("recognizeeName", jsonObject1.getString("carname"));
                jsonObject.put("recognizeeIdentityId", jsonObject1.getString("carid"));
                jsonObject.put("recognizeeTelephone", jsonObject1.getString("carnumber"));
            }
            // Put as a plain string, so carInfo appears as an escaped JSON string, not a nested
            // object.
            jsonObject.put("carInfo", carJson);
            JSONArray jsonArray = new JSONArray();
            int size = orderItems.size();
            for (int i = 0; i < size; i++) {
                CompensateItem item = orderItems.get(i);
                // Each array element is the item's toString() result as a string, not a JSON
                // object.
                jsonArray.put(item.toString());
            }
            jsonObject.put("orderItems", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. For example, with only the
     * compulsory item selected and a dated compulsory text, the first three checks pass, and the
     * request is sent only if the company text no longer holds the prompt.
     */
    private void submit() {
        // 验证
        if (!damageSelected && !thirdPartySelected && !robberySelected && !driverSeatSelected && !passengerSeatSelected && !selfIgnitionSelected && !glassSelected && !scratchSelected && !waterSelected && !noThirdPartySelected && !compulsorySelected) {
            Notify.show("您没有选择任何险种");
        } else if ((damageSelected || thirdPartySelected || robberySelected || driverSeatSelected || passengerSeatSelected || selfIgnitionSelected || glassSelected || scratchSelected || waterSelected || noThirdPartySelected) && !commercialDateText.getText().toString().trim().contains("-")) {
            Notify.show("请选择商业保险的时间");
        } else if (compulsorySelected && !compulsoryDateText.getText().toString().trim().contains("-")) {
            Notify.show("请选择交强险/车船险的保险时间");
        } else if (companySelectedText.getText().toString().trim().contains("请选择")) {
            Notify.show("请选择投保公司");
        } else {
            RequestParams params = new RequestParams();
            params.setUrl("https://api.shop.example/hapi/insurance/insuranceOrder/action/addOrder");
            // Customer fields come from the current User, which is read three times while the
            // request is built.
            params.addParam("customerAccount", User.getUser().getUseraccount());
            params.addParam("phone", User.getUser().getPhone());
            params.addParam("customerName", User.getUser().getRealname());
            params.addParam("machineCode", "1");
            params.addParam("orders", buildOrderJson());
            HttpClient.request(getActivity(), params, new RequestCallback() {
                @Override
                protected void onStart() {
                    showLoading();
                }

                @Override
                protected void onFail(MissionMessage missionMessage) {
                    Notify.show("提交失败");
                }

                @Override
                protected void onSuccess(RequestMessage requestMessage) {
                    // An empty body or a result that is not a success shows nothing; a body that
                    // is not JSON is only logged.
                    if (!TextUtils.isEmpty(requestMessage.getResult())) {
                        try {
                            ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                            if (result.isSuccess()) {
                                showSuccessDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onFinish() {
                    // onFinish hides the loading view that onStart showed.
                    hideLoading();
                }
            });
        }
    }

    private void showSuccessDialog() {
        // Both buttons report STATE_TWO to the caller; only cancel also dismisses the dialog here.
        confirmDialog = DoubleButtonTitleDialog.newInstance("提交成功", "系统正在为您计算保费，稍后再我的订单中查询结果。", "取消", "我的订单");
        confirmDialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                returnState(STATE_TWO);
            }

            @Override
            public void onCancel() {
                returnState(STATE_TWO);
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show(getFragmentManager(), null);
    }

    /**
     * Packs the state into a result bundle that the screen which opened this fragment receives
     * through setResult.
     */
    private void returnState(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        setResult(bundle);
    }

    /**
     * type is an index, 0 to 4, that the dialog hands back with the chosen sum: 0 third party, 1
     * driver seat, 2 passenger seat, 3 glass, 4 scratch. The listener writes the sum to the
     * matching price text and to the matching order item.
     */
    private void showMoneyDialog(int type) {
        MoneyPropertyDialog dialog = MoneyPropertyDialog.newInstance(type);
        dialog.setListener(new MoneyPropertyDialog.OnMoneySelectedListener() {
            @Override
            public void onSelected(int type, String property) {
                switch (type) {
                    case 0:
                        thirdPartyPriceText.setText(property);
                        // updateCompensateMoney changes an existing entry only, so a sum picked
                        // for an item that was removed in the meantime reaches just the text.
                        updateCompensateMoney("三者险", property);
                        break;
                    case 1:
                        driverSeatPriceText.setText(property);
                        updateCompensateMoney("司机座位险", property);
                        break;
                    case 2:
                        passengerSeatPriceText.setText(property);
                        updateCompensateMoney("乘客座位险", property);
                        break;
                    case 3:
                        glassPriceText.setText(property);
                        updateCompensateMoney("玻璃破碎险", property);
                        break;
                    case 4:
                        scratchPriceText.setText(property);
                        updateCompensateMoney("划痕险", property);
                        break;
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Opens a date picker that starts at the date already shown, or at the current time when none
     * is chosen yet, and writes the picked date back as yyyy-MM-dd.
     */
    private void pickCommercialDate() {
        try {
            String time = commercialDateText.getText().toString().trim();
            // 未选择日期时以当前时间作为初始值
            if (!time.contains("-")) {
                // Stored as a millisecond string so that the next line can pass it through
                // Long.parseLong.
                time = System.currentTimeMillis() + "";
            }
            // A dashed text is parsed as yyyy-MM-dd to get its millis; if that parse fails the
            // ParseException is caught and no picker is shown.
            DatePickerFragment fragment = DatePickerFragment.newInstance(time.contains("-") ? dateFormat.parse(time).getTime() : Long.parseLong(time));
            fragment.setListener(new DatePickerFragment.OnDateSelectedListener() {
                @Override
                public void onDateSelected(long date) {
                    // The picked date is accepted only when AppUtils.isValidTime approves it
                    // against the current time; otherwise the text is left unchanged and an error
                    // is shown.
                    if (AppUtils.isValidTime(System.currentTimeMillis(), date)) {
                        commercialDateText.setText(dateFormat.format(new Date(date)));
                    } else {
                        Notify.show("时间选择错误");
                    }
                }
            });
            fragment.show(getFragmentManager(), null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as pickCommercialDate, applied to the compulsory date text.
     */
    private void pickCompulsoryDate() {
        try {
            String time = compulsoryDateText.getText().toString().trim();
            if (!time.contains("-")) {
                time = System.currentTimeMillis() + "";
            }
            DatePickerFragment fragment = DatePickerFragment.newInstance(time.contains("-") ? dateFormat.parse(time).getTime() : Long.parseLong(time));
            fragment.setListener(new DatePickerFragment.OnDateSelectedListener() {
                @Override
                public void onDateSelected(long date) {
                    if (AppUtils.isValidTime(System.currentTimeMillis(), date)) {
                        compulsoryDateText.setText(dateFormat.format(new Date(date)));
                    } else {
                        Notify.show("时间选择错误");
                    }
                }
            });
            fragment.show(getFragmentManager(), null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void updateImageState(ImageView imageView, boolean selected) {
        if (selected) {
            imageView.setImageResource(selectedIcon);
        } else {
            imageView.setImageResource(unselectedIcon);
        }
    }


    /**
     * Adds the item unless one with the same insurance name exists. If it exists, it is replaced
     * only when the compensate money differs. For example, adding a third-party item with sum ""
     * while the list holds one with "50万" replaces it, but adding one with the same sum keeps the
     * old entry along with its company and flag.
     */
    private void addOrUpdateItem(CompensateItem item) {
        int size = orderItems.size();
        boolean itemUsed = false;
        // The loop stops at the first name match, so at most one entry per name is examined or
        // changed.
        for (int i = 0; i < size; i++) {
            CompensateItem item1 = orderItems.get(i);
            if (item.getInsuranceName().equals(item1.getInsuranceName())) {
                if (!item.getCompensateMoney().equals(item1.getCompensateMoney())) {
                    orderItems.set(i, item);
                }
                itemUsed = true;
                break;
            }
        }
        if (!itemUsed) {
            orderItems.add(item);
        }
    }

    /**
     * Removes only the first entry with this name; breaking right after remove also keeps the loop
     * from reading past the shortened list.
     */
    private void removeItem(String name) {
        int size = orderItems.size();
        for (int i = 0; i < size; i++) {
            CompensateItem item = orderItems.get(i);
            if (name.equals(item.getInsuranceName())) {
                orderItems.remove(i);
                break;
            }
        }
    }

    /**
     * Overwrites the company code on every current item. Items added later get the code from
     * companyCode.
     */
    private void updateInsuranceCompany(String company) {
        // Items are changed in place, so later reads from orderItems see the new company.
        int size = orderItems.size();
        for (int i = 0; i < size; i++) {
            CompensateItem item = orderItems.get(i);
            item.setInsuranceCompany(company);
            orderItems.set(i, item);
        }
    }

    /**
     * Sets the sum on the first entry with this name; if no such entry exists, nothing changes.
     */
    private void updateCompensateMoney(String name, String money) {
        int size = orderItems.size();
        for (int i = 0; i < size; i++) {
            CompensateItem item = orderItems.get(i);
            if (name.equals(item.getInsuranceName())) {
                item.setCompensateMoney(money);
                orderItems.set(i, item);
                break;
            }
        }
    }

    /**
     * Sets the not-deduction flag on the first matching entry only; toggling a switch for an item
     * that is not selected changes nothing in the list.
     */
    private void updateNotDeduction(String name, boolean isNotDeduction) {
        int size = orderItems.size();
        for (int i = 0; i < size; i++) {
            CompensateItem item = orderItems.get(i);
            if (name.equals(item.getInsuranceName())) {
                item.setIfNotDeduction(isNotDeduction);
                orderItems.set(i, item);
                break;
            }
        }
    }

    /**
     * Shows the chosen label and, for the two recognized labels, rewrites the company on every
     * current item as "1" or "2". Any other label changes only the text, so existing items keep
     * their earlier company.
     */
    private void refreshCompany() {
        companySelectedText.setText(companyProperty);
        if (companyProperty.equals("人保车险")) {
            updateInsuranceCompany("1");
        } else if (companyProperty.equals("人寿车险")) {
            updateInsuranceCompany("2");
        }
    }

    /**
     * Maps the two recognized labels to "1" and "2" and returns any other label as it is,
     * including null before a company has been chosen.
     */
    private String companyCode() {
        if ("人保车险".equals(companyProperty)) {
            return "1";
        } else if ("人寿车险".equals(companyProperty)) {
            return "2";
        }
        return companyProperty;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Each of the four switches updates the not-deduction flag of its own item by name.
        switch (compoundButton.getId()) {
            // 车损险
            case R.id.cx_chesun_btn:
                updateNotDeduction("车损险", checked);
                break;
            // 三者险
            case R.id.cx_sanzhe_btn:
                updateNotDeduction("三者险", checked);
                break;
            // 司机座位险
            case R.id.cx_sijiset_btn:
                updateNotDeduction("司机座位险", checked);
                break;
            // 乘客座位险
            case R.id.cx_shengkeset_btn:
                updateNotDeduction("乘客座位险", checked);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only a result with data, RESULT_OK and the request code 101 used when opening
        // the company screen.
        if (data != null && resultCode == getActivity().RESULT_OK && requestCode == 101) {
            // refreshCompany calls equals on this value, so it relies on the result carrying the
            // "companyproperty" extra.
            companyProperty = data.getStringExtra("companyproperty");
            refreshCompany();
        }
    }
}
