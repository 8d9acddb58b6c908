/*
 * An EditText that accepts only digits and '.', reads an integer-digit limit and a decimal-digit
 * limit from layout attributes, and enforces them after every edit. An internal TextWatcher runs
 * checkInput on each afterTextChanged and then forwards all three callbacks to the optional
 * watcher given to setTextWatcher, so that watcher sees text that has already been corrected.
 * getNumber turns the current text into a double.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import com.belvonor.yitian.gogo.R;

import java.math.BigDecimal;

public class NumberEditText extends EditText {

    /**
     * The caller's watcher; it may be null, in which case the internal watcher only runs
     * checkInput.
     */
    private TextWatcher textWatcher;
    /**
     * Maximum digits before the point; 0 means the value must be "0" or "0." followed by decimals.
     */
    private int integerDigits = 0;
    /**
     * Maximum digits after the point.
     */
    private int decimalDigits = 0;

    public NumberEditText(Context context) {
        this(context, null);
    }

    public NumberEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(attributeSet);
    }

    private void init(AttributeSet attributeSet) {
        // Several points can still be typed here; checkInput removes the extra ones.
        setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.NumberEditText);
            // Attributes are read by their index in the styleable array, and any that are missing
            // keep the default of 0.
            integerDigits = typedArray.getInteger(0, 0);
            decimalDigits = typedArray.getInteger(1, 0);
            typedArray.recycle();
        }
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A setText inside checkInput fires this callback again for the corrected text
                // before this call goes on, and passing getText() gives the watcher the text as it
                // is now.
                checkInput();
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(getText());
                }
            }
        });
    }

    /**
     * 按整数位数和小数位数校验输入，不合规时清空或删去最后一个字符
     */
    private void checkInput() {
        String input = getText().toString();
        if (!TextUtils.isEmpty(input)) {
            // A leading point is not trimmed; the whole text is cleared.
            if (input.startsWith(".")) {
                setText("");
            } else {
                // With no integer digits allowed, anything that is not "0" or "0.…" is cleared at
                // once.
                if (integerDigits == 0) {
                    if (!input.startsWith("0")) {
                        setText("");
                    } else {
                        if (!input.equals("0") && !input.startsWith("0.")) {
                            setText("");
                        } else {
                            // Past the leading "0." every character is a decimal.
                            if (getPointCount(input) > 1 || input.length() - 2 > decimalDigits) {
                                // For example, with decimalDigits 2, "0.123" gives 5 - 2 = 3 > 2
                                // and becomes "0.12". The cursor is then moved back to the end.
                                setText(input.substring(0, input.length() - 1));
                                setSelection(getText().length());
                            }
                        }
                    }
                } else {
                    // Only a double leading zero is cut: "00" becomes "0", while "01" passes this
                    // check.
                    if (input.startsWith("00")) {
                        setText(input.substring(0, input.length() - 1));
                        setSelection(getText().length());
                    } else {
                        if (input.contains(".")) {
                            // The index of the point equals the number of digits before it.
                            if (input.indexOf(".") > integerDigits) {
                                setText(input.substring(0, input.length() - 1));
                                setSelection(getText().length());
                            } else {
                                // Decimal count is length - pointIndex - 1; with decimalDigits 2,
                                // "12.345" gives 6 - 2 - 1 = 3 and becomes "12.34".
                                if (input.length() - input.indexOf(".") - 1 > decimalDigits) {
                                    setText(input.substring(0, input.length() - 1));
                                    setSelection(getText().length());
                                } else {
                                    // "1.2." passes both limits (point at 1, two chars after it)
                                    // but has two points, so it becomes "1.2".
                                    if (getPointCount(input) > 1) {
                                        setText(input.substring(0, input.length() - 1));
                                        setSelection(getText().length());
                                    }
                                }
                            }
                        } else {
                            // With integerDigits 3, "1234" becomes "123".
                            if (input.length() > integerDigits) {
                                setText(input.substring(0, input.length() - 1));
                                setSelection(getText().length());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts '.' characters one at a time; returns 0 for empty input.
     */
    private int getPointCount(String input) {
        int pointCount = 0;
        for (int i = 0; i < input.length(); i++) {
            if (input.substring(i, i + 1).equals(".")) {
                pointCount++;
            }
        }
        return pointCount;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * Parses through BigDecimal and returns 0 when the text is empty or cannot be parsed; the
     * exception is printed, not thrown.
     */
    public double getNumber() {
        double number = 0;
        try {
            if (length() > 0) {
                number = new BigDecimal(getText().toString()).doubleValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }
}
