/*
 * Lets the user type or edit one store detail address under a fixed area, and returns it to the
 * caller as activity result 21 with a delete flag. The arguments decide edit mode; in edit mode
 * the delete button appears and the current address is prefilled. Save returns delete=false, while
 * delete asks for confirmation first and then returns delete=true, and both finish the activity.
 * The setup chain `loadArguments` → `findViews` → `initViews` → `registerViews` must run in that
 * order, because each step uses the fields the previous one set.
 */
package com.belvonor.app.user.openshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.dialog.DoubleButtonDialog;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

public class EditAddressFragment extends LoadingFragment implements View
        .OnClickListener {

    private TextView areaView;
    private TextView saveView;
    private TextView deleteView;
    private EditText detailView;

    private String areaName;
    private String address;

    /**
     * Defaults to false, so a missing or absent key means add mode.
     */
    private boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v301_fragment_user_open_shop_editaddress);
        loadArguments();
    }

    /**
     * 获取地址
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("isEdit")) {
                isEdit = bundle.getBoolean("isEdit");
            }
            if (bundle.containsKey("areaname")) {
                areaName = bundle.getString("areaname");
            }
            if (bundle.containsKey("address")) {
                address = bundle.getString("address");
            }
        }
        findViews();
    }

    @Override
    protected void findViews() {
        areaView = (TextView) contentView.findViewById(R.id
                .user_address_area);
        saveView = (TextView) contentView.findViewById(R.id
                .user_address_edit_save);
        deleteView = (TextView) contentView.findViewById(R.id
                .user_address_edit_delete);
        detailView = (EditText) contentView.findViewById(R.id
                .user_address_detail);
        initViews();
    }

    @Override
    protected void initViews() {
        areaView.setText(areaName);
        // The delete button is hidden first and shown again only in edit mode, where there is an
        // existing address to remove.
        deleteView.setVisibility(View.GONE);
        // Limits typed input to 20 characters.
        detailView.setFilters(new InputFilter[]{new InputFilter
                .LengthFilter(20)});
        if (isEdit) {
            deleteView.setVisibility(View.VISIBLE);
            detailView.setText(address);
        }
        registerViews();
    }

    @Override
    protected void registerViews() {
        saveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    /**
     * 保存地址
     */
    public void saveAddress(String address) {
        Intent intent = new Intent();
        intent.putExtra("delete", false);
        intent.putExtra("address", address);
        // Result code 21 is the code `ServiceListFragment` checks, together with request code 20,
        // before reading the extras.
        getActivity().setResult(21, intent);
        getActivity().finish();
    }

    /**
     * 删除地址
     */
    public void deleteAddress(String address) {
        // The caller removes the list entry whose address equals this string, so what matters is
        // the text in the field when delete is pressed.
        Intent intent = new Intent();
        intent.putExtra("delete", true);
        intent.putExtra("address", address);
        getActivity().setResult(21, intent);
        getActivity().finish();
    }

    /**
     * 确认删除
     */
    public void confirmDelete(final String address) {
        DoubleButtonDialog dialog = DoubleButtonDialog.newInstance("确定要删除吗",
                "取消", "确认");
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteAddress(address);
            }

            @Override
            public void onCancel() {

            }
        });
        // `onCancel` is empty, so cancelling leaves the page and its text as they were.
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed first, so input made only of spaces counts as empty and blocks both
        // save and delete.
        String addressString = detailView.getText().toString().trim();
        switch (v.getId()) {
            case R.id.user_address_edit_save:
                if (!TextUtils.isEmpty(addressString)) {
                    saveAddress(addressString);
                } else {
                    Notify.show("详细地址不能为空");
                }
                break;
            case R.id.user_address_edit_delete:
                if (!TextUtils.isEmpty(addressString)) {
                    confirmDelete(addressString);
                } else {
                    Notify.show("详细地址不能为空");
                }
                break;
            default:

                break;
        }
    }
}
