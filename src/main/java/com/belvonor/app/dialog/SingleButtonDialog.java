/*
 * A one-button message dialog with a separate close control. onCreate reads the content and button
 * texts from the arguments, inflates the layout, then sets both texts and the click handlers. The
 * button dismisses the dialog and forwards the same View to an optional View.OnClickListener.
 * Close only dismisses, with no callback.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

public class SingleButtonDialog extends BaseDialog implements View.OnClickListener {

    private TextView messageView;
    private TextView buttonView;

    private View.OnClickListener listener;

    private String content = "";
    private String buttonText = "";

    public static SingleButtonDialog newInstance(String content, String buttonString) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("buttonString", buttonString);
        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here initFields runs before the layout is inflated; it only needs to come before
        // initViews, which reads the fields.
        initFields();
        setContentView(inflater.inflate(R.layout.dialog_rxm, null));
        initViews();
    }

    @Override
    protected void initViews() {
        messageView = findView(R.id.dialog_rxm_content);
        buttonView = findView(R.id.dialog_rxm_button);
        initData();
        initListeners();
    }

    private void initFields() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("content")) {
                content = bundle.getString("content");
            }
            if (bundle.containsKey("buttonString")) {
                buttonText = bundle.getString("buttonString");
            }
        }
    }

    @Override
    protected void initData() {
        // Both texts are set unconditionally, unlike the other dialogs, so an empty or null
        // argument blanks the layout's text.
        messageView.setText(content);
        buttonView.setText(buttonText);
    }

    @Override
    protected void initListeners() {
        buttonView.setOnClickListener(this);
        findView(R.id.dialog_rxm_close).setOnClickListener(this);
    }

    /**
     * This takes a plain View.OnClickListener; it fires only for the main button, never for close.
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_rxm_button:
                dismiss();
                if (listener != null) {
                    // The clicked button view is forwarded, so the listener sees the id
                    // dialog_rxm_button.
                    listener.onClick(v);
                }
                break;
            case R.id.dialog_rxm_close:
                dismiss();
                break;
        }
    }
}
