/*
 * Shows a message dialog with a title, text and one button, which can be made impossible to
 * dismiss any other way. The factories chain down to newButtonInstance, each filling in a default:
 * the newMessageInstance forms supply a default title, newTitledInstance a default button label,
 * and the one-argument form makes the dialog cancelable. onCreate reads the arguments and applies
 * cancelability, inflates the layout, then fills the views and wires the button. The button closes
 * the dialog before the optional confirm listener runs.
 */
package com.belvonor.app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

public class SingleButtonDialog2 extends BaseDialog {

    /**
     * Stays true when the argument is missing, for example when the fragment has no arguments.
     */
    private boolean cancelable = true;

    private String title = "", content = "", buttonText = "";

    private TextView titleView, contentView, buttonView;

    private View.OnClickListener clickListener;

    /**
     * Public no-argument constructor so the framework can re-create the fragment; settings travel
     * in the arguments.
     */
    public SingleButtonDialog2() {

    }

    public static SingleButtonDialog2 newMessageInstance(String content) {
        return newTitledInstance("提示", content, true);
    }

    /**
     * Passing false yields a dialog that can only be closed with its button.
     */
    public static SingleButtonDialog2 newMessageInstance(String content, boolean cancelalbe) {
        return newTitledInstance("提示", content, cancelalbe);
    }

    public static SingleButtonDialog2 newTitledInstance(String title, String content, boolean cancelalbe) {
        return newButtonInstance(title, content, "确定", cancelalbe);
    }

    public static SingleButtonDialog2 newButtonInstance(String title, String content, String buttonText, boolean cancelable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancelable", cancelable);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("buttonString", buttonText);
        SingleButtonDialog2 singleButtonDialog = new SingleButtonDialog2();
        singleButtonDialog.setArguments(bundle);
        return singleButtonDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are set up, since initData copies these fields into them.
        initFields();
        setContentView(inflater.inflate(R.layout.dialog_single_button, null));
        initViews();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findView(R.id.dialog_single_button_title);
        contentView = (TextView) findView(R.id.dialog_single_button_content);
        buttonView = (TextView) findView(R.id.dialog_single_button_button);
        initData();
        initListeners();
    }

    private void initFields() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("cancelable")) {
                this.cancelable = bundle.getBoolean("cancelable");
            }
            if (bundle.containsKey("title")) {
                this.title = bundle.getString("title");
            }
            if (bundle.containsKey("content")) {
                this.content = bundle.getString("content");
            }
            if (bundle.containsKey("buttonString")) {
                this.buttonText = bundle.getString("buttonString");
            }
        }
        // With false, back presses and outside touches no longer close the dialog, leaving the
        // button as the only way out.
        setCancelable(cancelable);
    }

    @Override
    protected void initData() {
        titleView.setText(title);
        contentView.setText(content);
        buttonView.setText(buttonText);
    }

    @Override
    protected void initListeners() {
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss comes first, so the listener runs after the close has been requested.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setOnConfirmListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
