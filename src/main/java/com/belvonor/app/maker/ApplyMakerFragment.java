/*
 * Lets a member apply to become a maker with one button. onCreate inflates the layout and wires
 * the views; a tap must pass the login and maker checks before apply() posts the account and
 * phone. A good reply overwrites the cached user JSON and re-initialises User, then the maker page
 * opens and this activity closes.
 */
package com.belvonor.app.maker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.user.model.User;
import obvara.consumer.util.PreferenceUtils;
import obvara.consumer.util.ServiceUrls;
import obvara.consumer.view.Notify;

/**
 * 申请创客 (also opened as 免费申请创客 from CheckStateFragment): a logged-in member who is not yet a maker applies
 * (ServiceUrls.applyMakerUrl). The server answers with the member, now a maker, which is saved as the session the
 * way the profile screen saves it; the maker page (commission orders and profit) then opens.
 */
public class ApplyMakerFragment extends LoadingFragment implements View.OnClickListener {

    private TextView accountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_apply_maker);
        findViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        accountText = (TextView) findViewById(R.id.maker_apply_account);
        findViewById(R.id.maker_apply_submit).setOnClickListener(this);
        // The label is set only once, at creation, so logging in elsewhere while this screen stays
        // open does not refresh it.
        accountText.setText(User.getUser().isLogin() ? "申请账号：" + User.getUser().getUseraccount() : "请先登录");
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered, but the id check keeps any other view from
        // starting a request if more listeners are added.
        if (v.getId() != R.id.maker_apply_submit) {
            return;
        }
        if (!User.getUser().isLogin()) {
            ActivityLauncher.promptLogin(getActivity());
            return;
        }
        // Checked before the request, so a member already marked as a maker never calls the apply
        // service.
        if (User.getUser().isMaker()) {
            Notify.show("您已经是创客");
            return;
        }
        apply();
    }

    private void apply() {
        RequestParams params = new RequestParams();
        params.setUrl(ServiceUrls.applyMakerUrl);
        params.addParam("memberAccount", User.getUser().getUseraccount());
        // Both values come from the cached session user at tap time.
        params.addParam("phone", User.getUser().getPhone());
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {

            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                Notify.show("申请失败，请重试");
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                // An empty body counts as failure and shows the same message as a network error.
                if (TextUtils.isEmpty(response.getResult())) {
                    Notify.show("申请失败，请重试");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.getResult());
                    JSONObject member = jsonObject.optJSONObject("object");
                    // Success needs both the state text SUCCESS, in any letter case, and a member
                    // object; a success state without an object falls to the else branch, which
                    // shows the server's message, or the default text when that key is absent.
                    if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS") && member != null) {
                        PreferenceUtils.putString2(User.CACHE_KEY_USER_JSON, member.toString());
                        User.init();
                        Notify.show("申请成功，您已成为创客");
                        jump(MakerCommissionFragment.class.getName(), "创客");
                        // The maker page is started first and this activity closes after it, so
                        // pressing back from the maker page does not return to the apply screen.
                        getActivity().finish();
                    } else {
                        Notify.show(jsonObject.optString("message", "申请失败，请重试"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Notify.show("申请失败，请重试");
                }
            }

            @Override
            protected void onFinish() {
                // Hides the loading indicator shown in onStart.
                hideLoading();
            }
        });
    }
}
