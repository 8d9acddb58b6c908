// Stand-in for com.hyphenate.chat.EMClient (Easemob/Hyphenate chat SDK): an in-memory chat client.
// Accounts, sign-in, connection state, conversations and groups live in this process only; there is
// no chat server. simulateConnected/simulateDisconnected stand in for the server's connection events.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat client singleton. Callbacks and listeners are called on the main thread.
 */
public class EMClient {

    private static EMClient instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> accounts = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();

    private Context context;
    private EMOptions options = new EMOptions();
    private volatile String currentUser;
    private volatile boolean connected;

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (options != null) {
            this.options = options;
        }
    }

    public Context getContext() {
        return context;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /**
     * Registers an account that {@link #login} then accepts.
     */
    public void createAccount(String username, String pwd) throws HyphenateException {
        if (TextUtils.isEmpty(username)) {
            throw new HyphenateException(EMError.INVALID_USER_NAME, "invalid user name");
        }
        if (TextUtils.isEmpty(pwd)) {
            throw new HyphenateException(EMError.INVALID_PASSWORD, "invalid password");
        }
        synchronized (accounts) {
            if (accounts.containsKey(username)) {
                throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user already exist");
            }
            accounts.put(username, pwd);
        }
    }

    /**
     * Signs in with a registered account and its password; then the client is connected.
     */
    public void login(String username, String pwd, final EMCallBack callback) {
        int error = EMError.EM_NO_ERROR;
        String description = null;
        if (currentUser != null) {
            error = EMError.USER_ALREADY_LOGIN;
            description = "user already login";
        } else if (TextUtils.isEmpty(username)) {
            error = EMError.INVALID_USER_NAME;
            description = "invalid user name";
        } else if (TextUtils.isEmpty(pwd)) {
            error = EMError.INVALID_PASSWORD;
            description = "invalid password";
        } else {
            String registered;
            synchronized (accounts) {
                registered = accounts.get(username);
            }
            if (registered == null) {
                error = EMError.USER_NOT_FOUND;
                description = "user not found";
            } else if (!registered.equals(pwd)) {
                error = EMError.USER_AUTHENTICATION_FAILED;
                description = "invalid password";
            }
        }
        if (error != EMError.EM_NO_ERROR) {
            final int code = error;
            final String message = description;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }
            });
            return;
        }
        currentUser = username;
        connected = true;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Signs out; the signed-in user's conversations stay stored for a later login.
     */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        currentUser = null;
        connected = false;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Only a sign-in in this process counts here, where the SDK also gives true after an app
     * restart when a user signed in earlier and auto-login is on.
     */
    public boolean isLoggedInBefore() {
        return currentUser != null && options.getAutoLogin();
    }

    public boolean isConnected() {
        return connected;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Stand-in for the server accepting the connection again (after a network loss).
     */
    public void simulateConnected() {
        if (currentUser == null) {
            return;
        }
        connected = true;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
        });
    }

    /**
     * Stand-in for the server dropping the connection with an EMError code. Being signed in on
     * another device or the account being removed also ends the session, as on the real service.
     */
    public void simulateDisconnected(final int errorCode) {
        connected = false;
        if (errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE || errorCode == EMError.USER_REMOVED) {
            currentUser = null;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(errorCode);
                }
            }
        });
    }

    void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
