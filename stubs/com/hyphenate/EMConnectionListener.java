// Stand-in for com.hyphenate.EMConnectionListener (Easemob/Hyphenate chat SDK): connection state of
// the chat client.
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    /**
     * @param error the reason, an {@link EMError} code (for example USER_LOGIN_ANOTHER_DEVICE)
     */
    void onDisconnected(int error);
}
