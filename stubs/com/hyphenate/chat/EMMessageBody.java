// Stand-in for com.hyphenate.chat.EMMessageBody (Easemob/Hyphenate chat SDK): base of the message
// bodies.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
