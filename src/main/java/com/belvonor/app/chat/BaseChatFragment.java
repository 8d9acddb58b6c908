/*
 * Runs one chat conversation from arguments to sending. onCreate reads the peer and chat type and
 * binds the views. onViewCreated initialises the message list, with the listener's custom rows if
 * any, and opens or creates the SDK conversation. While resumed the fragment is registered as the
 * SDK's message listener: messages for this peer refresh the list, and others go to ChatHelper2's
 * chat listener. Outgoing messages all pass through sendMessage, which sets the chat type, lets
 * the listener attach user info and refreshes the list on send, on success and on error.
 */
package com.belvonor.app.chat;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvonor.app.chat.service.ChatService;
import com.belvonor.app.tool.ActivityLauncher;
import com.belvonor.yitian.gogo.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.view.Notify;

/**
 * A chat with one user or group on the chat SDK: the conversation's messages and an input row.
 * Arguments: "userId" (the peer's chat account or the group id) and optionally "chatType"
 * (EaseConstant.CHATTYPE_SINGLE = 1, default, or CHATTYPE_GROUP = 2). The screen that extends it
 * takes part through {@link ChatFragmentListener}: it adds sender info to outgoing messages,
 * supplies custom message rows and sends the typed text.
 * <p>
 * A long press on a message offers copy and delete; the choice is handed to onActivityResult as
 * the result of request REQUEST_MESSAGE_MENU (ACTION_COPY or ACTION_DELETE), with the message in
 * {@link #selectedMessage}.
 */
public abstract class BaseChatFragment extends LoadingFragment implements EMMessageListener {

    /**
     * The ACTION_* values travel as the resultCode of a REQUEST_MESSAGE_MENU result raised by the
     * menu itself, not by another activity; only ACTION_EDIT (4) is handled in this class.
     */
    protected static final int REQUEST_MESSAGE_MENU = 14;
    protected static final int REQUEST_PICK_FILE = 12;
    protected static final int ACTION_COPY = 1;
    protected static final int ACTION_DELETE = 2;
    protected static final int ACTION_EDIT = 4;

    /**
     * Only GROUP and CHATROOM change the message and conversation types; any other value is
     * treated as a one-to-one chat.
     */
    protected int chatType = EaseConstant.CHATTYPE_SINGLE;
    protected String toChatUsername = "";
    protected ClipboardManager clipboardManager;
    /**
     * Set on every long press before the menu opens, and left set afterwards, so the menu's later
     * result still acts on this message.
     */
    protected EMMessage selectedMessage;
    protected EMConversation conversation;
    protected EaseChatMessageList messageList;

    /**
     * Null unless setListener is called, and each use falls back without it. getChatRowProvider is
     * read only in onViewCreated, so the listener must be set before then for custom rows to show.
     */
    private ChatFragmentListener listener;

    private EditText inputView;
    private TextView sendButton;
    private TextView moreButton;

    /**
     * What the chat screen adds to the base chat.
     */
    public interface ChatFragmentListener {

        /**
         * Called for every outgoing message before it is sent (nickname, avatar ...).
         */
        void attachUserInfo(EMMessage message);

        /**
         * Custom message rows, or null for the built-in ones only.
         */
        EaseCustomChatRowProvider getChatRowProvider();

        /**
         * Called for a group chat when the screen opens.
         */
        void checkGroupExists();

        /**
         * Called right after sendText, with the same untrimmed content.
         */
        void onTextSent(String content);

        /**
         * Sends the text typed in the input row.
         */
        void sendText(String content);

        /**
         * Whether the message may be taken back into the input row to be changed.
         */
        boolean canEditMessage(EMMessage message);

        /**
         * Called from the send-success callback of a message that went through sendMessage, before
         * the list refreshes.
         */
        void onMessageSent(EMMessage message);

        /**
         * A long press on a message; true when handled, false for the copy/delete menu.
         */
        boolean onItemLongClick(int position, View view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the peer stays empty, which checkRobotUser reports.
            toChatUsername = bundle.getString(EaseConstant.EXTRA_USER_ID, "");
            chatType = bundle.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        }
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        setContentView(R.layout.fragment_base_chat);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before messageList.init, so a subclass can change toChatUsername or chatType first.
        checkRobotUser();
        messageList.init(toChatUsername, chatType, listener == null ? null : listener.getChatRowProvider());
        // The true flag has the SDK create the conversation if it does not exist yet.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, conversationType(), true);
        if (chatType == EaseConstant.CHATTYPE_GROUP && listener != null) {
            listener.checkGroupExists();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ChatHelper2.getInstance().isLoggedIn()) {
            // The chat session may not be open yet (member just logged in): the service opens it.
            ChatService.start(getActivity());
        }
        // Registered only while resumed and removed in onPause; the refresh right after shows
        // anything that arrived in between.
        EMClient.getInstance().chatManager().addMessageListener(this);
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    protected void findViews() {
        messageList = (EaseChatMessageList) findViewById(R.id.chat_message_list);
        inputView = (EditText) findViewById(R.id.chat_input);
        sendButton = (TextView) findViewById(R.id.chat_send);
        moreButton = (TextView) findViewById(R.id.chat_more);
        registerViews();
    }

