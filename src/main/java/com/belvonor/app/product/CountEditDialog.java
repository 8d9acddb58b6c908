/*
 * A dialog for typing a purchase quantity, capped by the stock and seeded with the current count.
 * newInstance puts stock and buyCount in the arguments. onCreate inflates the layout and reads the
 * arguments back in initFields before initViews, because initData writes buyCount into the field.
 * While the user types, the value is clamped to the stock; confirm hands the count to
 * OnCountSelectedListener and closes the dialog.
 */
package com.belvonor.app.product;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.app.dialog.BaseDialog;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.view.Notify;

public class CountEditDialog extends BaseDialog implements View.OnClickListener {

    private EditText countEdit;
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * Both stay 0 when the arguments lack the key.
     */
    private int stock = 0;
    private int buyCount = 0;

    public static CountEditDialog newInstance(int stock, int buyCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("stock", stock);
        bundle.putInt("buyCount", buyCount);
        CountEditDialog dialog = new CountEditDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_count_edit, null);
        setContentView(view);
        // Must come before initViews, because initData puts buyCount into the edit field.
        initFields();
        initViews();
    }

    private void initFields() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("stock")) {
                stock = bundle.getInt("stock");
            }
            if (bundle.containsKey("buyCount")) {
                buyCount = bundle.getInt("buyCount");
            }
        }
    }

    @Override
    protected void initViews() {
        countEdit = (EditText) findView(R.id.count);

        confirmButton = (TextView) findView(R.id.dialog_button_confirm);
        cancelButton = (TextView) findView(R.id.dialog_button_cancel);


        initData();
        initListeners();
    }

    @Override
    protected void initData() {
        countEdit.setText(String.valueOf(buyCount));
    }

    @Override
    protected void initListeners() {
        // Places the cursor after the last digit whenever the field gains focus.
        countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    countEdit.setSelection(countEdit.length());
                }
            }
        });

        countEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end after every change, including the clamped text set
                // below.
                countEdit.setSelection(countEdit.length());
                if (countEdit.length() > 0) {
                    // With stock 5, typing 8 shows the remaining-stock notice and replaces the
                    // text with "5". That change runs this watcher again, and 5 then passes the
                    // check.
                    int typeCount = Integer.parseInt(countEdit.getText()
                            .toString());
                    if (typeCount > stock) {
                        Notify.show("仅剩" + stock + "件");
                        countEdit.setText(String.valueOf(stock));
                    }
                }

            }
        });

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private OnCountSelectedListener listener;

    public void setOnCountSelectedListener(OnCountSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_confirm:
                if (listener != null) {
                    // An empty field and 0 are both sent as 1, so the listener never receives
                    // zero. Other values go through as typed and are already capped by the
                    // watcher: "3" sends 3.
                    if (countEdit.length() == 0) {
                        listener.onCountSelected(1);
                    } else {
                        int typeCount = Integer.parseInt(countEdit.getText().toString());
                        if (typeCount == 0) {
                            listener.onCountSelected(1);
                        } else {
                            listener.onCountSelected(Integer.parseInt(countEdit.getText().toString()));
                        }
                    }
                }
                // Runs whether or not a listener is set, so confirm always closes the dialog.
                dismiss();
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                break;
        }
    }

    public interface OnCountSelectedListener {
        void onCountSelected(int count);
    }
}
