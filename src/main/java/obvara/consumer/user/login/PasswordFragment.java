/*
 * Lets a logged-in member change the password: the three fields are checked on the device, then
 * the old and new passwords are posted, encoded, with the current user's account. A SUCCESS state
 * in the reply closes the hosting activity. onCreate sets the layout and runs findViews, which
 * wires the submit button only after the views exist. The request callback shows the loading
 * indicator when the request starts and hides it when it finishes.
 */
package obvara.consumer.user.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import obvara.consumer.util.ServiceUrls;
import obvara.consumer.view.Notify;

/**
 * 修改密码 (from the profile): the old password, the new one twice. Both are sent encoded as the
 * login sends them; the new one is what the next login takes.
 */
public class PasswordFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * Counted in chars of the new password: "12345" is refused, "123456" passes this check.
     */
    private static final int MIN_LENGTH = 6;

    private EditText oldEdit, newEdit, confirmEdit;
    private TextView confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_password);
        findViews();
    }

    @Override
    protected void findViews() {
        oldEdit = (EditText) findViewById(R.id.password_old);
        newEdit = (EditText) findViewById(R.id.password_new);
        confirmEdit = (EditText) findViewById(R.id.password_confirm);
        confirmButton = (TextView) findViewById(R.id.password_submit);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void registerViews() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.password_submit) {
            validateAndSubmit();
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: an empty old password, then
     * a new one shorter than MIN_LENGTH, then a confirmation that differs, then a new password
     * equal to the old. The old password gets only an emptiness check, and no field is trimmed.
     */
    private void validateAndSubmit() {
        String oldPassword = oldEdit.getText().toString();
        String newPassword = newEdit.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            Notify.show("请输入原密码");
        } else if (newPassword.length() < MIN_LENGTH) {
            Notify.show("新密码至少6位");
        } else if (!newPassword.equals(confirmEdit.getText().toString())) {
            Notify.show("两次输入的密码不一致");
        } else if (newPassword.equals(oldPassword)) {
            Notify.show("新密码不能与原密码相同");
        } else {
            hideSoftKeyBoard();
            submit(oldPassword, newPassword);
        }
    }

    private void submit(String oldPassword, String newPassword) {
        RequestParams params = new RequestParams();
        params.setUrl(ServiceUrls.updateMemberPasswordUrl);
        // The account comes from the static current user, so the request names whoever
        // User.getUser() holds at this moment.
        params.addParam("useraccount", User.getUser().getUseraccount());
        params.addParam("oldPassword", getEncodedPassWord(oldPassword));
        params.addParam("newPassword", getEncodedPassWord(newPassword));
        params.setShowLoading(true);
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoading("正在提交");
            }

            @Override
            protected void onFail(MissionMessage message) {
                Notify.show("修改失败，请检查网络");
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                if (!TextUtils.isEmpty(response.getResult())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResult());
                        if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
                            Notify.show("密码修改成功");
                            // The fragment may already be detached when the reply arrives, in
                            // which case getActivity() is null and nothing is closed.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else {
                            // Any state other than SUCCESS, compared ignoring case, shows the
                            // server's own message text.
                            Notify.show(jsonObject.optString("message"));
                        }
                        // Returning after either branch leaves the generic failure message below
                        // to an empty body or one that is not JSON.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Notify.show("修改失败");
            }

            @Override
            protected void onFinish() {
                // Takes down the indicator shown in onStart.
                hideLoading();
            }
        });
    }
}
