/*
 * Formats a number as a price with two decimals and sets it as text, with the currency sign and
 * the decimal point plus decimals drawn at 70 percent size.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 价格：显示为“¥12.50”，货币符号和小数部分字号较小
 */
public class PriceTextView extends TextView {

    public PriceTextView(Context context) {
        this(context, null);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the price rounded half up to two decimals, e.g. 12.5 gives "¥12.50".
     */
    public void setPrice(double price) {
        // NaN and infinities cannot become a BigDecimal, so they show as ¥0.00.
        if (Double.isNaN(price) || Double.isInfinite(price)) {
            price = 0;
        }
        // Going through String.valueOf keeps the double's shortest decimal form, so 2.675 rounds
        // half up to 2.68.
        String text = "¥" + new BigDecimal(String.valueOf(price)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Scale 2 always yields a decimal point, so point is never -1.
        int point = text.indexOf('.');
        spannable.setSpan(new RelativeSizeSpan(0.7f), point, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannable);
    }

}
