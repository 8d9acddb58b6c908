/*
 * Shows the days, hours, minutes and seconds left until a target time, and calls a finish listener
 * once that time is reached. Each refreshCountdown call redraws the fields. While time remains, it
 * also posts a message one second later that calls it again, so a single call keeps the display
 * ticking until stopTimer removes the pending message. The finish listener fires from
 * refreshCountdown whenever the remaining time is zero or less, including on every later call.
 */
package obvara.consumer.activity.shake.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvonor.app.service.TimeSync;
import com.belvonor.yitian.gogo.R;

public class ShakeTimerView extends FrameLayout {

    private TextView
            dayView,
            hourView,
            minuteView,
            secondsView,
            startLabel;

    private OnFinishListener finishListener;

    /**
     * Target in milliseconds as given to setTarget, read by every refresh.
     */
    private long targetTime = 0;

    public ShakeTimerView(Context context) {
        super(context);
        initViews();
    }

    public ShakeTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_shake_timer, null);
        dayView = (TextView) view.findViewById(R.id.shake_timer_day);
        hourView = (TextView) view.findViewById(R.id.shake_timer_hour);
        minuteView = (TextView) view.findViewById(R.id.shake_timer_minute);
        secondsView = (TextView) view.findViewById(R.id.shake_timer_seconds);
        startLabel = (TextView) view.findViewById(R.id.shake_timer_start);
        addView(view);
    }

    public void setTarget(String startTime, long targetTime) {
        this.targetTime = targetTime;
        // The label shows the start-time string unchanged.
        startLabel.setText(startTime);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            refreshCountdown();
        }
    };

    public void refreshCountdown() {
        TimeSync.Countdown countdown = TimeSync.countdownTo(targetTime);
        if (countdown.getMillis() > 0) {
            dayView.setText(countdown.getDays());
            hourView.setText(countdown.getHours());
            minuteView.setText(countdown.getMinutes());
            secondsView.setText(countdown.getSeconds());
            // Message code 1 is the same one that stopTimer removes, which is what ends the tick
            // loop.
            handler.sendEmptyMessageDelayed(1, 1000L);
        } else if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public void stopTimer() {
        handler.removeMessages(1);
    }
}
