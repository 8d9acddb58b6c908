/*
 * Collects a car plate number, an ID card number and an owner name, then looks up car information
 * from the server. InputWatcher instances on the three inputs cap their length and recompute the
 * shared submittable flag on every edit. The submit button reads that flag before queryInsurance
 * runs any format checks. A successful lookup opens CarInfoConfirmFragment with the entered values
 * and the returned JSON. The photo button opens IdentityPhotoFragment instead. Both screens use
 * request code 999, and onActivityResult passes their result up the same way.
 */
package com.belvonor.app.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.TabEditView;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

public class InsuranceQueryFragment extends LoadingFragment implements View.OnClickListener {

    private TabEditView numberInput;
    private TabEditView idInput;
    private TabEditView nameInput;
    private TextView photoButton;
    private TextView submitButton;

    /**
     * Written only by InputWatcher. It is true exactly when all three trimmed inputs are
     * non-empty, so whitespace-only input counts as empty.
     */
    private boolean submittable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v304_fragment_cxpage);
        initArguments();
    }

    private void initArguments() {
        if (getArguments() != null) {

        }
        // Runs the view setup chain: findViews binds the inputs, then initViews and registerViews
        // run from inside it.
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        numberInput = (TabEditView) findViewById(R.id.cx_number);
        idInput = (TabEditView) findViewById(R.id.cx_idcard);
        nameInput = (TabEditView) findViewById(R.id.cx_name);
        photoButton = (TextView) findViewById(R.id.cx_photo);
        submitButton = (TextView) findViewById(R.id.cx_submit);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    @Override
    protected void registerViews() {
        super.registerViews();
        // The caps are 7 characters for the plate number, 18 for the ID number and 100 for the
        // name. Each watcher is tied to its own EditText, but every one of them re-checks all
        // three fields.
        numberInput.getEditText().addTextChangedListener(new InputWatcher(7, numberInput.getEditText()));
        idInput.getEditText().addTextChangedListener(new InputWatcher(18, idInput.getEditText()));
        nameInput.getEditText().addTextChangedListener(new InputWatcher(100, nameInput.getEditText()));

        photoButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cx_submit:
                // The filled-in check happens first, so the format checks in queryInsurance only
                // ever see three non-empty fields.
                if (submittable) {
                    queryInsurance();
                } else {
                    Notify.show("请填写完整的资料");
                }
                break;
            case R.id.cx_photo:
                jumpForResult(IdentityPhotoFragment.class.getName(), "拍照报价", 999);
                break;
            default:
                break;
        }
    }

    private void queryInsurance() {
        final String identityId = idInput.getEditText().getText().toString().trim();
        // Validation stops at the first failure and shows one notice. The ID number is checked
        // before the plate number.
        if (!AppUtils.isIdCard(identityId)) {
            Notify.show("请输入正确的身份证号码");
        } else {
            final String carLicenseNumber = numberInput.getEditText().getText().toString().trim();
            if (!AppUtils.isCarLicenseNumber(carLicenseNumber)) {
                Notify.show("请输入正确的车牌号");
            } else {
                // The three trimmed inputs are sent as ownerName, identityId and carLicenseNumber.
                RequestParams params = new RequestParams();
                params.setUrl("https://shop.example/hapi/insurance/carinsurance/getCarInfomationApi");
                params.addParam("ownerName", nameInput.getEditText().getText().toString().trim());
                params.addParam("identityId", identityId);
                params.addParam("carLicenseNumber", carLicenseNumber);
                // onStart shows the loading indicator and onFinish hides it. onFail only shows a
                // notice.
                HttpClient.request(getActivity(), params, new RequestCallback() {
                    @Override
                    protected void onStart() {
                        showLoading();
                    }

                    @Override
                    protected void onFail(MissionMessage missionMessage) {
                        Notify.show("查询失败");
                    }

                    @Override
                    protected void onSuccess(RequestMessage requestMessage) {
                        // The body must be non-empty, parse as JSON and report success before the
                        // confirm screen opens. Otherwise the flow ends here, with only the stack
                        // trace printed when parsing fails.
                        if (!TextUtils.isEmpty(requestMessage.getResult())) {
                            try {
                                ResponseResult result = new ResponseResult(new JSONObject(requestMessage.getResult()));
                                if (result.isSuccess()) {
                                    jumpToConfirm(result.getObject());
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
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                // Code 999 is shared by the photo screen and the confirm screen, so a RESULT_OK
                // result from either one sends the order-refresh broadcast and forwards its extras
                // as this fragment's own result.
                if (requestCode == 999) {
                    getActivity().sendBroadcast(new Intent("onrefresh.order.car"));
                    setResult(data.getExtras());
                }
            }
        }
    }

    /**
     * Passes the current trimmed inputs under the car_cx_* keys and the server object as a JSON
     * string, since a Bundle cannot hold a JSONObject.
     */
    private void jumpToConfirm(JSONObject jsonObject) throws JSONException {
        Bundle bundle = new Bundle();
        bundle.putString("car_cx_number_tag", numberInput.getEditText().getText().toString().trim());
        bundle.putString("car_cx_idcard_tag", idInput.getEditText().getText().toString().trim());
        bundle.putString("car_cx_name_tag", nameInput.getEditText().getText().toString().trim());
        bundle.putString("json", jsonObject.toString());
        jumpForResult(CarInfoConfirmFragment.class.getName(), "信息确认/补充", bundle, 999);
    }

    // Limits the input length and enables the submit button once all fields are filled
    class InputWatcher implements TextWatcher {

        /**
         * The longest text allowed in the watched field. onTextChanged cuts anything longer.
         */
        private int maxLength = 0;
        private EditText editText = null;

        public InputWatcher(int maxLength, EditText editText) {
            this.maxLength = maxLength;
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = editText.getText();
            int len = editable.length();
            // Example with a cap of 7: pasting 9 characters with the cursor at 9 keeps the first 7
            // and moves the cursor to 7. setText calls this watcher again, but the length is then
            // 7, so the cut does not repeat.
            if (len > maxLength) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0, maxLength);
                editText.setText(newStr);
                editable = editText.getText();
                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
            // Runs on every change, even after a cut, so the submit button's background and the
            // submittable flag always match the current contents of all three inputs.
            String numberStr = numberInput.getEditText().getText().toString().trim();
            String idStr = idInput.getEditText().getText().toString().trim();
            String nameStr = nameInput.getEditText().getText().toString().trim();
            if (TextUtils.isEmpty(numberStr) || TextUtils.isEmpty(idStr) || TextUtils.isEmpty(nameStr)) {
                submitButton.setBackgroundResource(R.drawable.shape_rec_round_orangesub_border_4dp);
                submittable = false;
            } else {
                submitButton.setBackgroundResource(R.drawable.shape_rec_round_orange_border_4dp);
                submittable = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
