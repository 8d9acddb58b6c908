/*
 * A two-button confirm dialog whose message and button labels come from its arguments Bundle.
 * onCreate inflates the layout and copies the Bundle values into fields through initFields.
 * initViews then binds the views and calls initData and initListeners, in that order. Either
 * button dismisses the dialog first, then calls the matching ConfirmListener method if one is set.
 * An empty or null label leaves whatever text the layout already shows.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

public class DoubleButtonDialog extends BaseDialog {

    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;

    private ConfirmListener listener;

    /**
     * Empty defaults mean the layout's own text is kept when an argument is absent.
     */
    private String content = "";
    private String cancelText = "";
    private String confirmText = "";

    public static DoubleButtonDialog newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        DoubleButtonDialog dialog = new DoubleButtonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The Bundle keys written here must match those read back in initFields; without both labels,
     * the single-argument factory keeps the layout's button texts.
     */
    public static DoubleButtonDialog newInstance(String content, String cancelSting, String confirmString) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("cancelString", cancelSting);
        bundle.putString("confirmString", confirmString);
        DoubleButtonDialog dialog = new DoubleButtonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.v227_dialog_double_button, null));
        // initFields has to run before initViews, because initData reads the fields it fills.
        initFields();
        initViews();
    }

    private void initFields() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("content")) {
                // A key stored with a null value yields null here; initData's TextUtils.isEmpty
                // treats that the same as empty.
                content = bundle.getString("content");
            }
            if (bundle.containsKey("cancelString")) {
                cancelText = bundle.getString("cancelString");
            }
            if (bundle.containsKey("confirmString")) {
                confirmText = bundle.getString("confirmString");
            }
        }
    }

    @Override
    protected void initViews() {
        messageView = findView(R.id.dialog_content);
        confirmButton = findView(R.id.dialog_button_confirm);
        cancelButton = findView(R.id.dialog_button_cancel);
        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        // Each text is set only when non-empty, so the layout's default wording survives missing
        // arguments.
        if (!TextUtils.isEmpty(content)) {
            messageView.setText(content);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener acts after
                // this dialog is already closing.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Also writes into the arguments, so a later onCreate reads the new text. messageView is not
     * touched, so calling this after the views are set up does not change what is shown.
     */
    public void setContent(String content) {
        this.content = content;
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString("content", content);
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener, for callers holding an OnDialogOperateListener; null removes the
     * listener.
     */
    public void setOnDialogOperateListener(final OnDialogOperateListener operateListener) {
        // Null clears the listener rather than wrapping it, which would fail on the first
        // forwarded call.
        if (operateListener == null) {
            setListener(null);
            return;
        }
        // The adapter forwards each ConfirmListener call unchanged to operateListener.
        setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                operateListener.onConfirm();
            }

            @Override
            public void onCancel() {
                operateListener.onCancel();
            }
        });
    }
}
