/*
 * Keeps one process-wide handle on the chat SDK. init stores an application context and
 * initialises the client with auto-login only on its first effective call. login reads the
 * member's chat credentials, signs out any other account and signs in; when the server reports an
 * unknown user it registers the account on a worker thread and signs in once more. The robot map
 * and the ChatListener belong to the same instance, and ChatListener can post notifications only
 * after init has stored a context.
 */
package com.belvonor.app.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.belvonor.app.chat.domain.RobotUser;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import obvara.consumer.user.model.User;

/**
 * The app's side of the chat SDK (one instance): signs the member's chat account in and out, tells
 * whether a chat session is open, holds the robot accounts and the notifier for new messages.
 * The chat screen (ChatHelper) also knows it under the name ChatSdkHelper.
 */
public class ChatHelper2 {

    private static final String TAG = "ChatHelper2";
    private static final String CHANNEL_ID = "chat_message";
    /**
     * Every chat notification uses this one id, so a new message replaces the previous
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 0x4854;

    private static ChatHelper2 instance;

    /**
     * Each call on this map locks the map itself, which lets setRobotList hold that same lock to
     * make clearing and refilling one step.
     */
    private final Map<String, RobotUser> robotList = Collections.synchronizedMap(new HashMap<String, RobotUser>());
    private final ChatListener chatListener = new ChatListener();
    private Context context;

    private ChatHelper2() {
    }

    public static synchronized ChatHelper2 getInstance() {
        if (instance == null) {
            instance = new ChatHelper2();
        }
        return instance;
    }

    /**
     * Keeps the application context and initialises the chat client once.
     */
    public synchronized void init(Context context) {
        // Only the first context is kept; preferring the application context means no activity is
        // held after it finishes.
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        // The client's own context is the once-only guard, so the repeated calls from login and
        // from every service start do not initialise the SDK again.
        if (EMClient.getInstance().getContext() == null) {
            EMOptions options = new EMOptions();
            options.setAutoLogin(true);
            EMClient.getInstance().init(this.context, options);
        }
    }

    /**
     * True while a chat account is signed in.
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * Signs the logged-in member's chat account ("hxAccount" of the member, password "hxPassword")
     * in. With chat registration open to clients, an account the chat service does not know yet is
     * registered first. Nothing happens without a member, without a chat account, or when that
     * account is already signed in; another signed-in account is signed out first.
     */
    public void login(Context context, final EMCallBack callback) {
        init(context);
        // With no member logged in the account is empty, which ends the call at the check below;
        // optString likewise yields an empty password when the member JSON lacks the key.
        final String account = User.getUser().isLogin() ? User.getUser().getIMAccount() : "";
        final String password = User.getUser().getJsonObject() == null ? "" : User.getUser().getJsonObject().optString("hxPassword");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Log.i(TAG, "no chat account for the current member");
            return;
        }
        String current = EMClient.getInstance().getCurrentUser();
        // The same account is already signed in: nothing is redone and the callback is not called.
        if (account.equals(current)) {
            return;
        }
        // A different account is signed in. The new one signs in after logout whether logout
        // succeeded or failed, so a failed logout never blocks the switch.
        if (current != null) {
            EMClient.getInstance().logout(true, new EMCallBack() {
                @Override
                public void onSuccess() {
                    signIn(account, password, true, callback);
                }

                @Override
                public void onError(int code, String error) {
                    signIn(account, password, true, callback);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        } else {
            signIn(account, password, true, callback);
        }
    }

    /**
     * registerIfUnknown is true on the first try and false after registering, so one login call
     * makes at most one registration and two login attempts.
     */
    private void signIn(final String account, final String password, final boolean registerIfUnknown, final EMCallBack callback) {
        EMClient.getInstance().login(account, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "chat login " + account);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                // Example: the first login fails with USER_NOT_FOUND, register creates the account
                // and calls signIn with false. If that second login also fails, even with
                // USER_NOT_FOUND, the error reaches the callback.
                if (code == EMError.USER_NOT_FOUND && registerIfUnknown) {
                    register(account, password, callback);
                    return;
                }
                Log.w(TAG, "chat login failed: " + code + " " + error);
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Registration blocks on the real SDK, so it runs off the main thread.
     */
    private void register(final String account, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().createAccount(account, password);
                    signIn(account, password, false, callback);
                } catch (HyphenateException e) {
                    Log.w(TAG, "chat register failed: " + e.getMessage());
                    if (callback != null) {
                        // The exception's error code is passed on, so the caller sees registration
                        // failures in the same shape as login errors.
                        callback.onError(e.getErrorCode(), e.getMessage());
                    }
                }
            }
        }, TAG).start();
    }

    public void logout(EMCallBack callback) {
        EMClient.getInstance().logout(true, callback);
    }

    /**
     * Robot accounts by user name; a chat with one of them is a robot chat.
     */
    public Map<String, RobotUser> getRobotList() {
        // Returns the live map, not a copy; iterating it from another thread needs a synchronized
        // block on the map.
        return robotList;
    }

    public void setRobotList(Map<String, RobotUser> robots) {
        // Holding the map's lock keeps other callers from seeing it cleared but not yet refilled;
        // a null argument just empties it.
        synchronized (robotList) {
            robotList.clear();
            if (robots != null) {
                robotList.putAll(robots);
            }
        }
    }

    public ChatListener getChatListener() {
        return chatListener;
    }

    /**
     * Notifies the member of new chat messages in the status bar; a message is notified only once
     * even when several listeners report it.
     */
    public class ChatListener {

        /**
         * Ids of messages already notified. The set has its own lock because listeners may call
         * from different threads, and entries are kept for the life of the instance.
         */
        private final Set<String> notified = new HashSet<>();

        public void onNewMsg(EMMessage message) {
            // Before init has stored a context, messages are dropped here rather than queued.
            if (message == null || context == null) {
                return;
            }
            synchronized (notified) {
                // add returns false for an id already in the set, so a second listener reporting
                // the same message ends here.
                if (!notified.add(message.getMsgId())) {
                    return;
                }
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The title is the message's "nickname" attribute, falling back to the sender's
            // account, and to a fixed label when both are empty.
            String sender = message.getStringAttribute("nickname", message.getFrom());
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(TextUtils.isEmpty(sender) ? "新消息" : sender)
                    .setContentText(describe(message))
                    .setAutoCancel(true)
                    .build();
            manager.notify(NOTIFICATION_ID, notification);
        }

        private String describe(EMMessage message) {
            // Only text messages show their text; other kinds, or a text type without a text body,
            // get a fixed line.
            if (message.getType() == EMMessage.Type.TXT && message.getBody() instanceof EMTextMessageBody) {
                return ((EMTextMessageBody) message.getBody()).getMessage();
            }
            return "您有一条新消息";
        }
    }
}
