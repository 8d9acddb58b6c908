/*
 * Draws a call record as a one-line bubble in the chat list. The layout is inflated into this row,
 * its three views are looked up, and onSetUpView fills them from the message, so the lookups must
 * run before it.
 */
package com.belvonor.app.chat;

import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * The message row of a voice or video call record: a text message flagged "is_voice_call" or
 * "is_video_call" whose text says how the call ended (e.g. "通话时长 00:35"). Sent records sit on
 * the right, received ones on the left.
 */
public class ChatRowVoiceCall extends EaseChatRow {

    private LinearLayout bubble;
    private ImageView iconView;
    private TextView contentView;

    public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        setOrientation(HORIZONTAL);
        // Ten density-independent pixels, scaled: on a screen of density 2 the sides get 20 px and
        // the top and bottom 10 px.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        inflater.inflate(R.layout.chat_row_voice_call, this);
    }

    @Override
    protected void onFindViewById() {
        bubble = (LinearLayout) findViewById(R.id.chat_row_call_bubble);
        iconView = (ImageView) findViewById(R.id.chat_row_call_icon);
        contentView = (TextView) findViewById(R.id.chat_row_call_text);
    }

    @Override
    protected void onSetUpView() {
        // A missing flag counts as a voice call; the flag picks both the icon and the fallback
        // label.
        boolean video = message.getBooleanAttribute("is_video_call", false);
        iconView.setImageResource(video ? android.R.drawable.ic_menu_camera : android.R.drawable.sym_action_call);
        String text = message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
        // Null or empty text, or a body that is not text, shows the generic label instead.
        contentView.setText(text == null || text.length() == 0 ? (video ? "视频通话" : "语音通话") : text);
        // Row gravity moves the whole bubble to the end for sent records, and the colour tells
        // sent records from received ones.
        setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
        bubble.setBackgroundColor(message.direct() == EMMessage.Direct.SEND ? 0xFFA0E759 : 0xFFFFFFFF);
    }
}
