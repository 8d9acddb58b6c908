// Stand-in for com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider (EaseUI, the Easemob
// chat UI kit): supplies the app's own message rows to the message list.
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {

    /**
     * How many custom row types there are; the types returned below lie in 1..count.
     */
    int getCustomChatRowTypeCount();

    /**
     * The custom row type of the message, or 0 (or less) for a built-in row.
     */
    int getCustomChatRowType(EMMessage message);

    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
