/*
 * Shows a read-only summary of a service-station application passed in as arguments, and submits
 * it to the server when the commit button is tapped. onCreate sets the layout and then chains
 * loadArguments, findViews, initViews and registerViews, so the fields are filled before initViews
 * copies them into the disabled views. A successful reply broadcasts
 * ShopApplyFragment.ACTION_OPEN_SHOP_SUCCESS, which finishes the form's activity, and then starts
 * payment for the returned id and amount. When request 18 comes back with result 19, the state
 * screen opens with tag 0.
 */
package com.belvonor.app.user.openshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.pay.model.ModelPayData;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.TabEditView;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class ShopConfirmFragment extends LoadingFragment implements View.OnClickListener {

    private TextView showAddressText, commitButton;
    private TabEditView nameEdit, idCardEdit, shopNameEdit, phoneEdit, serviceEdit, shopScopeEdit;

    private String locationId, name, idCard, phone, shopName, postAddress, showAddress, serviceId, service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v301_fragment_user_open_shop_confirm);
        loadArguments();
    }

    /**
     * Each field is copied only when its key is present, so an absent key leaves the field null.
     * The keys are the ones ShopApplyFragment.submit puts for type 1.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("locationId")) {
                locationId = bundle.getString("locationId");
            }
            if (bundle.containsKey("phoneStr")) {
                phone = bundle.getString("phoneStr");
            }
            if (bundle.containsKey("nameStr")) {
                name = bundle.getString("nameStr");
            }
            if (bundle.containsKey("idCardStr")) {
                idCard = bundle.getString("idCardStr");
            }
            if (bundle.containsKey("shopnameStr")) {
                shopName = bundle.getString("shopnameStr");
            }
            if (bundle.containsKey("serviceStr")) {
                service = bundle.getString("serviceStr");
            }
            if (bundle.containsKey("addressPost")) {
                postAddress = bundle.getString("addressPost");
            }
            if (bundle.containsKey("addressShow")) {
                showAddress = bundle.getString("addressShow");
            }
            if (bundle.containsKey("serviceId")) {
                serviceId = bundle.getString("serviceId");
            }
        }
        // findViews is called from here rather than from onCreate, so views are resolved only
        // after the fields they display are set.
        findViews();
    }

    @Override
    protected void findViews() {
        commitButton = (TextView) findViewById(R.id.open_shop_commit);

        nameEdit = (TabEditView) contentView.findViewById(R.id.shop_show_name);
        idCardEdit = (TabEditView) contentView.findViewById(R.id.shop_edit_idcard);
        shopNameEdit = (TabEditView) contentView.findViewById(R.id.shop_show_shopname);
        showAddressText = (TextView) contentView.findViewById(R.id.shop_edit_address);
        serviceEdit = (TabEditView) contentView.findViewById(R.id.shop_show_service);
        phoneEdit = (TabEditView) contentView.findViewById(R.id.shop_show_phones);
        showAddressText = (TextView) contentView.findViewById(R.id.shop_show_address);
        shopScopeEdit = (TabEditView) contentView.findViewById(R.id.shop_show_sc);

        initViews();
    }

    @Override
    protected void initViews() {
        // Every field is disabled because this screen only shows the entries for confirmation.
        nameEdit.getEditText().setEnabled(false);
        idCardEdit.getEditText().setEnabled(false);
        shopNameEdit.getEditText().setEnabled(false);
        phoneEdit.getEditText().setEnabled(false);
        serviceEdit.getEditText().setEnabled(false);
        shopScopeEdit.getEditText().setEnabled(false);
        nameEdit.getEditText().setText(name);
        idCardEdit.getEditText().setText(idCard);
        phoneEdit.getEditText().setText(phone);
        serviceEdit.getEditText().setText(service);
        shopNameEdit.getEditText().setText(shopName);
        showAddressText.setText(showAddress);
        registerViews();
    }

    @Override
    protected void registerViews() {
        commitButton.setOnClickListener(this);
    }

    /**
     * Sends the values collected on the form: the region id as area, the organization id as onid,
     * and the server-form address as store. The phone is read from the current user.
     */
    private void submitApply() {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop-service.example/hapi/agency/mechanismManage/service/addMerchantsForServicestation");
        params.addParam("userPhone", User.getUser().getPhone());
        params.addParam("servicename", shopName);
        params.addParam("cardNumber", idCard);
        params.addParam("realName", name);
        params.addParam("area", locationId);
        params.addParam("onid", serviceId);
        params.addParam("store", postAddress);
        params.addParam("passWord", User.getUser().getPhone().substring(5));
        // Loading is shown in onStart and hidden in onFinish, while onSuccess and onFail report
        // the outcome.
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage msg) {
                Notify.show("申请失败");
            }

            @Override
            protected void onSuccess(RequestMessage msg) {
                // An empty body, or one that fails JSON parsing, falls through to the generic
                // failure message. A parsed reply that is not a success shows the server's own
                // message instead.
                if (!TextUtils.isEmpty(msg.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(msg.getResult()));
                        if (responseResult.isSuccess()) {
                            // The broadcast goes out before payment starts, so the form's activity
                            // is finished whatever payment then does.
                            getActivity().sendBroadcast(new Intent(ShopApplyFragment.ACTION_OPEN_SHOP_SUCCESS));
                            Notify.show("提交成功");
                            JSONObject object = responseResult.getDataMap();
                            pay(object.getString("bcid"), object.getDouble("amount"));
                        } else {
                            Notify.show(responseResult.getMessage());
                        }
                        // Returning here keeps a handled reply, whether success or server refusal,
                        // from also showing the generic failure message.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("申请失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Wraps the id in a one-entry JSON object keyed "9", so id "B1" with money 30.0 gives
     * {"9":"B1"} and a total of 30.0, then hands the data to payMoney. A JSONException is only
     * printed.
     */
    private void pay(String id, double money) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(String.valueOf(9), id);
            ModelPayData modelPayData = new ModelPayData();
            modelPayData.setTotalMoney(money);
            modelPayData.setPayDetail("申请开店");
            modelPayData.setOrderNumberAndTypes(jsonObject.toString());
            payMoney(modelPayData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first. Only request 18 with result 19 leads to the
        // state screen, using the same tag 0 that ShopStatusFragment uses for status 0.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18 && resultCode == 19) {
            Bundle bundle = new Bundle();
            bundle.putInt("shop_state_tag", 0);
            jump(OpenShopStateFragment.class.getName(), "申请成功", bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_shop_commit:
                submitApply();
                break;
        }
    }
}
