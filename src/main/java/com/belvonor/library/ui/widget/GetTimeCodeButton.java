/*
 * Countdown button: disableIn disables the view and starts a once-per-second Handler loop that
 * shows the seconds left, then restores the prompt text and re-enables the view.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class GetTimeCodeButton extends TextView {

    private int seconds = 0;

    /**
     * Each 0x10 message reposts itself one second later while seconds is above 1; e.g.
     * disableIn(3) shows 2s, then 1s, and re-enables on the third message, two seconds after the
     * call.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x10:
                    if (seconds > 1) {
                        sendEmptyMessageDelayed(0x10, 1000);
                        seconds--;
                        setEnabled(false);
                        setText(seconds + "s后重发");
                    } else {
                        setText("获取验证码");
                        setEnabled(true);
                    }
                    break;
            }
        }

    };

    public GetTimeCodeButton(Context context) {
        super(context);
    }

    public GetTimeCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableIn(int timeSeconds) {
        seconds = timeSeconds;
        setEnabled(false);
        // Drops any pending tick so a second call restarts the countdown instead of running two
        // chains at once.
        mHandler.removeCallbacksAndMessages(null);
        setText("获取验证码");
        Message message = new Message();
        message.what = 0x10;
        message.arg1 = timeSeconds;
        mHandler.sendMessage(message);
    }

}
