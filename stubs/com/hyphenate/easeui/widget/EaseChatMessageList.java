// Stand-in for com.hyphenate.easeui.widget.EaseChatMessageList (EaseUI, the Easemob chat UI kit): the
// message list of a chat screen, showing one conversation of the chat client.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

/**
 * A list of the messages with one user or group, oldest at the top. {@link #init} binds it to the
 * conversation; {@link #refresh()} shows its current messages.
 */
public class EaseChatMessageList extends RelativeLayout {

    private final ListView listView;
    private String toChatUsername;
    private int chatType;
    private EMConversation conversation;
    private EaseMessageAdapter messageAdapter;

    public EaseChatMessageList(Context context) {
        this(context, null);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * @param chatType EaseConstant.CHATTYPE_SINGLE, CHATTYPE_GROUP or CHATTYPE_CHATROOM
     */
    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider) {
        this.toChatUsername = toChatUsername;
        this.chatType = chatType;
        conversation = loadConversation();
        messageAdapter = new EaseMessageAdapter(getContext(), conversation, customChatRowProvider);
        listView.setAdapter(messageAdapter);
        refreshSelectLast();
    }

    private EMConversation loadConversation() {
        EMConversation.EMConversationType type = EMConversation.EMConversationType.Chat;
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            type = EMConversation.EMConversationType.GroupChat;
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            type = EMConversation.EMConversationType.ChatRoom;
        }
        return EMClient.getInstance().chatManager().getConversation(toChatUsername, type, true);
    }

    /**
     * Shows the conversation's current messages (marking them read).
     */
    public void refresh() {
        if (messageAdapter == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
            return;
        }
        if (conversation == null) {
            // Nobody was signed in at init; the conversation is made once somebody is.
            conversation = loadConversation();
            messageAdapter.setConversation(conversation);
        }
        messageAdapter.refresh();
    }

    /**
     * Refreshes and scrolls to the newest message.
     */
    public void refreshSelectLast() {
        refresh();
        if (messageAdapter != null && messageAdapter.getCount() > 0) {
            listView.setSelection(messageAdapter.getCount() - 1);
        }
    }

    public EMMessage getItem(int position) {
        return messageAdapter == null ? null : messageAdapter.getItem(position);
    }

    public ListView getListView() {
        return listView;
    }
}
