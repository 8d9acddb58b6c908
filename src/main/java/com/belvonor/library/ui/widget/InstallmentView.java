/*
 * Shows the four installment plans as equal-width framed buttons in one row, each built in the
 * constructor with its position fixed as its periods minus one. A tap calls setSelection, which
 * stores the position, redraws every button through updateParts and then reports the position to
 * the listener. Callers can also call setSelection directly and get the same callback. Nothing is
 * highlighted at first, because selection starts at -1.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分期选择：1期、3期、6期、12期
 * <p>
 * A row of installment plans. The position reported for a plan is its number of periods minus
 * one (1期 is 0, 12期 is 11), which is the index the plans are stored under by the dialog.
 */
public class InstallmentView extends LinearLayout {

    private static final int[] PERIODS = {1, 3, 6, 12};
    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_SELECTED = Color.parseColor("#E4393C");

    /**
     * Held by index into PERIODS, so updateParts can restyle each button without searching the
     * children.
     */
    private final TextView[] partViews = new TextView[PERIODS.length];
    private OnSelectPartListener onSelectPartListener;
    /**
     * Holds a position (periods minus one), not an index into PERIODS; -1 means no plan is chosen.
     */
    private int selection = -1;

    public InstallmentView(Context context) {
        this(context, null);
    }

    public InstallmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < PERIODS.length; i++) {
            // Copied into a final local so each click listener keeps its own position, e.g. 6
            // periods gives 5.
            final int position = PERIODS[i] - 1;
            TextView partView = new TextView(context);
            partView.setText(PERIODS[i] + "期");
            partView.setGravity(Gravity.CENTER);
            partView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            partView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(position);
                }
            });
            // Zero width with weight 1 shares the row equally among the four buttons.
            LayoutParams params = new LayoutParams(0, dpToPx(36));
            params.weight = 1;
            params.setMargins(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6));
            addView(partView, params);
            partViews[i] = partView;
        }
        updateParts();
    }

    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnSelectPartListener(OnSelectPartListener onSelectPartListener) {
        this.onSelectPartListener = onSelectPartListener;
    }

    /**
     * Selects the plan at this position (periods minus one) and reports it to the listener.
     */
    public void setSelection(int position) {
        // The position is stored as given with no range check; a value that matches no plan, such
        // as 1, clears every highlight but is still reported. Selecting the current plan again
        // reports it again.
        selection = position;
        updateParts();
        if (onSelectPartListener != null) {
            onSelectPartListener.onSelectPart(this, position);
        }
    }

    private void updateParts() {
        for (int i = 0; i < PERIODS.length; i++) {
            // Matches by periods minus one, so position 11 highlights the 12期 button at index 3.
            boolean selected = PERIODS[i] - 1 == selection;
            GradientDrawable frame = new GradientDrawable();
            frame.setCornerRadius(dpToPx(3));
            frame.setColor(Color.WHITE);
            frame.setStroke(dpToPx(1), selected ? COLOR_SELECTED : Color.parseColor("#CCCCCC"));
            partViews[i].setBackgroundDrawable(frame);
            partViews[i].setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            partViews[i].setSelected(selected);
        }
    }

    public interface OnSelectPartListener {
        void onSelectPart(InstallmentView installmentView, int position);
    }

}
