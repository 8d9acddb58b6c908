/*
 * Shows a dialog with one line of text and a single button, both taken from fragment arguments.
 * The static factory stores the two strings in a Bundle, and onCreate copies them into fields,
 * inflates the layout, then finds the two text views, fills them and wires the button. Pressing
 * the button closes the dialog and then runs the optional listener given to setOnConfirmListener.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

public class LoadingDialog extends BaseDialog {

    private String content = "", buttonText = "";

    private TextView contentView, buttonView;

    private View.OnClickListener clickListener;

    /**
     * Public and without parameters so the framework can re-create the fragment; state travels in
     * the arguments, not the constructor.
     */
    public LoadingDialog() {

    }

    public static LoadingDialog newInstance(String content, String buttonText) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        // The button text goes under the key "buttonString", which initFields reads back; the two
        // keys must match.
        bundle.putString("buttonString", buttonText);
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setArguments(bundle);
        return loadingDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because initData inside it writes these field values into the
        // views.
        initFields();
        setContentView(inflater.inflate(R.layout.dialog_rxm_loading, null));
        initViews();
    }

    @Override
    protected void initViews() {
        contentView = (TextView) findView(R.id.dialog_rxm_content);
        buttonView = (TextView) findView(R.id.dialog_rxm_button);
        initData();
        initListeners();
    }

    private void initFields() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("content")) {
                // A null passed to newInstance still stores the key, so the field becomes null and
                // setText shows empty text.
                this.content = bundle.getString("content");
            }
            if (bundle.containsKey("buttonString")) {
                this.buttonText = bundle.getString("buttonString");
            }
        }
    }

    @Override
    protected void initData() {
        contentView.setText(content);
        buttonView.setText(buttonText);
    }

    @Override
    protected void initListeners() {
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener runs with the dialog
                // already closing.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * A null or never-set listener means the button only closes the dialog.
     */
    public void setOnConfirmListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
