// Stand-in for com.hyphenate.chat.EMCmdMessageBody (Easemob/Hyphenate chat SDK): the body of a
// command (transparent) message, an action name.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {

    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
