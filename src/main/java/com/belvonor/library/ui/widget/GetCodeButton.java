/*
 * Text button that can be switched off for a set number of seconds and turns itself back on
 * through a delayed Handler message.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class GetCodeButton extends TextView {

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    setEnabled(true);
                    break;
            }
        }
    };

    public GetCodeButton(Context context) {
        super(context);
    }

    public GetCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableIn(int seconds) {
        setEnabled(false);
        // Clears any earlier pending re-enable, so a second call restarts the wait; 60 seconds
        // queues message 16 for 60000 ms.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(16, seconds * 1000);
    }
}
