/*
 * Collects vehicle and owner details for a car insurance order, starting from an owner name, ID
 * number and plate number passed in as arguments. onCreate sets the layout and calls
 * readArguments, which chains into findViews, initViews and registerViews, so the views are filled
 * only after the arguments are read. If the "json" argument holds a usable brand, a dialog offers
 * to copy earlier renewal data into the form. Submit validates the fields in a fixed order, then
 * adds them to a copy of the argument JSON plus a separate order JSON and opens CarTabFragment
 * with request 999, whose result is passed on as this fragment's result. Dates are picked with
 * DatePickerFragment and stored as yyyy-MM-dd text, and the "-" in that text is what the other
 * checks use to tell a chosen date from the placeholder.
 */
package com.belvonor.app.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.dialog.DatePickerFragment;
import com.belvonor.app.dialog.DoubleButtonTitleDialog;
import com.belvonor.app.dialog.ConfirmListener;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.library.ui.widget.SwitchButton;
import com.belvonor.library.ui.widget.TabEditView;
import com.belvonor.yitian.gogo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

/**
 * 车辆信息录入
 */
public class CarInfoConfirmFragment extends LoadingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	//车牌
	private String carNumber;
	//车主姓名
	private String ownerName;
	//身份证号
	private String idCard;
	/**
	 * Raw JSON string from the "json" argument. initViews, fillPreviousInfo and submit each parse
	 * it again, and submit uses it as the base object to add to. If it is not valid JSON, every
	 * parse throws and is caught, so nothing is prefilled and submit stops after validation.
	 */
	private String json;

	//车牌号
	private TabEditView plateNumberView;
	// 车辆识别码
	private TabEditView frameNumberView;
	// 发动机号
	private TabEditView engineNumberView;
	// 品牌型号
	private TabEditView brandView;
	// 车主姓名
	private TabEditView ownerNameView;
	// 证件号码
	private TabEditView idCardView;
	// 电话
	private TabEditView phoneView;
	/**
	 * Until a date is picked this holds placeholder text; submit treats text containing 请选择 as not
	 * chosen, and the transfer picker needs a "-" here before it opens.
	 */
	private TextView registerDateView;
	/**
	 * Required only while the used-car switch is on; a picked date must be after the registration
	 * date and not in the future.
	 */
	private TextView transferDateView;
	/**
	 * Set either from the UseFilterFragment result (request 101) or by the prefill; submitted as
	 * userNature without validation.
	 */
	private TextView userNatureView;
	/**
	 * Filled by pickIdDate without any range check; submit does not read it.
	 */
	private TextView idDateView;
	/**
	 * Visible only while the used-car switch is checked, or after a prefill with ifTransfer true.
	 */
	private LinearLayout transferLayout;
	private TextView submitButton;

	private ImageView explainIcon;
	/**
	 * Its checked state decides whether a transfer date is required and whether transferTime is
	 * sent.
	 */
	private SwitchButton usedCarSwitch;
	private SwitchButton publicSwitch;
	private SwitchButton idSwitch;

	/**
	 * Last value returned from the use-type picker, sent back to it as the useproperty argument
	 * when it is reopened.
	 */
	private String useProperty;

	private DoubleButtonTitleDialog confirmDialog;
	/**
	 * Created once and shown again on each tap of the explain icon.
	 */
	private UsedCarDialog explainDialog = new UsedCarDialog();

	/**
	 * usedCar and publicChecked follow the switches in onCheckedChanged, but submit reads the
	 * switches directly.
	 */
	private boolean usedCar = false;
	private boolean publicChecked = false;

	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Used both to parse the current field text and to format picked dates, so stored dates always
	 * have the "-" separators that the checks look for.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v304_fragment_cx_confirmmsg);
		// Must run after setContentView, because it ends by calling findViews, which looks up
		// views in that layout.
		readArguments();
	}

	private void readArguments() {
		Bundle b = getArguments();
		// Each key is read only if present, so a missing key leaves its field null, and setText
		// then shows an empty field.
		if (b != null) {
			if (b.containsKey("car_cx_name_tag")) {
				ownerName = b.getString("car_cx_name_tag");
			}
			if (b.containsKey("car_cx_idcard_tag")) {
				idCard = b.getString("car_cx_idcard_tag");
			}
			if (b.containsKey("car_cx_number_tag")) {
				carNumber = b.getString("car_cx_number_tag");
			}
			if (b.containsKey("json")) {
				json = b.getString("json");
			}

		}
		// Called here instead of from the lifecycle so the argument fields are already set when
		// initViews writes them into the views.
		findViews();
	}

	@Override
	protected void findViews() {
		super.findViews();
		registerDateView = (TextView) findViewById(R.id.cx_date);
		transferDateView = (TextView) findViewById(R.id.cx_guohutime);
		userNatureView = (TextView) findViewById(R.id.cx_usertype);
		idDateView = (TextView) findViewById(R.id.cx_iddate);
		explainIcon = (ImageView) findViewById(R.id.cx_explain);
		usedCarSwitch = (SwitchButton) findViewById(R.id.cx_ershou);
		publicSwitch = (SwitchButton) findViewById(R.id.cx_public);
		idSwitch = (SwitchButton) findViewById(R.id.cx_idbtn);
		plateNumberView = (TabEditView) findViewById(R.id.cx_number);
		frameNumberView = (TabEditView) findViewById(R.id.cx_code);
		brandView = (TabEditView) findViewById(R.id.cx_brand);
		engineNumberView = (TabEditView) findViewById(R.id.cx_engine);
		ownerNameView = (TabEditView) findViewById(R.id.cx_name);
		phoneView = (TabEditView) findViewById(R.id.cx_phone);
		idCardView = (TabEditView) findViewById(R.id.cx_idcard);
		submitButton = (TextView) findViewById(R.id.cx_submit);
		transferLayout = (LinearLayout) findViewById(R.id.cx_guohulayout);
		// initViews runs before registerViews, so the passed-in plate and ID number are written
		// before the length watchers are attached and are never cut. Text set later by
		// fillPreviousInfo is cut, because the watchers exist by then.
		initViews();
		registerViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		ownerNameView.getEditText().setText(ownerName);
		ownerNameView.setFocusable(false);
		idCardView.getEditText().setText(idCard);
		idCardView.setFocusable(false);
		plateNumberView.getEditText().setText(carNumber);
		plateNumberView.setFocusable(false);
		try {
			JSONObject jsonObject = new JSONObject(json);
			// getString returns a JSON null as the text "null", so that case is excluded along
			// with a missing or empty brand; only then is the prefill offered.
			if (jsonObject.has("brand")&&!TextUtils.isEmpty(jsonObject.getString("brand"))&&!jsonObject.getString("brand").equals("null")) {
				showPreviousInfoDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void registerViews() {
		super.registerViews();
		registerDateView.setOnClickListener(this);
		transferDateView.setOnClickListener(this);
		userNatureView.setOnClickListener(this);
		idDateView.setOnClickListener(this);
		usedCarSwitch.setOnCheckedChangeListener(this);
		publicSwitch.setOnCheckedChangeListener(this);
		explainIcon.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		plateNumberView.getEditText().addTextChangedListener(new MaxLengthWatcher(7, plateNumberView.getEditText()));
		idCardView.getEditText().addTextChangedListener(new MaxLengthWatcher(18, idCardView.getEditText()));
		phoneView.getEditText().addTextChangedListener(new MaxLengthWatcher(11, phoneView.getEditText()));
		frameNumberView.getEditText().addTextChangedListener(new MaxLengthWatcher(17, frameNumberView.getEditText()));

	}

	private void showPreviousInfoDialog() {
		// Confirming copies the stored data through fillPreviousInfo; cancelling only dismisses
		// the dialog.
		confirmDialog = DoubleButtonTitleDialog.newInstance("提示", "发现该车有可用续保信息，是否直接使用", "否", "是");
		confirmDialog.setListener(new ConfirmListener() {
			@Override
			public void onConfirm() {
				fillPreviousInfo();
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show(getFragmentManager(), null);
	}

	/**
	 * Copies each key that is present into its view. Everything runs in one try block, so a value
	 * that cannot be read as the needed type (for example a non-boolean ifPublic) throws, and
	 * every key after it is left unfilled.
	 */
	private void fillPreviousInfo() {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("brand")) {
				brandView.getEditText().setText(jsonObject.getString("brand"));
			}
			if (jsonObject.has("frameNumber")) {
				frameNumberView.getEditText().setText(jsonObject.getString("frameNumber"));
			}
			if (jsonObject.has("userNature")) {
				userNatureView.setText(jsonObject.getString("userNature"));
			}
			if (jsonObject.has("ifPublic")) {
				publicSwitch.setChecked(jsonObject.getBoolean("ifPublic"));
			}
			if (jsonObject.has("carRegisterTime")) {
				registerDateView.setText(jsonObject.getString("carRegisterTime"));
			}
			if (jsonObject.has("engineNumber")) {
				engineNumberView.getEditText().setText(jsonObject.getString("engineNumber"));
			}
			// Only a true ifTransfer changes the form; a false one leaves the switch and transfer
			// layout as they are.
			if (jsonObject.has("ifTransfer")) {
				boolean ifTran = jsonObject.getBoolean("ifTransfer");
				if(ifTran){
					transferLayout.setVisibility(View.VISIBLE);
					usedCarSwitch.setChecked(ifTran);
					if (jsonObject.has("transferTime")) {
						transferDateView.setText(jsonObject.getString("transferTime"));
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results that carry data are handled. Request 999 passes the extras
		// returned by CarTabFragment on through setResult; request 101 updates the use type.
		if (data != null && getActivity().RESULT_OK == resultCode) {
			switch (requestCode) {
			case 999:
				setResult(data.getExtras());
				break;
			case 101:
				useProperty = data.getStringExtra("useproperty");
				showUserNature();
				break;
			}
		}
	}

	private void showUserNature() {
		userNatureView.setText(useProperty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.cx_submit:
            submit();
            break;
        case R.id.cx_date:
            pickRegisterDate();
            break;
        case R.id.cx_explain:
            explainDialog.show(getFragmentManager(), "");
            break;
        case R.id.cx_guohutime:
            // The transfer date is checked against the registration date, so the picker opens only
            // after that text contains a "-", that is, after a date has been picked or prefilled.
            if(registerDateView.getText().toString().trim().contains("-")){
                pickTransferDate();
            }else {
                Notify.show("请先选择车辆登记时间");
            }
            break;
        case R.id.cx_usertype:
            // Opens the use-type picker with the current choice; its reply arrives in
            // onActivityResult as request 101.
            Bundle b = new Bundle();
            b.putString("useproperty", useProperty);
            jumpForResult(UseFilterFragment.class.getName(), "使用性质", b, 101);
            break;
        case R.id.cx_iddate:
            pickIdDate();
            break;
		}
	}

	//提交
	private void submit() {
		// The checks run in a fixed order and the first one that fails shows its message and
		// returns. Empty checks come before format checks, so an empty phone number gets the
		// "enter phone" message rather than the "wrong format" one.
		if (TextUtils.isEmpty(frameNumberView.getEditText().getText().toString().trim())) {
			Notify.show("请输入车架号");
			return;
		}
		if (TextUtils.isEmpty(engineNumberView.getEditText().getText().toString().trim())) {
			Notify.show("请输入发动机号");
			return;
		}
		if (TextUtils.isEmpty(brandView.getEditText().getText().toString().trim())) {
			Notify.show("请输入品牌型号");
			return;
		}
		if (registerDateView.getText().toString().trim().contains("请选择")) {
			Notify.show("请选择车辆登记时间");
			return;
		}
		// A transfer date is required only when the used-car switch is on.
		if (usedCarSwitch.isChecked() && transferDateView.getText().toString().contains("请选择")) {
			Notify.show("请选择过户时间");
			return;
		}
		if (TextUtils.isEmpty(phoneView.getEditText().getText().toString().trim())) {
			Notify.show("请输入手机号码");
			return;
		}
		if (TextUtils.isEmpty(ownerNameView.getEditText().getText().toString().trim())) {
			Notify.show("请输入车主姓名");
			return;
		}
		if (TextUtils.isEmpty(idCardView.getEditText().getText().toString().trim())) {
			Notify.show("请输入身份证号码");
			return;
		}
		if (!AppUtils.isMobileNumber(phoneView.getEditText().getText().toString().trim())) {
			Notify.show("请输入正确的手机号码");
			return;
		}
		if (!AppUtils.isIdCardNumber(idCardView.getEditText().getText().toString().trim())) {
			Notify.show("请输入正确的身份证号码");
			return;
		}
		try {
			// Building on the parsed argument JSON keeps keys that this form does not edit; each
			// put replaces the value of a key that is already there. The frame number is sent both
			// as frameNumber and as vehicleIdentificationNumber.
			JSONObject object = new JSONObject(json);
			object.put("frameNumber", frameNumberView.getEditText().getText().toString().trim());
			object.put("engineNumber", engineNumberView.getEditText().getText().toString().trim());
			object.put("brand", brandView.getEditText().getText().toString().trim());
			object.put("vehicleIdentificationNumber", frameNumberView.getEditText().getText().toString().trim());
			if(usedCarSwitch.isChecked()){
				object.put("transferTime", transferDateView.getText().toString().trim());
			}
			object.put("ifTransfer", usedCarSwitch.isChecked());
			object.put("carRegisterTime", registerDateView.getText().toString().trim());
			object.put("ifPublic", publicSwitch.isChecked());
			object.put("identityId", idCardView.getEditText().getText().toString().trim());
			object.put("ownerName", ownerNameView.getEditText().getText().toString().trim());
			object.put("carLicenseNumber", plateNumberView.getEditText().getText().toString().trim());
			object.put("telephone", phoneView.getEditText().getText().toString().trim());
			object.put("userNature", userNatureView.getText().toString().trim());
			object.put("vehicleIdentificationNumber", frameNumberView.getEditText().getText().toString().trim());
			// Second payload, sent as "order": the car-prefixed and buy-prefixed keys get the same
			// owner name, ID number and phone number.
			JSONObject information = new JSONObject();
			information.put("carname",ownerNameView.getEditText().getText().toString().trim());
			information.put("carid",idCardView.getEditText().getText().toString().trim());
			information.put("carnumber",phoneView.getEditText().getText().toString().trim());
			information.put("buyname",ownerNameView.getEditText().getText().toString().trim());
			information.put("buyid",idCardView.getEditText().getText().toString().trim());
			information.put("buynumber",phoneView.getEditText().getText().toString().trim());
			Bundle b = new Bundle();
			b.putString("json",object.toString());
			b.putString("order",information.toString());
			// The result comes back as request 999 and is passed on in onActivityResult. Any
			// exception during the build, such as unparseable json, is only printed and nothing
			// opens.
			jumpForResult(CarTabFragment.class.getName(), "选择险种", b, 999);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The starting date is the current text if it contains "-"; otherwise the current time in
     * milliseconds is turned into a string and read back with Long.parseLong. For example,
     * "2019-05-20" starts the picker at local midnight of that day.
     */
    private void pickRegisterDate() {
        try {
            String time = registerDateView.getText().toString().trim();
            if (!time.contains("-")) {
                time = "" + System.currentTimeMillis();
            }
            // A text that contains "-" but does not start with a yyyy-MM-dd date throws
            // ParseException, which is caught, so no picker appears.
            DatePickerFragment datePicker = DatePickerFragment.newInstance(time.contains("-") ? dateFormat.parse(time).getTime() : Long.parseLong(time));
			 datePicker.setListener(new DatePickerFragment.OnDateSelectedListener() {
				 @Override
				 public void onDateSelected(long calendar) {
                     // The picked date is stored only if AppUtils.isBefore(picked, now) holds;
                     // otherwise an error is shown and the text is left unchanged.
                     if(AppUtils.isBefore(calendar,System.currentTimeMillis() )) {
                         registerDateView.setText(dateFormat.format(new Date(calendar)));
                     }else{
                         Notify.show("时间选择错误");
                     }
				 }
			 });
            datePicker.show(getFragmentManager(), null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void pickTransferDate() {
        try {
            String time = transferDateView.getText().toString().trim();
            if (!time.contains("-")) {
                time = "" + System.currentTimeMillis();
            }
            DatePickerFragment datePicker = DatePickerFragment.newInstance(time.contains("-") ? dateFormat.parse(time).getTime() : Long.parseLong(time));
            datePicker.setListener(new DatePickerFragment.OnDateSelectedListener() {
                @Override
                public void onDateSelected(long calendar) {
                    // Two checks must both pass: the picked date must not fail isBefore(now,
                    // picked), and isBefore(registration, picked) must hold. The registration text
                    // is parsed again at the moment of picking; if that parse fails, nothing is
                    // set and no message is shown.
                    if(!AppUtils.isBefore(System.currentTimeMillis(),calendar )) {
                       try{
                           if (AppUtils.isBefore(dateFormat.parse(registerDateView.getText().toString().trim()).getTime(),calendar)){
                               transferDateView.setText(dateFormat.format(new Date(calendar)));
                           }else {
                               Notify.show("时间选择错误");
                           }
                       }catch (ParseException e){
                           e.printStackTrace();
                       }
                    }else{
                        Notify.show("时间选择错误");
                    }
                }
            });
            datePicker.show(getFragmentManager(), null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same starting-date logic as the other pickers, but any picked date is accepted.
     */
    private void pickIdDate() {
		try {
			String time = idDateView.getText().toString().trim();
			if (!time.contains("-")) {
				time = "" + System.currentTimeMillis();
			}
			DatePickerFragment datePicker = DatePickerFragment.newInstance(time.contains("-") ? dateFormat.parse(time).getTime() : Long.parseLong(time));
			datePicker.setListener(new DatePickerFragment.OnDateSelectedListener() {
				@Override
				public void onDateSelected(long calendar) {
					idDateView.setText(dateFormat.format(new Date(calendar)));
				}
			});
			datePicker.show(getFragmentManager(), null);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Hiding the transfer layout does not clear the transfer date text, but submit ignores
		// that text while the switch is off.
		if (buttonView.getId() == R.id.cx_ershou) {
			if (isChecked) {
				transferLayout.setVisibility(View.VISIBLE);
				usedCar = true;
			} else {
				usedCar = false;
				transferLayout.setVisibility(View.GONE);
			}
		} else if (buttonView.getId() == R.id.cx_public) {
			if (isChecked) {
				publicChecked = true;
			} else {
				publicChecked = false;
			}

		}
	}

	/**
	 * Keeps an EditText at no more than maxLength characters by cutting it after each change. For
	 * example, with a maximum of 7 and a paste that makes 9 characters with the caret at 9, the
	 * text keeps its first 7 characters and the caret moves to 7. The setText inside onTextChanged
	 * fires this watcher again, but the length is then at the limit, so it stops there.
	 */
	class MaxLengthWatcher implements TextWatcher {
		private int maxLength = 0;
		private EditText editText = null;

		public MaxLengthWatcher(int maxLen, EditText editText) {
			maxLength = maxLen;
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Editable editable = editText.getText();
			int len = editable.length();
			if (len > maxLength) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, maxLength);
				editText.setText(newStr);
				editable = editText.getText();
				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
			}
		}
	}

}
