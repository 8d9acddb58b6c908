/*
 * Shows the applicant details received as arguments in read-only fields and, on confirm, submits
 * them to register the user as a maker merchant. `findViews` copies the arguments into fields,
 * which `submitConfirm` later posts. On success it sends a broadcast, opens the opened-shop screen
 * and finishes the activity. On failure it shows a notice and keeps the page open, so the user can
 * press confirm again.
 */
package com.belvonor.app.user.openshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.library.ui.widget.TabEditView;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class ConfirmCreatorFragment extends LoadingFragment implements View
        .OnClickListener {

    /**
     * These fields are filled by `findViews` from the arguments and read by `submitConfirm`.
     * `onCreate` calls `findViews` right after setting the layout, so they are set before any
     * click can arrive.
     */
    private String name;
    private String idCard;
    private String supperOrgId;
    private String area;
    private String address;
    private String areaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v301_fragment_user_open_creator_confirm);
        findViews();
    }

    @Override
    protected void findViews() {
        TabEditView role = (TabEditView) findViewById(R.id.role);
        TabEditView phone = (TabEditView) findViewById(R.id.phone);
        TabEditView realName = (TabEditView) findViewById(R.id.name);
        TabEditView cardNumber = (TabEditView) findViewById(R.id.id);
        TabEditView supperOrgan = (TabEditView) findViewById(R.id.supper);
        TextView address = (TextView) findViewById(R.id.address);
        findViewById(R.id.confirm).setOnClickListener(this);
        ((TextView) findViewById(R.id.maker_licence)).setText(Html.fromHtml
                (getResources().getString
                        (R.string.maker_licence)));

        // Disabling the edit texts turns them into display-only fields, so the user can review the
        // data but not change it here.
        role.getEditText().setEnabled(false);
        phone.getEditText().setEnabled(false);
        realName.getEditText().setEnabled(false);
        cardNumber.getEditText().setEnabled(false);
        supperOrgan.getEditText().setEnabled(false);

        // Requires the fragment to be created with arguments, because there is no null check
        // before the reads.
        Bundle bundle = getArguments();
        name = bundle.getString("name");
        idCard = bundle.getString("idCard");
        String supper = bundle.getString("supperOrg");
        supperOrgId = bundle.getString("supperOrgId");
        area = bundle.getString("area");
        this.address = bundle.getString("address");
        areaId = bundle.getString("areaId");

        phone.getEditText().setText(User.getUser().getPhone());
        realName.getEditText().setText(name);
        cardNumber.getEditText().setText(idCard);
        supperOrgan.getEditText().setText(supper);
        // The area and the detail address are joined with no separator, so area "A" and address
        // "B" display as "AB".
        address.setText(area + this.address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                submitConfirm();
                break;
            default:

                break;
        }
    }

    private void submitConfirm() {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.example/hapi/agency/mechanismManage/service/addMerchantsForServicestation");
        params.addParam("userPhone", User.getUser().getPhone());
        // The service name is sent empty and `isMaker` is fixed at "1". The `area` parameter
        // carries `areaId` rather than the area name, and `store` carries the detail address.
        params.addParam("servicename", "");
        params.addParam("cardNumber", idCard);
        params.addParam("realName", name);
        params.addParam("area", areaId);
        params.addParam("onid", supperOrgId);
        params.addParam("isMaker", "1");
        params.addParam("store", address);
        params.addParam("passWord", User.getUser().getPhone().substring(5));
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("申请失败");
            }

            @Override
            protected void onSuccess(RequestMessage result) {
                if (!TextUtils.isEmpty(result.getResult())) {
                    try {
                        ResponseResult responseResult = new ResponseResult(new
                                JSONObject(result.getResult()));
                        if (responseResult.isSuccess()) {
                            // The broadcast goes out before the opened-shop screen starts, letting
                            // any registered receivers learn of the success while this activity
                            // still exists.
                            getActivity().sendBroadcast(new Intent(
                                    "net.yitos.action_open_shop_success"));
                            ActivityLauncher
                                    .startContainer(
                                            getActivity(),
                                            ShopOpenedFragment.class.getName(),
                                            "开通成功"
                                    );
                            getActivity().finish();
                            return;
                        } else {
                            // A rejection shows the server's own message and returns early, so the
                            // generic failure notice below is not shown on top of it.
                            Notify.show(responseResult.getMessage());
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only for an empty body or a JSON parse error.
                Notify.show("申请失败");
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });
    }
}
