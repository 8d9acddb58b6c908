/*
 * Shows a payment-password screen whose main button adapts to the account. Each time the fragment
 * resumes, it asks the server whether a payment password exists. It then relabels that button,
 * points it at either the change fragment or the setting fragment, and shows or hides the
 * find-password entry. onCreate looks up the views before any request can run, so the network
 * callback can safely touch them. The find button's listener is set once, while the set/change
 * listener is replaced on every successful check.
 */
package com.belvonor.app.money;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.controller.mission.MissionController;
import com.belvonor.controller.mission.MissionMessage;
import com.belvonor.controller.mission.Request;
import com.belvonor.controller.mission.RequestListener;
import com.belvonor.controller.mission.RequestMessage;
import com.belvonor.yitian.gogo.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseNotifyFragment;

public class PayPasswordFragment extends BaseNotifyFragment {

    /**
     * Receives its click listener only in the success callback of the password check, not during
     * registerViews.
     */
    LinearLayout setChangeButton;
    LinearLayout findButton;

    TextView setChangeTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_password);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PayPasswordFragment.class.getName());
        // Checking on every resume, not just on creation, lets the label and target change when
        // the user comes back to this screen.
        havePayPassword();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PayPasswordFragment.class.getName());
    }

    @Override
    protected void findViews() {
        setChangeButton = (LinearLayout) contentView.findViewById(R.id.pwd_set_change);
        findButton = (LinearLayout) contentView.findViewById(R.id.pwd_find);
        setChangeTextView = (TextView) contentView.findViewById(R.id.pwd_set_change_text);
        // registerViews runs from inside findViews, so listeners are attached only after the views
        // have been looked up.
        registerViews();
    }

    @Override
    protected void registerViews() {
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump(FindPayPasswordFragment.class.getName(), "找回支付密码");
            }
        });
    }

    /**
     * 是否设定支付密码
     */
    private void havePayPassword() {
        Request request = new Request();
        request.setUrl("https://pay.shop.example/member/account/valipaypwd");
        request.setUseCookie(true);
        MissionController.startRequestMission(getActivity(), request, new RequestListener() {
            @Override
            protected void onStart() {
                showLoading();
            }

            // A failed request changes no views; the button keeps whatever label and listener it
            // last had.
            @Override
            protected void onFail(MissionMessage missionMessage) {

            }

            @Override
            protected void onSuccess(RequestMessage requestMessage) {
                // An empty response body is ignored, and JSON parse errors are only printed, so in
                // both cases the views stay unchanged.
                if (!TextUtils.isEmpty(requestMessage.getResult())) {
                    try {
                        JSONObject result = new JSONObject(requestMessage.getResult());
                        // Only a state of "success", in any letter case, is acted on; a missing
                        // state yields an empty string from optString and fails this test, as does
                        // a missing "databody" object below.
                        if (result.optString("state").equalsIgnoreCase("success")) {
                            JSONObject data = result.optJSONObject("databody");
                            if (data != null) {
                                // optBoolean gives false when "pwd" is absent or not convertible
                                // to true, so such a response takes the "set password" branch.
                                if (data.optBoolean("pwd")) {
                                    findButton.setVisibility(View.VISIBLE);
                                    setChangeTextView.setText("修改支付密码");
                                    setChangeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            jump(PayPasswordChangeFragment.class.getName(), "修改支付密码");
                                        }
                                    });
                                } else {
                                    findButton.setVisibility(View.GONE);
                                    setChangeTextView.setText("设置支付密码");
                                    setChangeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            jump(PayPasswordSettingFragment.class.getName(), "设置支付密码");
                                        }
                                    });
                                }
                            }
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
