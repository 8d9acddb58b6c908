/*
 * Edits one text field of the profile, chosen by the integer type argument: 1 means the nickname,
 * stored as realname, and any other value is labelled as the email. The field is filled from
 * User.getUser() with the cursor at the end. The done button posts a full profile update in which
 * only the edited field takes the typed text. On success it reports RESULT_CODE_UPDATED to the
 * host activity and finishes, so UserInfoFragment fetches the profile again.
 */
package com.belvonor.app.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.view.Notify;

public class UserInfoEditFragment extends LoadingFragment {

    /**
     * Stays 0 when the arguments hold no type key; only 1 and 2 are matched by the switch in
     * submitUpdate.
     */
    private int type;

    private TextView typeView;
    private EditText contentInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard shown on entry and stops the window from resizing or panning for
        // it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Arguments are read before findViews(), since registerViews() uses type to choose the
        // label and the value to fill in.
        loadArguments();
        setContentView(R.layout.v301_fragment_user_info_edit);
        findViews();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                type = bundle.getInt("type");
            }
        }
    }

    @Override
    protected void findViews() {
        typeView = (TextView) findViewById(R.id.user_info_edit_type);
        contentInput = (EditText) findViewById(R.id.user_info_edit_content);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        addTextButton("完成", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; whitespace still counts as content and is
                // submitted as typed.
                if (contentInput.length() != 0) {
                    submitUpdate();
                } else {
                    // The prompt names the field from type, with every value other than 1 named as
                    // email.
                    Notify.show("请输入" + (type == 1 ? "昵称" : "邮箱"));
                }
            }
        });
    }

    @Override
    protected void registerViews() {
        typeView.setText(type == 1 ? "昵称" : "邮箱");
        contentInput.setText(type == 1 ? User.getUser().getRealname() : User.getUser().getEmail());
        // Moves the cursor to the end of the filled-in text so typing appends instead of starting
        // before it.
        contentInput.setSelection(contentInput.length());
    }

    private void submitUpdate() {
        RequestParams params = new RequestParams();
        params.setUrl("http://shop.example/member/memberManage/member/updateMember");
        params.addParam("useraccount", User.getUser().getUseraccount());
        params.addParam("uImg", User.getUser().getuImg());
        params.addParam("idcard", User.getUser().getIdcard());
        params.addParam("address", User.getUser().getAddress());
        params.addParam("sex", User.getUser().getSex());
        params.addParam("age", User.getUser().getAge());
        params.addParam("idcard", User.getUser().getIdcard());
        // Type 1 sends the input as realname and keeps the stored email; type 2 does the reverse.
        // Any other type adds neither key to the request.
        switch (type) {
            case 1:
                params.addParam("realname", contentInput.getText().toString());
                params.addParam("email", User.getUser().getEmail());
                break;
            case 2:
                params.addParam("realname", User.getUser().getRealname());
                params.addParam("email", contentInput.getText().toString());
                break;
        }
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("修改失败");

            }

            @Override
            protected void onSuccess(RequestMessage response) {
                // An empty body, a body that is not JSON and a failed request all end in the same
                // failure toast; the server message is shown only when the JSON parses and state
                // is not SUCCESS, compared case-insensitively.
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            Notify.show("修改成功");
                            // Setting this result before finish() is what makes UserInfoFragment
                            // fetch the profile again for REQUEST_CODE_EDIT.
                            getActivity().setResult(UserInfoFragment.RESULT_CODE_UPDATED);
                            getActivity().finish();
                        } else {
                            Notify.show(jsonObject.optString("message"));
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
                hideLoading();
            }
        });
    }
}
