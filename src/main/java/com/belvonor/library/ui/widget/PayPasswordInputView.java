/*
 * Draws a row of length cells separated by vertical lines and shows one dot for each character
 * held in payPassword. input and delete change that buffer and post a message to the handler,
 * which redraws the view and, when the buffer holds exactly length characters, passes the text to
 * the completion listener. The cell count and colours come from layout attributes by index, or
 * from the setters.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.belvonor.yitian.gogo.R;

public class PayPasswordInputView extends View {

    /**
     * A Handler made without a Looper binds to the thread that builds the view, so the redraw and
     * the completion callback run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
            // A delete always leaves the buffer short, so only input can trigger completion.
            if (payPassword.length() == length) {
                if (onInputCompleteListener != null) {
                    onInputCompleteListener.OnInputComplete(payPassword.toString());
                }
            }
        }
    };

    private int length = 0;
    private int pointColor = Color.BLACK;
    private int dividerColor = Color.BLACK;
    private StringBuilder payPassword = new StringBuilder();
    /**
     * A no-op default, so callers need not set a listener.
     */
    private OnInputCompleteListener onInputCompleteListener = new OnInputCompleteListener() {
        @Override
        public void OnInputComplete(String password) {

        }
    };

    public PayPasswordInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.PayPasswordInputView);
            // Cell count by styleable index; 0 when the attribute is absent.
            length = typedArray.getInt(0, 0);
            pointColor = typedArray.getColor(1, Color.BLACK);
            dividerColor = typedArray.getColor(2, Color.BLACK);
            typedArray.recycle();
        }
    }

    public PayPasswordInputView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();
        // Example: height 100, width 600, length 6 gives dots 20 across and cells 100 wide; cell
        // 0's dot spans x 40–60, y 40–60.
        float pointSize = height / 5;
        float partWidth = width / length;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        for (int i = 0; i < length; i++) {
            // Cells 0 to n-1 get a dot, where n is the buffer length.
            if (payPassword.length() > i) {
                paint.setColor(pointColor);
                canvas.drawOval(new RectF(partWidth * i + (partWidth - pointSize) / 2, (height - pointSize) / 2, partWidth * i + (partWidth + pointSize) / 2, (height + pointSize) / 2),
                        paint);
            }
            // Dividers go at each cell's left edge except the first, giving length - 1 lines.
            if (i > 0) {
                paint.setColor(dividerColor);
                canvas.drawLine(partWidth * i, 0f, partWidth * i, height, paint);
            }
        }
    }

    public void input(String key) {
        // Further input is ignored once the buffer is full.
        if (payPassword.length() < length) {
            payPassword.append(key);
            handler.sendEmptyMessage(0);
        }
    }

    public void delete() {
        if (payPassword.length() > 0) {
            payPassword.deleteCharAt(payPassword.length() - 1);
            handler.sendEmptyMessage(0);
        }
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getPointColor() {
        return pointColor;
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
    }

    public void setOnInputCompleteListener(OnInputCompleteListener onInputCompleteListener) {
        this.onInputCompleteListener = onInputCompleteListener;
    }

    public interface OnInputCompleteListener {
        void OnInputComplete(String password);
    }

}
