/*
 * A confirm dialog with a title, a message and two buttons, all driven by its arguments Bundle.
 * onCreate inflates the layout and runs initFields before initViews, because initViews calls
 * initData, which reads the fields. initData changes only texts that are non-empty, so absent
 * arguments fall back to the layout's wording. Both buttons dismiss first, then notify the
 * optional ConfirmListener. setOnDialogOperateListener adapts an OnDialogOperateListener onto the
 * same callback.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

public class DoubleButtonTitleDialog extends BaseDialog {

    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;

    private ConfirmListener listener;

    /**
     * Each field starts empty, meaning the layout text is kept unless the Bundle supplies a
     * non-empty value.
     */
    private String title = "";
    private String content = "";
    private String cancelText = "";
    private String confirmText = "";

    public static DoubleButtonTitleDialog newInstance(String title, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        DoubleButtonTitleDialog dialog = new DoubleButtonTitleDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The four-argument form also carries the button labels, under the keys "cancelString" and
     * "confirmString" that initFields reads.
     */
    public static DoubleButtonTitleDialog newInstance(String title, String content, String cancelSting, String confirmString) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("cancelString", cancelSting);
        bundle.putString("confirmString", confirmString);
        DoubleButtonTitleDialog dialog = new DoubleButtonTitleDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.v227_dialog_double_button_title, null));
        // The order matters: fields must be filled before initViews, otherwise initData would see
        // only the empty defaults.
        initFields();
        initViews();
    }

    private void initFields() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // containsKey guards each read, so a Bundle built elsewhere without a key leaves that
            // field at its empty default.
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if (bundle.containsKey("content")) {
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
        titleView = findView(R.id.dialog_title);
        messageView = findView(R.id.dialog_content);
        confirmButton = findView(R.id.dialog_button_confirm);
        cancelButton = findView(R.id.dialog_button_cancel);
        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        // A null or empty title leaves the layout's title text unchanged instead of blanking it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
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
                // Dismiss happens before notifying, for both buttons, so the listener always runs
                // after the dialog starts closing.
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
     * Only the field and the arguments change. Visible text updates only on a later onCreate, such
     * as when the fragment is recreated from its arguments.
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
        // Passing null removes any current listener instead of installing an adapter around null.
        if (operateListener == null) {
            setListener(null);
            return;
        }
        // Each ConfirmListener callback is forwarded one-to-one to the OnDialogOperateListener.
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
