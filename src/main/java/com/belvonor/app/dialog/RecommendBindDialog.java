/*
 * A two-button dialog that shows a local text and a default text, with a save checkbox that is
 * ticked each time the dialog opens. Both texts come from the arguments and are set only when
 * non-empty. Either button first stores the checkbox state under KEY_RECOMMEND_SAVE through
 * PreferenceUtils.putBoolean2. It then dismisses and calls the matching ConfirmListener method.
 * The stored flag therefore reflects the box at the moment of the last button press, whichever
 * button it was.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.PreferenceUtils;

public class RecommendBindDialog extends BaseDialog {
    /**
     * A public preference key written by both buttons with the checkbox state.
     */
    public static final String KEY_RECOMMEND_SAVE = "recommend_save";
    private TextView localView;
    private TextView defaultView;
    private CheckBox checkBox;
    private TextView confirmButton;
    private TextView cancelButton;

    private ConfirmListener listener;

    private String local = "";
    private String defaultText = "";

    /**
     * The texts are stored under "local" and "default", the keys initFields reads back.
     */
    public static RecommendBindDialog newInstance(String local, String defaultText) {
        Bundle bundle = new Bundle();
        bundle.putString("local", local);
        bundle.putString("default", defaultText);
        RecommendBindDialog dialog = new RecommendBindDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.v227_dialog_recommend_bind, null));
        initFields();
        initViews();
    }

    private void initFields() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("local")) {
                local = bundle.getString("local");
            }
            if (bundle.containsKey("default")) {
                defaultText = bundle.getString("default");
            }
        }
    }

    @Override
    protected void initViews() {
        localView = findView(R.id.tv_local);
        defaultView = findView(R.id.tv_default);
        checkBox = findView(R.id.check_save);
        confirmButton = findView(R.id.dialog_button_confirm);
        cancelButton = findView(R.id.dialog_button_cancel);
        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        // The box is checked on every creation, so a previously stored choice is not restored into
        // it.
        checkBox.setChecked(true);
        if (!TextUtils.isEmpty(local)) {
            localView.setText(local);
        }
        if (!TextUtils.isEmpty(defaultText)) {
            defaultView.setText(defaultText);
        }
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before dismiss and the callback, so a listener that reads the
                // preference sees the new value.
                PreferenceUtils.putBoolean2(KEY_RECOMMEND_SAVE, Boolean.valueOf(checkBox.isChecked()));
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button also saves the flag, so declining still records the checkbox
                // state.
                PreferenceUtils.putBoolean2(KEY_RECOMMEND_SAVE, Boolean.valueOf(checkBox.isChecked()));
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
