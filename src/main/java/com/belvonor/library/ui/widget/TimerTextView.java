package com.belvonor.library.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvonor.app.service.TimeSync;

/**
 * Text countdown driven by server time in seconds; ticks once a second until refreshTime returns
 * false.
 */
public class TimerTextView extends TextView {

    private int startTime = 0;
    private int endTime = 0;
    private int remainCount = 0;

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Times are in seconds on the server clock. Each call restarts the tick, so only one timer
     * runs at a time.
     */
    public void setData(int startTime, int endTime, int remainCount) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.remainCount = remainCount;
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (endTime != 0) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private boolean refreshTime() {
        // Server time is in milliseconds; dividing by 1000 matches the second-based start and end
        // times.
        int nowId = (int) (TimeSync.getInstance().getServerTime() / 1000);
        String words = "";
        int times = 0;
        boolean goon = false;
        boolean startNow = false;
        if (startTime > nowId) {
            words += "\u8ddd\u5f00\u59cb\u5269\u4f59";
            times = startTime - nowId;
            startNow = true;
        } else if (endTime > nowId) {
            words += "\u8ddd\u79bb\u7ed3\u675f";
            times = endTime - nowId;
            // Sold-out text is set here and kept, because times is cleared on this branch.
            if (remainCount <= 0) {
                setText("\u5df2\u552e\u7f44");
                goon = false;
                times = 0;
            }
        } else {
            setText("\u5df2\u7ed3\u675f");
            goon = false;
        }
        // Zero means the end has passed, the sale is sold out (or now equals the boundary); the
        // timer stops and the last text stays.
        if (times != 0) {
            // Over a day only whole days show, e.g. 200000 s gives 2.
            if (times > 3600 * 24) {
                words += times / (3600 * 24) + "\u5929";
            } else {
                if (times > 3600) {
                    goon = true;
                }
                // Before the start, more than an hour away: show whole hours only
                if (goon & startNow) {
                    words += times / 3600 + "\u5c0f\u65f6";
                } else {
                    // Example: 3725 s gives hour 1, minute 2, second 5, shown as 01:02:05.
                    int hour = times / 3600;
                    int minute = (times - hour * 3600) / 60;
                    int second = times - hour * 3600 - minute * 60;
                    words += (hour < 10 ? ("0" + hour) : hour) + ":";
                    words += (minute < 10 ? ("0" + minute) : minute) + ":";
                    words += (second < 10 ? ("0" + second) : second) + "";
                }
            }
            setText(words);
            return true;
        } else {
            return false;
        }
    }
}
