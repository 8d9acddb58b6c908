// Stand-in for com.hyphenate.easeui.widget.chatrow.EaseChatRowText (EaseUI, the Easemob chat UI
// kit): the built-in row of the message list, a text bubble on the sender's side.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Shows a text message in a bubble, right for sent and left for received messages. Other message
 * types show their kind, as in a conversation list ("[图片]" ...).
 */
public class EaseChatRowText extends EaseChatRow {

    private TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        setOrientation(HORIZONTAL);
        int padding = dp(10);
        setPadding(padding, padding / 2, padding, padding / 2);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0xFF333333);
        textView.setPadding(padding, padding, padding, padding);
        textView.setMaxWidth(dp(240));
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) getChildAt(0);
    }

    @Override
    protected void onSetUpView() {
        boolean sent = message.direct() == EMMessage.Direct.SEND;
        setGravity(sent ? Gravity.END : Gravity.START);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(dp(6));
        bubble.setColor(sent ? 0xFFA0E759 : Color.WHITE);
        contentView.setBackgroundDrawable(bubble);
        contentView.setText(describe(message));
    }

    private static String describe(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                // The text is shown as it is; EaseUI's text row passes it through EaseSmileUtils
                // so that emoji codes show as images.
                return message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
            case IMAGE:
                return "[图片]";
            case VIDEO:
                return "[视频]";
            case VOICE:
                return "[语音]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
