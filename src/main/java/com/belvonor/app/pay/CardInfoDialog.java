/*
 * Collects the expiry date and CVV2 of a credit card in a dialog and passes them to a listener.
 * The views are looked up in onCreate, and the click handlers are set straight after that. Confirm
 * checks the month, year and CVV2 lengths before anything is handed on. The dialog is dismissed
 * before the listener is called, and cancel closes it without calling the listener at all.
 */
package com.belvonor.app.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.app.dialog.BaseDialog;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.view.Notify;

/**
 * Asks for the expiry date and the CVV2 of a credit card before a quick payment. The expiry date
 * is handed on as "MMYY" (month and year as printed on the card, e.g. 08/21 gives "0821").
 */
public class CardInfoDialog extends BaseDialog {

    private EditText monthInput;
    private EditText yearInput;
    private EditText cvvInput;
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * May stay null; confirm then just closes the dialog and the input is dropped.
     */
    private CardInfoListener listener;

    public static CardInfoDialog newInstance() {
        CardInfoDialog dialog = new CardInfoDialog();
        // The arguments are an empty Bundle; the dialog reads nothing from them.
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, because the views are looked up from it.
        setContentView(inflater.inflate(R.layout.dialog_card_info, null));
        initViews();
    }

    @Override
    protected void initViews() {
        monthInput = (EditText) findView(R.id.card_info_month);
        yearInput = (EditText) findView(R.id.card_info_year);
        cvvInput = (EditText) findView(R.id.card_info_cvv);
        confirmButton = (TextView) findView(R.id.card_info_confirm);
        cancelButton = (TextView) findView(R.id.card_info_cancel);
        initListeners();
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The listener is only called with a complete and plausible input; otherwise the dialog stays
     * open and says what is wrong.
     */
    private void confirm() {
        String month = monthInput.getText().toString().trim();
        String year = yearInput.getText().toString().trim();
        String cvv = cvvInput.getText().toString().trim();
        int monthValue = 0;
        try {
            // Text that is not a whole number is counted as month 0, which the range check below
            // rejects.
            monthValue = Integer.parseInt(month);
        } catch (NumberFormatException e) {
            monthValue = 0;
        }
        // Only the length of the year is checked: it must be exactly two characters, and the month
        // must lie between 1 and 12.
        if (monthValue < 1 || monthValue > 12 || year.length() != 2) {
            Notify.show("请输入正确的有效期");
            return;
        }
        // The CVV2 must be exactly three characters after trimming.
        if (cvv.length() != 3) {
            Notify.show("请输入卡背面的三位CVV2码");
            return;
        }
        // Pads single-digit months with a zero. Month 8 with year "21" gives "0821", and an input
        // of "08" also parses to 8 and gives the same result. Month 12 with "21" gives "1221".
        String dateStr = (monthValue < 10 ? "0" : "") + monthValue + year;
        // Dismissed before the callback, so the listener can open the next step without this
        // dialog still showing.
        dismiss();
        if (listener != null) {
            listener.onInput(dateStr, cvv);
        }
    }

    public void setListener(CardInfoListener listener) {
        this.listener = listener;
    }

    public interface CardInfoListener {

        void onInput(String dateStr, String cvv);

    }
}
