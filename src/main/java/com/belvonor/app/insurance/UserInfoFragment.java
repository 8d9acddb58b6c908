/*
 * Edits a person's name, ID card number and phone, prefilled from the "name", "id" and "phone"
 * arguments. onCreate reads the arguments, then findViews binds the three inputs and chains into
 * initViews, which sets the hints and fills the fields, and registerViews, which wires the submit
 * button. On submit the fields are checked in a fixed order. The trimmed values go back through
 * setResult under the same keys they arrived under.
 */
package com.belvonor.app.insurance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belvonor.app.tool.AppUtils;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

public class UserInfoFragment extends LoadingFragment implements View.OnClickListener {

    private String id;
    private String name;
    private String phone;

    /**
     * Inserted into each hint. It is assigned only when arguments are present.
     */
    private String ownerLabel;

    private EditText nameEdit;
    private EditText idEdit;
    private EditText phoneEdit;

    public UserInfoFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v304_fragment_userinfo);
        initArguments();
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("name")) {
                name = bundle.getString("name");
            }
            if (bundle.containsKey("phone")) {
                phone = bundle.getString("phone");
            }
            if (bundle.containsKey("id")) {
                id = bundle.getString("id");
            }
            ownerLabel = "投保人/被保人";
        }
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        nameEdit = (EditText) findViewById(R.id.car_userinfo_name);
        phoneEdit = (EditText) findViewById(R.id.car_userinfo_phone);
        idEdit = (EditText) findViewById(R.id.car_userinfo_id);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        nameEdit.setHint("请输入" + ownerLabel + "姓名");
        idEdit.setHint("请输入" + ownerLabel + "身份证号码");
        phoneEdit.setHint("请输入" + ownerLabel + "电话");
        // Missing arguments leave these fields null, which shows as empty text.
        nameEdit.setText(name);
        phoneEdit.setText(phone);
        idEdit.setText(id);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        findViewById(R.id.car_userinfo_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure: first an empty name, ID or phone,
        // then the ID format, then the phone format. For example, an empty name with a bad ID
        // reports only the empty name.
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            Notify.show("姓名不可为空");
        } else if (TextUtils.isEmpty(idEdit.getText().toString().trim())) {
            Notify.show("身份证号码不可为空");
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            Notify.show("电话不可为空");
        } else if (!AppUtils.isIdCard(idEdit.getText().toString().trim())) {
            Notify.show("请输入正确的身份证号码");
        } else if (!AppUtils.isPhoneNumber(phoneEdit.getText().toString().trim())) {
            Notify.show("请输入正确的手机号码");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("id", idEdit.getText().toString().trim());
            bundle.putString("name", nameEdit.getText().toString().trim());
            bundle.putString("phone", phoneEdit.getText().toString().trim());
            // Returned under "id", "name" and "phone", the same keys initArguments reads, so the
            // caller can reopen this form with the previous answers.
            setResult(bundle);
        }
    }
}
