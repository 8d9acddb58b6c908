/*
 * A started, unbound service that owns the SDK listeners for its lifetime. onCreate initialises
 * the helper and registers them, every start asks the helper to log in, and message, read, change
 * and connection events all recount unread messages. The count lives in a static volatile field
 * that callers read without binding. A broadcast confined to this app's package goes out only when
 * the count changes, and received messages are also handed to the helper's ChatListener for
 * notifications.
 */
package com.belvonor.app.chat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.belvonor.app.chat.ChatHelper2;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

import obvara.consumer.view.Notify;

/**
 * Keeps the member's chat session while the app runs (started by the main screen): signs the
 * member's chat account in, listens for messages, notifies new ones and keeps the number of unread
 * chat messages, which it also broadcasts as ACTION_UNREAD_CHANGED with the extra "count".
 */
public class ChatService extends Service {

    public static final String ACTION_UNREAD_CHANGED = "com.belvonor.consumer.action.CHAT_UNREAD";
    public static final String EXTRA_COUNT = "count";

    private static final String TAG = "ChatService";

    /**
     * Written from SDK callback threads and read from others, hence volatile. Starting at 0 means
     * the first nonzero count is broadcast.
     */
    private static volatile int unreadCount = 0;

    public static void start(Context context) {
        context.startService(new Intent(context, ChatService.class));
    }

    /**
     * Unread chat messages of the signed-in account, as last counted.
     */
    public static int getUnreadCount() {
        return unreadCount;
    }

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                // Messages reported by several listeners are filtered by message id in
                // ChatListener.
                ChatHelper2.getInstance().getChatListener().onNewMsg(message);
            }
            updateUnreadCount();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            updateUnreadCount();
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            updateUnreadCount();
        }
    };

    private final EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
            updateUnreadCount();
        }

        @Override
        public void onDisconnected(int error) {
            // Only these two disconnect reasons show a message to the member; every disconnect
            // still recounts.
            if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                Notify.show("您的聊天账号已在其他设备登录");
            } else if (error == EMError.USER_REMOVED) {
                Notify.show("您的聊天账号已被移除");
            }
            updateUnreadCount();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ChatHelper2.getInstance().init(this);
        // Registered once per service instance and removed in onDestroy, so a recreated service
        // does not stack listeners.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    /**
     * Every start signs in again if needed, so a member who logged in since the last start gets a
     * session too.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ChatHelper2.getInstance().login(this, new EMCallBack() {
            @Override
            public void onSuccess() {
                updateUnreadCount();
            }

            @Override
            public void onError(int code, String error) {
                Log.w(TAG, "chat login failed: " + code + " " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Also recounts right away, since login is asynchronous and returns without calling back
        // when there is nothing to do.
        updateUnreadCount();
        // START_STICKY has the system recreate the service after killing it, which runs
        // onStartCommand and so the login again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EMClient.getInstance().removeConnectionListener(connectionListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateUnreadCount() {
        // Signed out counts as 0, so signing out clears the badge at the next recount.
        int count = ChatHelper2.getInstance().isLoggedIn() ? EMClient.getInstance().chatManager().getUnreadMsgsCount() : 0;
        // Broadcast only on change: 3 then 3 sends nothing, 3 then 0 sends count 0.
        if (count != unreadCount) {
            unreadCount = count;
            Intent intent = new Intent(ACTION_UNREAD_CHANGED);
            // The explicit package keeps the broadcast inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra(EXTRA_COUNT, count);
            sendBroadcast(intent);
        }
    }
}