    @Override
    protected void registerViews() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputView.getText().toString();
                // Blank or whitespace-only input is ignored and left in place; other text is sent
                // untrimmed.
                if (TextUtils.isEmpty(content.trim())) {
                    return;
                }
                inputView.setText("");
                // With a listener the screen sends the text itself; sendTextMessage is used only
                // when there is none.
                if (listener != null) {
                    listener.sendText(content);
                    listener.onTextSent(content);
                } else {
                    sendTextMessage(content);
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFile();
            }
        });
        messageList.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedMessage = messageList.getItem(position);
                // Returning false leaves the long press unconsumed when the position has no
                // message.
                if (selectedMessage == null) {
                    return false;
                }
                // The screen's handler goes first, and the built-in menu appears only when it
                // returns false; either way the press is consumed.
                if (listener == null || !listener.onItemLongClick(position, view)) {
                    showMessageMenu();
                }
                return true;
            }
        });
    }

    /**
     * Hook run before the message list is set up, e.g. to mark a chat with a robot account.
     */
    protected void checkRobotUser() {
        if (TextUtils.isEmpty(toChatUsername)) {
            Notify.show("聊天对象不存在");
        }
    }

    /**
     * Shows the conversation's messages as they are now.
     */
    protected void refreshData() {
        // Covers a refresh that comes before onViewCreated has opened the conversation.
        if (conversation == null) {
            // Made once a chat account is signed in.
            conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, conversationType(), true);
        }
        // messageList is null before findViews, for example if the SDK calls back early.
        if (messageList != null) {
            messageList.refreshSelectLast();
        }
    }

    public void setListener(ChatFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Puts the message text back into the input with the cursor at its end; the edited text is
        // then sent as a new message.
        if (requestCode == REQUEST_MESSAGE_MENU && resultCode == ACTION_EDIT && selectedMessage != null
                && selectedMessage.getBody() instanceof EMTextMessageBody) {
            inputView.setText(((EMTextMessageBody) selectedMessage.getBody()).getMessage());
            inputView.setSelection(inputView.length());
        }
    }

    /**
     * Copy (text messages), edit (when the chat screen allows it) and delete; the choice comes back
     * through onActivityResult(REQUEST_MESSAGE_MENU, action, null).
     */
    private void showMessageMenu() {
        final List<String> labels = new ArrayList<>();
        final List<Integer> actions = new ArrayList<>();
        // Copy and edit are offered only for text messages, and delete always comes last. An
        // editable text message gives 复制, 编辑, 删除, mapped to 1, 4 and 2.
        if (selectedMessage.getType() == EMMessage.Type.TXT) {
            labels.add("复制");
            actions.add(ACTION_COPY);
            if (listener != null && listener.canEditMessage(selectedMessage)) {
                labels.add("编辑");
                actions.add(ACTION_EDIT);
            }
        }
        labels.add("删除");
        actions.add(ACTION_DELETE);
        new AlertDialog.Builder(getActivity())
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog index maps through actions; index 1 in the three-item menu
                        // above is ACTION_EDIT.
                        onActivityResult(REQUEST_MESSAGE_MENU, actions.get(which), null);
                    }
                })
                .show();
    }

    /**
     * Picks a file to send; the result arrives as request REQUEST_PICK_FILE.
     */
    protected void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any openable content type is accepted; the chosen uri arrives in onActivityResult for
        // REQUEST_PICK_FILE.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    /**
     * Opens a chat with another user (or group) in a new screen of the same kind.
     */
    protected void openConversation(String username, boolean isGroup) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(EaseConstant.EXTRA_USER_ID, username);
        bundle.putInt(EaseConstant.EXTRA_CHAT_TYPE, isGroup ? EaseConstant.CHATTYPE_GROUP : EaseConstant.CHATTYPE_SINGLE);
        // getClass() opens the same subclass, with the username as the screen title.
        ActivityLauncher.startContainerWithArguments(getActivity(), getClass().getName(), username, bundle);
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        sendMessage(EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername));
    }

    /**
     * Sends the file behind a file: or content: uri.
     */
    protected void sendFile(Uri uri) {
        String path = null;
        // A file uri carries its path directly. A content uri is resolved through its DATA column,
        // and only the first row is read.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Catches an unknown scheme, a missing DATA value or a failed query, and a path that no
        // longer exists.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Notify.show("找不到要发送的文件");
            return;
        }
        sendMessage(EMMessage.createFileSendMessage(path, toChatUsername));
    }

    protected void sendMessage(final EMMessage message) {
        if (message == null) {
            return;
        }
        // Must be set before sending; messages left without a type go out as one-to-one chat.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        // User info is attached before sending, so it travels with the message.
        if (listener != null) {
            listener.attachUserInfo(message);
        }
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onMessageSent(message);
                }
                // Refreshing on both outcomes updates the row's sent or failed state.
                refreshData();
            }

            @Override
            public void onError(int code, String error) {
                Notify.show("消息发送失败");
                refreshData();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        // Refreshes at once so the message shows while still sending.
        refreshData();
    }

    private EMConversation.EMConversationType conversationType() {
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            return EMConversation.EMConversationType.GroupChat;
        }
        if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            return EMConversation.EMConversationType.ChatRoom;
        }
        return EMConversation.EMConversationType.Chat;
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            // Each message is checked on its own; one for another conversation goes to
            // ChatHelper2's chat listener instead of this list.
            if (toChatUsername.equals(message.conversationId())) {
                refreshData();
            } else {
                ChatHelper2.getInstance().getChatListener().onNewMsg(message);
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        refreshData();
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        refreshData();
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        refreshData();
    }
}
