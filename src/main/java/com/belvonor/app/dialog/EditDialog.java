/*
 * A text-input dialog with a title and two buttons that cannot be closed by cancel gestures.
 * onCreate reads the title and optional button labels from the arguments, then binds the views and
 * listeners. Confirming with an empty field passes the title to Notify.show and keeps the dialog
 * open. Otherwise the dialog dismisses and the typed text goes to InputListener.onInput. Cancel
 * dismisses and calls onCancel.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.view.Notify;

public class EditDialog extends BaseDialog {

    private TextView titleView;
    private EditText inputView;
    private TextView confirmButton;
    private TextView cancelButton;

    private InputListener listener;

    private String title = "";
    private String cancelText = "";
    private String confirmText = "";

    public static EditDialog newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        EditDialog dialog = new EditDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Both label arguments are optional in effect: empty or null values leave the layout's button
     * texts.
     */
    public static EditDialog newInstance(String title, String cancelString, String confirmString) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("cancelString", cancelString);
        bundle.putString("confirmString", confirmString);
        EditDialog dialog = new EditDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.dialog_edit, null));
        initFields();
        initViews();
    }

    private void initFields() {
        // The dialog is marked non-cancelable, so it closes only through its two buttons and
        // callers always receive onInput or onCancel.
        setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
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
        inputView = findView(R.id.dialog_content);
        confirmButton = findView(R.id.dialog_button_confirm);
        cancelButton = findView(R.id.dialog_button_cancel);
        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        // The title is set even when empty, unlike the button labels, so an empty title shows a
        // blank heading.
        titleView.setText(title);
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
                // Only zero length is rejected; input made only of spaces counts as non-empty and
                // is delivered as typed.
                if (inputView.length() == 0) {
                    // The title doubles as the prompt text when nothing has been entered.
                    Notify.show(title);
                } else {
                    dismiss();
                    if (listener != null) {
                        // The text is read after dismiss; inputView still holds its content at
                        // that point.
                        listener.onInput(inputView.getText().toString());
                    }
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

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * onInput receives the raw EditText contents, which are never empty when delivered.
     */
    public interface InputListener {
        void onInput(String content);

        void onCancel();
    }
}
