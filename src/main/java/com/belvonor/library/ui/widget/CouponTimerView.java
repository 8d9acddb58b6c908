/*
 * Counts down to a given time once a second on a Handler and shows either a day count or an hours,
 * minutes and seconds row, depending on the remaining span. setStartTime starts the ticking. Each
 * tick recomputes the span with CountdownCalculator and schedules the next one, and the first tick
 * at zero or below fires the finish listener and stops. Detaching from the window cancels pending
 * ticks; the ticking flag lets reattaching resume them if the countdown had not ended.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.tool.CountdownCalculator;
import com.belvonor.app.tool.TimeSpan;
import com.belvonor.yitian.gogo.R;

public class CouponTimerView extends FrameLayout {

    /**
     * Exactly one of these two layouts is visible once ticking runs; both start hidden, so nothing
     * shows before the first tick.
     */
    private LinearLayout dayLayout;
    private LinearLayout detailLayout;

    private OnTimerFinishListener onTimerFinishListener;

    /**
     * Target time passed to CountdownCalculator on each tick.
     */
    private long startTime = 0;

    /**
     * True from setStartTime until a tick finds the countdown over; read on attach to decide
     * whether to restart.
     */
    private boolean ticking = false;

    private TextView dayTextView;
    private TextView hourTextView;
    private TextView minuteTextView;
    private TextView secondTextView;

    public CouponTimerView(Context context) {
        super(context);
        init();
    }

    public CouponTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A no-op default means refreshTime never needs a null check.
        onTimerFinishListener = new OnTimerFinishListener() {
            @Override
            public void onTimerFinish() {

            }
        };
        dayLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.v300_item_coupon_time_day, null);
        // Both layouts are centred in this frame and overlap; visibility decides which one shows.
        dayLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dayTextView = (TextView) dayLayout.findViewById(R.id.time_day);
        dayLayout.setVisibility(GONE);
        addView(dayLayout);

        detailLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.v300_item_coupon_time_detail, null);
        detailLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        hourTextView = (TextView) detailLayout.findViewById(R.id.time_detail_hour);
        minuteTextView = (TextView) detailLayout.findViewById(R.id.time_detail_minute);
        secondTextView = (TextView) detailLayout.findViewById(R.id.time_detail_second);
        detailLayout.setVisibility(GONE);
        addView(detailLayout);
    }

    /**
     * Each call restarts the tick, so only one timer runs at a time.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        ticking = true;
        // Removing queued ticks before sending one keeps a single chain of delayed messages.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts an unfinished countdown immediately, since detaching dropped its queued tick.
        if (ticking) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping queued ticks stops updates while off screen; ticking keeps its value.
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * view. Each message 0 performs one tick and, while time remains, queues the next one a second
     * later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (refreshTime()) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        ticking = false;
                    }
                    break;
            }
        }
    };

    /**
     * 刷新时间
     *
     * @return 是否继续计时
     */
    private boolean refreshTime() {
        // The span is recomputed from startTime on every tick; a total of zero or less ends the
        // countdown.
        TimeSpan timeSpan = CountdownCalculator.toCountdown(startTime);
        if (timeSpan.getTotalSeconds() <= 0) {
            onTimerFinishListener.onTimerFinish();
            return false;
        }
        // Any full day left shows only the day count, and under a day switches to the clock row.
        // Visibility changes only when the display switches between the two.
        if (timeSpan.getDays() > 0) {
            if (dayLayout.getVisibility() != VISIBLE) {
                dayLayout.setVisibility(VISIBLE);
                detailLayout.setVisibility(GONE);
            }
            dayTextView.setText(String.valueOf(timeSpan.getDays()));
        } else {
            if (detailLayout.getVisibility() != VISIBLE) {
                detailLayout.setVisibility(VISIBLE);
                dayLayout.setVisibility(GONE);
            }
            // Pads single digits to two: 7 hours shows as 07, and 12 stays 12.
            if (timeSpan.getHours() < 10) {
                hourTextView.setText("0" + String.valueOf(timeSpan.getHours()));
            } else {
                hourTextView.setText(String.valueOf(timeSpan.getHours()));
            }
            if (timeSpan.getMinutes() < 10) {
                minuteTextView.setText("0" + String.valueOf(timeSpan.getMinutes()));
            } else {
                minuteTextView.setText(String.valueOf(timeSpan.getMinutes()));
            }
            if (timeSpan.getSeconds() < 10) {
                secondTextView.setText("0" + String.valueOf(timeSpan.getSeconds()));
            } else {
                secondTextView.setText(String.valueOf(timeSpan.getSeconds()));
            }
        }
        return true;
    }

    public void setOnTimerFinishListener(OnTimerFinishListener onTimerFinishListener) {
        // Null is ignored, so the no-op default stays in place.
        if (onTimerFinishListener != null) {
            this.onTimerFinishListener = onTimerFinishListener;
        }
    }

    public interface OnTimerFinishListener {
        void onTimerFinish();
    }
}
