// Stand-in for com.hyphenate.chat.EMChatManager (Easemob/Hyphenate chat SDK): conversations and
// messages of the in-memory chat client, kept per signed-in user. receiveMessages stands in for
// messages arriving from the chat server.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final EMClient client;
    /** Conversations by user, then by conversation id. */
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * The signed-in user's conversations by id; empty when nobody is signed in. Iterate it while
     * holding its lock.
     */
    public Map<String, EMConversation> getAllConversations() {
        String user = client.getCurrentUser();
        if (user == null) {
            return Collections.emptyMap();
        }
        return store(user);
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, null, false);
    }

    /**
     * The conversation with this id; a missing one is made (of the given type, Chat by default) when
     * createIfNotExists is set and somebody is signed in, otherwise null is returned.
     */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String user = client.getCurrentUser();
        if (user == null || id == null) {
            return null;
        }
        Map<String, EMConversation> conversations = store(user);
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null && createIfNotExists) {
                conversation = new EMConversation(id, type == null ? EMConversation.EMConversationType.Chat : type);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    /**
     * Removes the conversation (and so its messages); false when there was none.
     */
    public boolean deleteConversation(String username, boolean deleteMessages) {
        Map<String, EMConversation> conversations = getAllConversations();
        synchronized (conversations) {
            return conversations.remove(username) != null;
        }
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        Map<String, EMConversation> conversations = getAllConversations();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Stores the message in its conversation and reports the result through the message's status
     * callback. Without a signed-in user it fails with USER_NOT_LOGIN.
     */
    public void sendMessage(final EMMessage message) {
        String user = client.getCurrentUser();
        message.setDirection(EMMessage.Direct.SEND);
        if (user == null) {
            message.setStatus(EMMessage.Status.FAIL);
            final EMCallBack callback = message.getMessageStatusCallback();
            client.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(EMError.USER_NOT_LOGIN, "user not login");
                    }
                }
            });
            return;
        }
        if (message.getFrom() == null) {
            message.setFrom(user);
        }
        message.setUnread(false);
        if (message.getType() != EMMessage.Type.CMD) {
            getConversation(message.conversationId(), conversationType(message.getChatType()), true).appendMessage(message);
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        final EMCallBack callback = message.getMessageStatusCallback();
        client.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Stand-in for messages pushed by the chat server to the signed-in user: they are stored unread in
     * their conversations (command messages are not stored) and handed to the message listeners.
     */
    public void receiveMessages(List<EMMessage> messages) {
        String user = client.getCurrentUser();
        if (user == null) {
            throw new IllegalStateException("no user signed in to receive messages");
        }
        final List<EMMessage> chatMessages = new ArrayList<>();
        final List<EMMessage> cmdMessages = new ArrayList<>();
        for (EMMessage message : messages) {
            message.setDirection(EMMessage.Direct.RECEIVE);
            if (message.getTo() == null) {
                message.setTo(user);
            }
            message.setStatus(EMMessage.Status.SUCCESS);
            if (message.getType() == EMMessage.Type.CMD) {
                cmdMessages.add(message);
            } else {
                message.setUnread(true);
                getConversation(message.conversationId(), conversationType(message.getChatType()), true).appendMessage(message);
                chatMessages.add(message);
            }
        }
        client.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : messageListeners) {
                    if (!chatMessages.isEmpty()) {
                        listener.onMessageReceived(chatMessages);
                    }
                    if (!cmdMessages.isEmpty()) {
                        listener.onCmdMessageReceived(cmdMessages);
                    }
                }
            }
        });
    }

    private Map<String, EMConversation> store(String user) {
        synchronized (stores) {
            Map<String, EMConversation> conversations = stores.get(user);
            if (conversations == null) {
                conversations = Collections.synchronizedMap(new LinkedHashMap<String, EMConversation>());
                stores.put(user, conversations);
            }
            return conversations;
        }
    }

    private static EMConversation.EMConversationType conversationType(EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat) {
            return EMConversation.EMConversationType.GroupChat;
        }
        if (chatType == EMMessage.ChatType.ChatRoom) {
            return EMConversation.EMConversationType.ChatRoom;
        }
        return EMConversation.EMConversationType.Chat;
    }
}
