/*
 * A screen for entering or editing one delivery address, pre-filled from an optional JSON
 * "address" argument and an optional "type" mode. The area is chosen on a separate screen started
 * for a result, which hands back both its display name and its id. Saving first checks the four
 * fields in a fixed order, then either returns the address to the calling activity (MODE_PICK) or
 * sends it to the server, adding a new record when the address has no id and updating the existing
 * one otherwise. Add and update share the same request shape and the same loading and failure
 * handling.
 */
package com.belvonor.app.user.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.user.address.model.ModelAddress;
import com.belvonor.app.user.area.SelectAreaFragment;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class AddressEditFragment extends LoadingFragment {

    /**
     * Value of the "type" argument that makes saving return the address as an activity result
     * instead of calling the server.
     */
    public static final int MODE_PICK = 1;

    /**
     * Stays 0 unless the arguments carry "type". Any value other than MODE_PICK takes the server
     * add-or-update path in submit.
     */
    private int type = 0;

    private EditText nameInput;
    private EditText phoneInput;
    private LinearLayout areaSelectLayout;
    private TextView areaText;
    private EditText detailInput;
    private TextView saveButton;

    /**
     * Starts as an empty model so a new address has no id and no area id, which leads submit to
     * the add request. It is replaced only when the "address" argument parses.
     */
    private ModelAddress address = new ModelAddress();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v227_fragment_user_address_edit);
        loadArguments();
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 22 is the request code passed to jumpForResult by the area row, and 23 is the result
        // code this handler accepts from the area screen. The name and the id are stored together,
        // so the label on screen and the id sent to the server stay in step.
        if (requestCode == 22 && resultCode == 23) {
            areaText.setText(data.getStringExtra("name"));
            address.setAreaId(data.getStringExtra("id"));
        }
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("address")) {
                try {
                    // If the JSON fails to parse, the exception is thrown before the assignment,
                    // so the empty default model is kept and the screen opens blank.
                    address = new ModelAddress(new JSONObject(bundle.getString("address")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (bundle.containsKey("type")) {
                type = bundle.getInt("type");
            }
        }
    }

    @Override
    protected void findViews() {
        nameInput = (EditText) contentView.findViewById(R.id.user_address_edit_name);
        phoneInput = (EditText) contentView.findViewById(R.id.user_address_edit_phone);
        areaSelectLayout = (LinearLayout) contentView.findViewById(R.id.user_address_edit_area_select);
        areaText = (TextView) contentView.findViewById(R.id.user_address_edit_area);
        detailInput = (EditText) contentView.findViewById(R.id.user_address_edit_detail);
        saveButton = (TextView) contentView.findViewById(R.id.user_address_edit_save);

        // Listeners are registered before initViews fills the fields, so the pre-filled text
        // already goes through the text-size watchers and gets the larger size.
        registerViews();
        initViews();
    }

    @Override
    protected void initViews() {
        if (address != null) {
            nameInput.setText(address.getPersonName());
            // Puts the cursor after the pre-filled name instead of at its start.
            nameInput.setSelection(nameInput.length());
            phoneInput.setText(address.getPhone());
            areaText.setText(address.getAreaAddress());
            detailInput.setText(address.getDetailedAddress());
        }
    }

    @Override
    protected void registerViews() {
        watchTextSize(nameInput);
        watchTextSize(phoneInput);
        watchTextSize(detailInput);

        onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hides the soft keyboard before the activity finishes.
                hideSoftKeyBoard();
                getActivity().finish();
            }
        });

        // Same size rule as watchTextSize. It is written out separately because areaText is a
        // TextView, while that helper takes an EditText.
        areaText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    areaText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                } else {
                    areaText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
            }
        });

        areaSelectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                jumpForResult(SelectAreaFragment.class.getName(), "选择区域", 22);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                submit();
            }
        });
    }

    // Uses a smaller text size while the field is empty (hint shown)
    private void watchTextSize(final EditText editText) {
        // Sizes are set in dip: 14 while the text is empty and 16 once any character is present,
        // checked again after every edit.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                } else {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
            }
        });
    }

    private void submit() {
        // Checks run in screen order, and only the first failure is shown. The checks use trimmed
        // values, but the untrimmed text is what gets stored or sent, so " Li " passes and is sent
        // with its spaces.
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            Notify.show("请输入收货人姓名");
        } else if (!isPhoneNumber(phoneInput.getText().toString().trim())) {
            Notify.show("请输入正确的联系人电话");
        } else if (TextUtils.isEmpty(address.getAreaId().trim())) {
            Notify.show("请选择收货区域");
        } else if (TextUtils.isEmpty(detailInput.getText().toString().trim())) {
            Notify.show("请输入详细收货地址");
        } else {
            switch (type) {
                case MODE_PICK:
                    // Return the edited address to the caller instead of saving it
                    address.setPersonName(nameInput.getText().toString());
                    address.setPhone(phoneInput.getText().toString());
                    address.setAreaAddress(areaText.getText().toString());
                    address.setDetailedAddress(detailInput.getText().toString());
                    Intent intent = new Intent();
                    intent.putExtra("address", address.toJsonObject().toString());
                    // 25 is the result code the caller receives together with the "address" JSON
                    // extra.
                    getActivity().setResult(25, intent);
                    getActivity().finish();
                    break;
                default:
                    // An empty id means the address has never been saved on the server, so a new
                    // record is created. Otherwise the existing record is updated by its id.
                    if (TextUtils.isEmpty(address.getId())) {
                        addAddress();
                    } else {
                        updateAddress();
                    }
                    break;
            }
        }
    }

    private void addAddress() {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl("http://api.shop.example/member/addressManage/MemberAddress/addAddress");
        // New records are tied to the signed-in member's account. The update request sends the
        // address id in its place.
        requestParams.addParam("memberAccount", User.getUser().getUseraccount());
        requestParams.addParam("personName", nameInput.getText().toString());
        requestParams.addParam("phone", phoneInput.getText().toString());
        requestParams.addParam("areaAddress", areaText.getText().toString());
        requestParams.addParam("areaId", address.getAreaId());
        requestParams.addParam("detailedAddress", detailInput.getText().toString());
        // The fixed phone, postcode and email are always sent as empty strings.
        requestParams.addParam("fixPhone", "");
        requestParams.addParam("postcode", "");
        requestParams.addParam("email", "");
        requestParams.setShowLoading(true);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("添加收货地址失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty body counts as a failure. A body that isn't valid JSON shows the same
                // generic failure message.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            Notify.show("添加收货地址成功");
                            hideSoftKeyBoard();
                            // Result code 23 tells the calling screen that an address was added.
                            // Finishing happens only after a success reported by the server.
                            getActivity().setResult(23);
                            getActivity().finish();
                        } else {
                            // When the server returns a failure, its own message is shown to the
                            // user and the screen stays open for correction.
                            Notify.show(responseResult.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Notify.show("添加收货地址失败");
                    }
                } else {
                    Notify.show("添加收货地址失败");
                }
            }

            @Override
            protected void onFinish() {
                // Hides the loading indicator that onStart showed.
                hideLoading();
            }
        });
    }

    private void updateAddress() {
        RequestParams requestParams = new RequestParams();
        // The parameters match addAddress except that the record id replaces the member account.
        requestParams.setUrl("http://api.shop.example/member/addressManage/MemberAddress/updateAddress");
        requestParams.addParam("id", address.getId());
        requestParams.addParam("personName", nameInput.getText().toString());
        requestParams.addParam("phone", phoneInput.getText().toString());
        requestParams.addParam("areaAddress", areaText.getText().toString());
        requestParams.addParam("areaId", address.getAreaId());
        requestParams.addParam("detailedAddress", detailInput.getText().toString());
        requestParams.addParam("fixPhone", "");
        requestParams.addParam("postcode", "");
        requestParams.addParam("email", "");
        requestParams.setShowLoading(true);
        HttpClient.request(getActivity(), requestParams, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("修改失败");
            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new JSONObject(requestMessage.getResult()));
                        if (responseResult.isSuccess()) {
                            Notify.show("修改成功");
                            hideSoftKeyBoard();
                            // Unlike addAddress, no result code is set before finishing.
                            getActivity().finish();
                        } else {
                            Notify.show(responseResult.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Notify.show("修改失败");
                    }
                } else {
                    Notify.show("修改失败");
                }
            }

            @Override
            protected void onFinish() {
                // Hides the loading indicator that onStart showed for the update request.
                hideLoading();
            }
        });
    }

}
