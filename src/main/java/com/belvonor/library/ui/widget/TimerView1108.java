/*
 * Shows a countdown to a server-clock end time as eight digit fields, two each for days, hours,
 * minutes and seconds, inflated from a layout and added as the only child. onResume stores the end
 * time and starts a handler loop that calls refreshTime once per second. The loop keeps going
 * while time remains; once it runs out, refreshTime notifies the finish listener and the loop
 * stops. onPause cancels every pending tick, so callers pair onPause with onResume across the
 * host's lifecycle.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvonor.app.service.TimeSync;
import com.belvonor.app.tool.TimeSpan;
import com.belvonor.yitian.gogo.R;

public class TimerView1108 extends FrameLayout{

    private TextView hourTextView1, minuteTextView1, secondTextView1,dayTextView1;
    private TextView hourTextView2, minuteTextView2, secondTextView2,dayTextView2;
    private TimeSpan time;
    private View view;
    private long endTime;
    /**
     * Held only when a non-null listener is passed to the setter, so a listener once set cannot be
     * cleared.
     */
    private CouponTimerView.OnTimerFinishListener onTimerFinishListener;

    public TimerView1108(Context context) {
        this(context, null);
    }

    public TimerView1108(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        time = new TimeSpan();
        view = LayoutInflater.from(getContext()).inflate(R.layout.timer_11_08, null);
        dayTextView1 = (TextView) view.findViewById(R.id.timer_day_1);
        hourTextView1 = (TextView) view.findViewById(R.id.timer_hour_1);
        minuteTextView1 = (TextView) view.findViewById(R.id.timer_minute_1);
        secondTextView1 = (TextView) view.findViewById(R.id.timer_second_1);

        dayTextView2 = (TextView) view.findViewById(R.id.timer_day_2);
        hourTextView2 = (TextView) view.findViewById(R.id.timer_hour_2);
        minuteTextView2 = (TextView) view.findViewById(R.id.timer_minute_2);
        secondTextView2 = (TextView) view.findViewById(R.id.timer_second_2);
        addView(view);
    }

    public void onPause() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Any earlier tick is removed first, so repeated calls never stack several loops. Visibility
     * is checked only here, so a view that becomes visible later needs another call to start.
     */
    public void onResume(long endTime) {
        this.endTime = endTime;
        handler.removeCallbacksAndMessages(null);
        if (getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Each tick reschedules itself one second later only while refreshTime returns true. This
     * makes refreshTime the single point that decides whether counting continues.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (refreshTime()) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

    private boolean refreshTime() {
        // The end time is compared with server milliseconds divided by 1000, so it must be in
        // seconds on the same clock.
        int remainingSeconds = (int) (endTime - TimeSync.getInstance().getServerTime()/1000);
        if (remainingSeconds > 0) {
            time.setTotalSeconds(remainingSeconds);
            // For example, 90061 seconds gives 1 day and a remainder of 3661. That splits into 1
            // hour, (3661-3600)/60 = 1 minute and 1 second, shown as 01, 01, 01, 01.
            time.setDays(remainingSeconds/(24*3600));
            remainingSeconds=remainingSeconds%(24*3600);
            time.setHours(remainingSeconds / 3600);
            time.setMinutes((remainingSeconds - time.getHours() * 3600) / 60);
            time.setSeconds(remainingSeconds - time.getHours() * 3600 - time.getMinutes() * 60);

            String day = format(time.getDays());
            String hour = format(time.getHours());
            String minute = format(time.getMinutes());
            String second = format(time.getSeconds());

            // format pads each value to at least two digits, and only its first two characters are
            // placed in the paired fields.
            dayTextView1.setText(""+day.charAt(0));
            dayTextView2.setText(""+day.charAt(1));
            hourTextView1.setText(""+hour.charAt(0));
            hourTextView2.setText(""+hour.charAt(1));
            minuteTextView1.setText(""+minute.charAt(0));
            minuteTextView2.setText(""+minute.charAt(1));
            secondTextView1.setText(""+second.charAt(0));
            secondTextView2.setText(""+second.charAt(1));
            return true;
        } else {
            // This runs on every refresh that finds no time left, including the first tick after
            // onResume with an end time already past.
            if (onTimerFinishListener != null) {
                onTimerFinishListener.onTimerFinish();
            }
            return false;
        }
    }

    /**
     * A null argument is ignored and keeps the current listener.
     */
    public void setOnTimerFinishListener(CouponTimerView.OnTimerFinishListener onTimerFinishListener) {
        if (onTimerFinishListener != null) {
            this.onTimerFinishListener = onTimerFinishListener;
        }
    }

    private String format(int time) {
        return String.format("%02d", time);
    }
}
