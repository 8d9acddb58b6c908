// Stand-in for com.hyphenate.easeui.adapter.EaseMessageAdapter (EaseUI, the Easemob chat UI kit): the
// adapter of the chat message list, with the app's custom rows from an EaseCustomChatRowProvider.
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for the messages of one conversation. Built-in types are 0 (sent) and 1 (received); custom
 * type n of the provider is view type 1 + n.
 */
public class EaseMessageAdapter extends BaseAdapter {

    private static final int BUILT_IN_TYPES = 2;

    private final Context context;
    private final EaseCustomChatRowProvider customRowProvider;
    private EMConversation conversation;
    private List<EMMessage> messages = new ArrayList<>();

    public EaseMessageAdapter(Context context, EMConversation conversation, EaseCustomChatRowProvider customRowProvider) {
        this.context = context;
        this.conversation = conversation;
        this.customRowProvider = customRowProvider;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Reloads the messages from the conversation, which marks them read, and redraws the list.
     */
    public void refresh() {
        if (conversation != null) {
            messages = conversation.getAllMessages();
            conversation.markAllMessagesAsRead();
        } else {
            messages = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int custom = customRowProvider == null ? 0 : customRowProvider.getCustomChatRowTypeCount();
        return BUILT_IN_TYPES + Math.max(0, custom);
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getItem(position);
        int customType = customType(message);
        if (customType > 0) {
            return BUILT_IN_TYPES + customType - 1;
        }
        // Built-in rows get only two view types here, by direction alone; EaseUI's adapter gives
        // each built-in message kind its own sent and received type, so its custom types start
        // higher.
        return message.direct() == EMMessage.Direct.SEND ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getItem(position);
        EaseChatRow row;
        if (convertView instanceof EaseChatRow) {
            row = (EaseChatRow) convertView;
        } else {
            row = null;
            if (customType(message) > 0) {
                row = customRowProvider.getCustomChatRow(message, position, this);
            }
            if (row == null) {
                // Every message without a custom row gets the text row in this stub; EaseUI's
                // adapter builds image, voice, video, file and location rows for those message
                // types.
                row = new EaseChatRowText(context, message, position, this);
            }
        }
        row.setUpView(message, position);
        return row;
    }

    private int customType(EMMessage message) {
        return customRowProvider == null || message == null ? 0 : customRowProvider.getCustomChatRowType(message);
    }
}
