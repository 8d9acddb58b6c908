// Stand-in for com.hyphenate.easeui.EaseConstant (EaseUI, the Easemob chat UI kit): chat type values
// and the argument keys of a chat screen.
package com.hyphenate.easeui;

public class EaseConstant {

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_ID = "userId";
}
