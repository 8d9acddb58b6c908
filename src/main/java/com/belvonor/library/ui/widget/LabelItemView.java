/*
 * Builds a one-line row in code: a small label text, a content text that takes the remaining
 * width, and a fixed-width trailing image. Values come from XML attributes or from the setters,
 * each of which stores the value in a field and pushes it straight to its child view.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DensityUtils;

/**
 * 左侧文字右侧图片的跳转项目
 */
public class LabelItemView extends LinearLayout {

    private TextView labelTextView;
    private TextView contentTextView;
    private ImageView imageView;

    private String label = "";
    private String content = "";
    @DrawableRes
    private int imageRes = R.mipmap.v300_product_detail_more;

    public LabelItemView(Context context) {
        // Passing null attrs keeps the empty strings and the default image.
        this(context, null);
    }

    public LabelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Children are created and added before attributes are read, so the attribute branch only
        // needs to update their content.
        labelTextView = new TextView(context);
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        labelTextView.setTextColor(getResources().getColor(R.color.common_title_sub));
        labelTextView.setLines(1);
        labelTextView.setText(label);
        LayoutParams labelTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelTextViewLayoutParams.setMargins(DensityUtils.dpToPx(12), 0, DensityUtils.dpToPx(12), 0);
        labelTextView.setLayoutParams(labelTextViewLayoutParams);

        contentTextView = new TextView(context);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        contentTextView.setTextColor(getResources().getColor(R.color.common_title));
        contentTextView.setLines(1);
        contentTextView.setText(content);
        LayoutParams contentTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 makes the content text absorb all width left after the label and the 48dp
        // image, pushing the image to the right end.
        contentTextViewLayoutParams.weight = 1;
        contentTextView.setLayoutParams(contentTextViewLayoutParams);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(imageRes);
        // The image is 48dp wide with 16dp padding on each side, leaving a 16dp area for the
        // drawable.
        LayoutParams imageViewLayoutParams = new LayoutParams(DensityUtils.dpToPx(48), LayoutParams.MATCH_PARENT);
        imageView.setPadding(DensityUtils.dpToPx(16), DensityUtils.dpToPx(16), DensityUtils.dpToPx(16), DensityUtils.dpToPx(16));
        imageView.setLayoutParams(imageViewLayoutParams);

        addView(labelTextView);
        addView(contentTextView);
        addView(imageView);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LabelItemView);
            // getString returns null when an attribute is unset, so label or content can become
            // null here and the getters then return null.
            label = typedArray.getString(0);
            content = typedArray.getString(1);
            // Index 2 holds the image; the default drawable is reused when it is missing.
            imageRes = typedArray.getResourceId(2, R.mipmap.v300_product_detail_more);
            labelTextView.setText(label);
            contentTextView.setText(content);
            imageView.setImageResource(imageRes);
            typedArray.recycle();
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        contentTextView.setText(content);
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
        imageView.setImageResource(imageRes);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        labelTextView.setText(label);

    }

    /**
     * Child views are exposed for direct styling; text set through them bypasses the label and
     * content fields, so the getters then return the old values.
     */
    public TextView getContentTextView() {
        return contentTextView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getLabelTextView() {
        return labelTextView;
    }

}
