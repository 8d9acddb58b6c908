/*
 * Drives phone-number sign-up. The user enters a phone number and asks for a code, either by SMS
 * after passing an image captcha dialog or by voice call. They then type a six-character code, a
 * password twice and an optional invite code, which can come from the fragment arguments or a QR
 * scan, and submit. Both code buttons are disabled for each code request, re-enabled with a
 * message on any failure, and put on separate countdowns on success. The confirm button's
 * background is recolored after every edit, but tapping it always runs the full check again before
 * anything is sent.
 */
package obvara.consumer.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.belvonor.network.mission.Mission;
import com.belvonor.network.mission.MissionController;
import com.belvonor.network.mission.MissionHandler;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.network.mission.MissionResult;
import com.belvonor.app.dialog.CaptchaDialog;
import com.belvonor.app.dialog.CaptchaContract;
import com.belvonor.library.ui.widget.GetCodeButton;
import com.belvonor.library.ui.widget.HidePwEditText;
import com.belvonor.yitian.gogo.R;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.view.Notify;

/**
 * Acts as the click listener for every button, the text watcher for the phone and code fields, and
 * the callback for both password fields, so all input events come back to this one object.
 */
public class RegisterFragment extends LoadingFragment implements
		TextWatcher, View.OnClickListener, HidePwEditText.onCallBackListener {

	/**
	 * Views are bound once in findViews during onCreate; every handler below assumes they are
	 * already set.
	 */
	private EditText phoneEdit, codeEdit, inviteEdit;
	private HidePwEditText passwordEdit, passwordConfirmEdit;
	private GetCodeButton smsButton, voiceButton;
	private LinearLayout voiceClickLayout;
	private TextView confirmButton;
	/**
	 * Starts empty so that findViews can write it straight into the invite field even when no
	 * arguments were passed.
	 */
	private String recommendCode = "";

	/**
	 * Shared by the title bar's login text button and the back button, so both replace this screen
	 * with the login page and close the current activity.
	 */
	private View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			jump(LoginFragment.class.getName(), "会员登录");
			getActivity().finish();
		}
	};

	// -----------------------------------------------------------------------------------------------------------------------------------
	// 程序入口
	// -----------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The invite code is read before setContentView and findViews so that findViews can
		// prefill the invite field with it.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("recommendCode")) {
				recommendCode = bundle.getString("recommendCode");
			}
		}
		setContentView(R.layout.fragment_user_register_new);
		findViews();
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// 获取推荐码
	// -----------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 18 is the one used when the scanner is launched from the invite scan
		// button; only result code 19 is treated as carrying a scanned code, which then overwrites
		// whatever is in the invite field.
		if (requestCode == 18 && resultCode == 19) {
			inviteEdit.setText(data.getStringExtra("recommendCode"));
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// 初始化控件
	// -----------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void findViews() {
		phoneEdit = (EditText) findViewById(R.id.user_register_phone);
		codeEdit = (EditText) findViewById(R.id.user_register_code);
		passwordEdit = (HidePwEditText) findViewById(R.id.user_register_password);
		passwordConfirmEdit = (HidePwEditText) findViewById(R.id.user_register_password_confirm);
		inviteEdit = (EditText) findViewById(R.id.user_register_invite);
		smsButton = (GetCodeButton) findViewById(R.id.user_register_sms);
		voiceClickLayout = (LinearLayout) findViewById(R.id.user_register_voice_click);
		voiceButton = (GetCodeButton) findViewById(R.id.user_register_voice);
		confirmButton = (TextView) findViewById(R.id.user_register_confirm);
		inviteEdit.setText(recommendCode);
		registerViews();
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// 注册监听器
	// -----------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void registerViews() {
		// The voice listener goes on the surrounding layout rather than on voiceButton, which is
		// why onClick checks voiceButton's enabled state itself.
		smsButton.setOnClickListener(this);
		voiceClickLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(this);
		codeEdit.addTextChangedListener(this);
		// Password fields report changes through HidePwEditText's callback (onTextChange) instead
		// of a TextWatcher.
		passwordEdit.setListener(this);
		passwordConfirmEdit.setListener(this);
		findViewById(R.id.user_register_invite_scan).setOnClickListener(this);
		addTextButton("登录", getResources().getColor(R.color.textColorCompany), loginClickListener);
		onBackButtonClick(loginClickListener);
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// 按钮监听器
	// -----------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_register_sms:
				// A valid number does not request the SMS right away; it opens the captcha dialog,
				// and the SMS request is sent only with the text the user enters there.
				if (isPhoneNumber(phoneEdit.getText().toString())) {
					showCaptchaDialog();
				} else {
					Notify.show("手机号有误，请检查手机号码");
				}
				break;
			case R.id.user_register_voice_click:
				// Clicks on the layout still arrive while a request or countdown has disabled
				// voiceButton, so they are ignored here.
				if (voiceButton.isEnabled()) {
					if (isPhoneNumber(phoneEdit.getText().toString())) {
						requestVoiceCode();
					} else {
						Notify.show("手机号有误，请检查手机号码");
					}
				}
				break;
			case R.id.user_register_invite_scan:
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				// The tag extra is what the scanner receives along with request code 18, matched
				// later in onActivityResult.
				intent.putExtra("tag", "getRecommendCode");
				startActivityForResult(intent, 18);
				break;
			case R.id.user_register_confirm:
				validateAndRegister();
				break;
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// 验证输入信息并进行注册
	// -----------------------------------------------------------------------------------------------------------------------------------
	private void validateAndRegister() {
		// Checks run in a fixed order and only the first failure is shown, e.g. a valid phone with
		// a five-character code reports only the code error even if both passwords are empty.
		if (!isPhoneNumber(phoneEdit.getText().toString())) {
			Notify.show("手机号有误，请检查手机号码");
		} else if (codeEdit.length() != 6) {
			Notify.show("验证码有误，请检查验证码");
		} else if (passwordEdit.length() == 0) {
			Notify.show("请输入密码");
		} else if (passwordConfirmEdit.length() == 0) {
			Notify.show("请再次输入密码");
		} else if (!passwordEdit.getText().toString().equals(passwordConfirmEdit.getText().toString())) {
			Notify.show("两次输入的密码不相同");
		} else {
			submitRegister();
		}

	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// 请求短信验证码
	// -----------------------------------------------------------------------------------------------------------------------------------
	private void requestSmsCode(String code) {
		// Both code buttons are locked before the request goes out so a second tap cannot send a
		// duplicate; every failure path re-enables them through handleSendCodeFailure.
		disableCodeButtons();
		Mission mission = new Mission();
		mission.setUrl("https://mall.example/api/member/memberManage/member/getSmsCode");
		mission.addParameter("phone", phoneEdit.getText().toString());
		// The captcha text entered in the dialog travels with the phone number; the cookie setting
		// is presumably what ties it to the captcha session on the server.
		mission.addParameter("code", code);
		mission.setUseCookie(true);
		MissionController.request(getActivity(), mission, new MissionHandler() {

			@Override
			protected void onStart() {
				showLoading();
			}

			@Override
			protected void onSuccess(MissionResult missionResult) {
				// Only a non-empty body whose state equals SUCCESS, ignoring case, counts as sent.
				// An empty body or unparseable JSON falls through to the generic failure below,
				// and a parsed non-success passes the server message on.
				if (!TextUtils.isEmpty(missionResult.getResult())) {
					try {
						JSONObject jsonObject = new JSONObject(missionResult.getResult());
						if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
							smsButton.setText("重新获取");
							// The SMS button gets the longer lock of 30 against 20 for the voice
							// button, so the other channel becomes available sooner.
							smsButton.disableIn(30);
							voiceButton.disableIn(20);
							Notify.show("已发送短信至手机，请注意查收");
							// Returning here skips the generic failure call at the end of the
							// method.
							return;
						} else {
							handleSendCodeFailure(jsonObject.optString("message"));
						}
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handleSendCodeFailure("");
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				handleSendCodeFailure("");
			}

			@Override
			protected void onFinish() {
				hideLoading();
			}
		});
	}

	/**
	 * 禁用验证码按钮
	 */
	private void disableCodeButtons() {
		smsButton.setEnabled(false);
		voiceButton.setEnabled(false);
	}

	/**
	 * 启用验证码按钮
	 */
	private void enableCodeButtons() {
		smsButton.setEnabled(true);
		voiceButton.setEnabled(true);
	}

	/**
	 * 处理发送验证码失败的情况
	 *
	 * @param message 提示信息
	 */
	private void handleSendCodeFailure(String message) {
		// Buttons are re-enabled first so the user can retry whatever the message says.
		enableCodeButtons();
		if (TextUtils.isEmpty(message)) {
			Notify.show("获取验证码失败");
		} else {
			Notify.show(message);
			// A server message mentioning the image captcha reopens the dialog, so a wrong captcha
			// leads straight to a new entry; any other message is only shown.
			if (message.contains("图形验证码")) {
				showCaptchaDialog();
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// 请求语音验证码
	// -----------------------------------------------------------------------------------------------------------------------------------
	private void requestVoiceCode() {
		// Unlike the SMS request, no captcha is sent: the request carries only the phone number.
		disableCodeButtons();
		Mission mission = new Mission();
		mission.setUrl("https://mall.example/api/member/memberManage/member/getVoiceCode");
		mission.addParameter("phone", phoneEdit.getText().toString());
		mission.setUseCookie(true);
		MissionController.request(getActivity(), mission, new MissionHandler() {

			@Override
			protected void onStart() {
				showLoading();
			}

			@Override
			protected void onSuccess(MissionResult missionResult) {
				if (!TextUtils.isEmpty(missionResult.getResult())) {
					try {
						JSONObject jsonObject = new JSONObject(missionResult.getResult());
						if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
							// Here the voice button gets the longer lock, 60 against 20 for SMS,
							// the reverse of the SMS success case.
							smsButton.disableIn(20);
							voiceButton.disableIn(60);
							Notify.show("语音验证将发送至手机，请注意接听电话");
							return;
						} else {
							handleSendCodeFailure(jsonObject.optString("message"));
						}
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handleSendCodeFailure("");
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				handleSendCodeFailure("");
			}

			@Override
			protected void onFinish() {
				hideLoading();
			}
		});
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// 请求注册
	// -----------------------------------------------------------------------------------------------------------------------------------
	private void submitRegister() {
		// Code buttons are not touched here; only the loading indicator covers this request.
		Mission mission = new Mission();
		mission.setUrl("https://mall.example/api/member/memberManage/member/addMember");
		mission.addParameter("phone", phoneEdit.getText().toString());
		mission.addParameter("smsCode", codeEdit.getText().toString());
		// Only the first password is sent, after encoding with getEncodedPassWord; the
		// confirmation field was used only for the equality check.
		mission.addParameter("password", getEncodedPassWord(passwordEdit.getText().toString()));
		mission.addParameter("refereeCode", inviteEdit.getText().toString());
		// The number of the current store is sent with every registration.
		mission.addParameter("spNo", Store.getStore().getStoreNumber());
		mission.setUseCookie(true);
		MissionController.request(getActivity(), mission, new MissionHandler() {

			@Override
			protected void onStart() {
				showLoading();
			}

			@Override
			protected void onSuccess(MissionResult missionResult) {
				if (!TextUtils.isEmpty(missionResult.getResult())) {
					try {
						JSONObject jsonObject = new JSONObject(missionResult.getResult());
						if (jsonObject.optString("state").equalsIgnoreCase("SUCCESS")) {
							Notify.show("注册成功");
							Bundle bundle = new Bundle();
							// The phone number is passed to the login page through the bundle and
							// the activity is then finished, so the back button cannot return to
							// this form.
							bundle.putString("phone", phoneEdit.getText().toString());
							jump(LoginFragment.class.getName(), "会员登录", bundle);
							getActivity().finish();
						} else {
							Notify.show(jsonObject.optString("message"));
						}
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached only when the body is empty or not valid JSON; a parsed non-success
				// response has already shown the server's message and returned.
				Notify.show("注册失败");
			}

			@Override
			protected void onFail(MissionMessage missionMessage) {
				Notify.show("注册失败");
			}

			@Override
			protected void onFinish() {
				hideLoading();
			}
		});
	}

	// -----------------------------------------------------------------------------------------------------------------------------------
	// TextWatcher
	// -----------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void afterTextChanged(Editable s) {
		// Fires for the phone and code fields only; password changes arrive through onTextChange
		// instead.
		updateConfirmButton();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
							  int count) {}

	@Override
	public void onTextChange(CharSequence s) {
		// Makes password edits recolor the confirm button the same way phone and code edits do.
		updateConfirmButton();
	}

	@Override
	public void onFocusChange(boolean hasFocus) {}

	/**
	 * 更新确认按钮颜色
	 */
	private void updateConfirmButton() {
		// Mirrors the checks in validateAndRegister but only switches the drawable and never
		// blocks the tap. For example, with a valid phone, matching passwords and code "12345" the
		// lighter drawable stays; typing a sixth character triggers afterTextChanged and selects
		// the first drawable.
		if (isPhoneNumber(phoneEdit.getText().toString())
				&& codeEdit.length() == 6 && passwordEdit.length() != 0
				&& passwordConfirmEdit.length() != 0
				&& passwordEdit.getText().toString().equals(passwordConfirmEdit.getText().toString())) {
			confirmButton
					.setBackgroundResource(R.drawable.shape_rec_round_4dp_ff5722);
		} else {
			confirmButton
					.setBackgroundResource(R.drawable.shape_rec_round_4dp_ff9b7a);
		}
	}

	/**
	 * 显示图形验证码对话框，输入后请求短信验证码
	 */
	private void showCaptchaDialog() {
		// A new dialog is created on each call, including every reopen after a captcha error in
		// handleSendCodeFailure.
		CaptchaDialog captchaDialog = CaptchaDialog.newInstance();
		captchaDialog.setCaptchaListener(new CaptchaContract.CaptchaListener() {
			@Override
			public void onCodeEntered(String input) {
				// Each entered captcha starts a new SMS request; onCancel does nothing, so closing
				// the dialog sends nothing and leaves the code buttons as they were.
				requestSmsCode(input);
			}

			@Override
			public void onCancel() {}
		});
		// Not cancelable, so touching outside or pressing back does not close it; it can only end
		// through the listener's two callbacks.
		captchaDialog.setCancelable(false);
		captchaDialog.show(getFragmentManager(), null);
	}

}
